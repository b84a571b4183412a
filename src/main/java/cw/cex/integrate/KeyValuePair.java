/*
 * Holds either a text key or a short key, chosen by mIsShortKey, and a value that is either text
 * or an Integer. The typed getters return the caller's default when the stored kind differs.
 * setValue reports back to the owning Preference when there is one.
 */
package cw.cex.integrate;

/**
 * 键值对：键是字符串（偏好设置的键）或短整型（协议参数号，如 0xA002 车牌），值是字符串或整数。
 * 各个带默认值的读取方法在类型不符时返回默认值。从 IPreference 取得的键值对是存储中的那一个，
 * setValue 会写回存储并通知监听者。
 */
public class KeyValuePair {
	private String mStringKey = null;
	private short mShortKey = 0;
	/**
	 * Decides which key is live; setKey(String) leaves the old short key in place, hidden behind
	 * this flag.
	 */
	private boolean mIsShortKey = false;
	private Object mValue = "";
	/** 所属的偏好设置；为 null 时只是一个普通的键值对 */
	Preference mOwner = null;

	public KeyValuePair() {
	}

	public KeyValuePair(String key, String value) {
		mStringKey = key;
		mValue = value == null ? "" : value;
	}

	public KeyValuePair(short key, String value) {
		setKey(key);
		mValue = value == null ? "" : value;
	}

	public KeyValuePair(short key, int value) {
		setKey(key);
		// Example: new KeyValuePair((short) 0xA002, 5) gives getValue() "5", getValue("x") "x" and
		// getValue(0) 5.
		mValue = Integer.valueOf(value);
	}

	public void setKey(String key) {
		mStringKey = key;
		mIsShortKey = false;
	}

	public void setKey(short key) {
		mShortKey = key;
		mIsShortKey = true;
		mStringKey = null;
	}

	public String getKey(String defaultKey) {
		// A short key, or no key at all, yields the default.
		return (mIsShortKey || mStringKey == null) ? defaultKey : mStringKey;
	}

	public short getKey(short defaultKey) {
		return mIsShortKey ? mShortKey : defaultKey;
	}

	public void setValue(String value) {
		mValue = value == null ? "" : value;
		if (mOwner != null) {
			// The value is updated before the owner is told, so the owner sees the new value.
			mOwner.onPairValueSet(this);
		}
	}

	public void setValue(int value) {
		mValue = Integer.valueOf(value);
		if (mOwner != null) {
			mOwner.onPairValueSet(this);
		}
	}

	/** 值的文字形式，整数值也以文字给出 */
	public String getValue() {
		return String.valueOf(mValue);
	}

	public String getValue(String defaultValue) {
		return (mValue instanceof String) ? (String) mValue : defaultValue;
	}

	public int getValue(int defaultValue) {
		return (mValue instanceof Integer) ? ((Integer) mValue).intValue() : defaultValue;
	}

	/** 值是否为整数 */
	public boolean isIntValue() {
		return mValue instanceof Integer;
	}
}
