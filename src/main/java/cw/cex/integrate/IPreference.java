/*
 * Contract for per-user key-value settings with change listeners. The KEY constants name the
 * entries, and setPreference stores a whole pair.
 */
package cw.cex.integrate;

/**
 * 每个 CEX 号的偏好设置（持久保存）。getPreference 从不返回 null：没有的键给出值为 "" 的键值对，
 * 它就是存储中的那一个，对它 setValue 即写入。
 */
public interface IPreference {
	String KEY_LICENCE_PLATE_NUM = "licence_plate_num";
	String KEY_WLT_ACCOUNT = "wlt_account";
	String KEY_USER_NAME = "user_name";
	String KEY_PASSWORD = "password";
	String KEY_TELPHONE_NUMBER = "telphone_number";

	KeyValuePair getPreference(String key);

	void setPreference(KeyValuePair kvp);

	void addPreferenceListener(IPreferenceListener listener);

	void removePreferenceListener(IPreferenceListener listener);
}
