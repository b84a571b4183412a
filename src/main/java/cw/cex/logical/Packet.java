/*
 * Builds and parses one line of a tab-separated message: command, sequence number, then name=value
 * fields kept in insertion order. Callers chain the add overloads, each returning this, and then
 * call encode. The receiving side calls decode and reads fields with get, getInt, getDouble,
 * getAll or getKeyValuePairs. KeyValuePair fields round-trip as a prefix character plus four hex
 * digits of the key, so add(KeyValuePair) and getKeyValuePairs must keep the same form. Names and
 * values are URL-encoded, so tabs, '=' or newlines inside them cannot break the framing.
 */
package cw.cex.logical;

import cw.cex.integrate.KeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 车联网服务器协议的一条消息：一行文字，命令、序号和若干字段以制表符分开，字段为 名=值，
 * 名和值都按 UTF-8 做 URL 编码。请求的序号大于 0，应答的命令是请求命令加 "_ack"、序号相同；
 * 服务器主动推送的消息序号为 0。同名字段可以重复（多行数据）。
 * 按短整型参数号的键值对写作字段 "#XXXX"（字符串值）或 "!XXXX"（整数值），XXXX 为四位十六进制。
 */
public class Packet {
	private final String mCommand;
	private final int mSeq;
	/**
	 * Each entry is a two-element {name, value} array; a list rather than a map keeps field order
	 * and allows repeated names.
	 */
	private final List<String[]> mFields = new ArrayList<String[]>();

	public Packet(String command, int seq) {
		mCommand = command;
		mSeq = seq;
	}

	public String getCommand() {
		return mCommand;
	}

	public int getSeq() {
		return mSeq;
	}

	public Packet add(String name, String value) {
		// A null value is stored as an empty string, so encodeText never receives null and get
		// returns "" for that field, not null.
		mFields.add(new String[] { name, value == null ? "" : value });
		return this;
	}

	public Packet add(String name, long value) {
		return add(name, String.valueOf(value));
	}

	public Packet add(String name, double value) {
		return add(name, String.valueOf(value));
	}

	/** 按短整型参数号的键值对 */
	public Packet add(KeyValuePair kvp) {
		// Masking with 0xFFFF makes a negative short unsigned so exactly four digits come out; key
		// -1 gives "FFFF", where the sign-extended int would give "FFFFFFFF".
		String hex = String.format(Locale.US, "%04X", kvp.getKey((short) 0) & 0xFFFF);
		if (kvp.isIntValue()) {
			return add("!" + hex, kvp.getValue(0));
		}
		return add("#" + hex, kvp.getValue());
	}

	/** 第一个同名字段的值，没有时为 null */
	public String get(String name) {
		for (String[] field : mFields) {
			if (field[0].equals(name)) {
				return field[1];
			}
		}
		return null;
	}

	public String get(String name, String defaultValue) {
		String value = get(name);
		return value == null ? defaultValue : value;
	}

	public int getInt(String name, int defaultValue) {
		try {
			// Integer.parseInt(null) throws NumberFormatException, so a missing field and a
			// non-numeric one both return the default.
			return Integer.parseInt(get(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public double getDouble(String name, double defaultValue) {
		try {
			return Double.parseDouble(get(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** 所有同名字段的值 */
	public List<String> getAll(String name) {
		List<String> values = new ArrayList<String>();
		for (String[] field : mFields) {
			if (field[0].equals(name)) {
				values.add(field[1]);
			}
		}
		return values;
	}

	/** 按短整型参数号的字段，成为键值对 */
	public KeyValuePair[] getKeyValuePairs() {
		List<KeyValuePair> list = new ArrayList<KeyValuePair>();
		for (String[] field : mFields) {
			// Only five-character names qualify, the prefix plus four hex digits written by
			// add(KeyValuePair); all other fields are skipped.
			if (field[0].length() == 5 && (field[0].charAt(0) == '#' || field[0].charAt(0) == '!')) {
				short key;
				try {
					// Parsing as int and then casting to short restores negative keys: "FFFF"
					// parses to 65535 and the cast gives -1.
					key = (short) Integer.parseInt(field[0].substring(1), 16);
				} catch (NumberFormatException e) {
					continue;
				}
				if (field[0].charAt(0) == '#') {
					list.add(new KeyValuePair(key, field[1]));
				} else {
					try {
						// An '!' field whose value is not an integer is kept as a string pair
						// instead of being dropped.
						list.add(new KeyValuePair(key, Integer.parseInt(field[1])));
					} catch (NumberFormatException e) {
						list.add(new KeyValuePair(key, field[1]));
					}
				}
			}
		}
		return list.toArray(new KeyValuePair[list.size()]);
	}

	private static String encodeText(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decodeText(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 一行文字（不含换行） */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		// The sequence number is written without encoding, as decimal digits that decode reads
		// back with Integer.parseInt.
		sb.append(encodeText(mCommand)).append('\t').append(mSeq);
		for (String[] field : mFields) {
			sb.append('\t').append(encodeText(field[0])).append('=').append(encodeText(field[1]));
		}
		return sb.toString();
	}

	/** 解析一行；格式不对时为 null */
	public static Packet decode(String line) {
		if (line == null) {
			return null;
		}
		// String.split drops trailing empty strings, so trailing tabs are ignored; an empty line
		// gives one part and is rejected below.
		String[] parts = line.split("\t");
		if (parts.length < 2) {
			return null;
		}
		Packet packet;
		try {
			packet = new Packet(decodeText(parts[0]), Integer.parseInt(parts[1]));
			for (int i = 2; i < parts.length; i++) {
				// Only the first '=' splits name from value; any field without '=' rejects the
				// whole line.
				int eq = parts[i].indexOf('=');
				if (eq < 0) {
					return null;
				}
				packet.add(decodeText(parts[i].substring(0, eq)), decodeText(parts[i].substring(eq + 1)));
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return packet;
	}
}
