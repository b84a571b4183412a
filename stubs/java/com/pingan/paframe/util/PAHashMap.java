// Stand-in for the maker's framework (com.pingan.paframe), written from its callers: a parsed XML reply (or one element of it) read by path.
package com.pingan.paframe.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 解析后的 XML：叶子元素为文本（String），有子元素的为 PAHashMap，同名元素重复时为 ArrayList。
 * 路径按 "/" 分段，空段不计；某段在当前层是元素（有子元素）就进入，否则跳过，
 * 所以 "/packet/code"、"map/packet/…"、行上的 "/case_info/…" 都落到同一处。取不到时返回 null。
 */
public class PAHashMap<K, V> extends HashMap<K, V> implements Parcelable {

	private static final long serialVersionUID = 1L;

	public PAHashMap() {
		super();
	}

	/**
	 * 取路径最后一段的文本；元素不存在时返回 null，空元素返回 ""
	 */
	public String getStringBykey(String path) {
		Object value = lastValue(path);
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			value = list.isEmpty() ? null : list.get(0);
		}
		return value instanceof String ? (String) value : null;
	}

	/**
	 * 取路径最后一段的元素（重复时取第一个）
	 */
	public PAHashMap<String, Object> getObjectByKey(String path) {
		Object value = lastValue(path);
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			value = list.isEmpty() ? null : list.get(0);
		}
		return value instanceof PAHashMap ? asMap(value) : null;
	}

	/**
	 * 取路径下名为 childTag 的全部子元素，总是新的 ArrayList（只有一个时为一项）；不存在时返回 null
	 */
	public List<PAHashMap<String, Object>> getListByKey(String path, String childTag) {
		PAHashMap<String, Object> parent = descend(segments(path), -1);
		Object value = parent.get(childTag);
		if (value == null) {
			return null;
		}
		ArrayList<PAHashMap<String, Object>> list = new ArrayList<PAHashMap<String, Object>>();
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				if (item instanceof PAHashMap) {
					list.add(asMap(item));
				}
			}
		} else if (value instanceof PAHashMap) {
			list.add(asMap(value));
		}
		return list;
	}

	private Object lastValue(String path) {
		String[] segs = segments(path);
		if (segs.length == 0) {
			return null;
		}
		return descend(segs, segs.length - 1).get(segs[segs.length - 1]);
	}

	/**
	 * 依次进入 segs[0..end) 中在当前层为元素的段，其余跳过；end 为 -1 时走完全部
	 */
	private PAHashMap<String, Object> descend(String[] segs, int end) {
		PAHashMap<String, Object> current = asMap(this);
		int n = end < 0 ? segs.length : end;
		for (int i = 0; i < n; i++) {
			Object value = current.get(segs[i]);
			if (value instanceof List && !((List<?>) value).isEmpty()) {
				value = ((List<?>) value).get(0);
			}
			if (value instanceof PAHashMap) {
				current = asMap(value);
			}
		}
		return current;
	}

	private static String[] segments(String path) {
		List<String> list = new ArrayList<String>();
		if (path != null) {
			for (String s : path.split("/")) {
				if (s.length() > 0) {
					list.add(s);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	@SuppressWarnings("unchecked")
	private static PAHashMap<String, Object> asMap(Object o) {
		return (PAHashMap<String, Object>) o;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(this);
	}

	public static final Parcelable.Creator<PAHashMap<String, Object>> CREATOR = new Parcelable.Creator<PAHashMap<String, Object>>() {
		@Override
		public PAHashMap<String, Object> createFromParcel(Parcel in) {
			PAHashMap<String, Object> map = new PAHashMap<String, Object>();
			in.readMap(map, PAHashMap.class.getClassLoader());
			return map;
		}

		@Override
		public PAHashMap<String, Object>[] newArray(int size) {
			return asArray(size);
		}
	};

	@SuppressWarnings("unchecked")
	private static PAHashMap<String, Object>[] asArray(int size) {
		return new PAHashMap[size];
	}
}
