/*
 * Receives the affected keys, split into changed keys and newly added ones.
 */
package cw.cex.integrate;

/**
 * 偏好设置变化的监听（在设置发生的线程回调）。
 */
public interface IPreferenceListener {
	void OnPreferenceChanged(IPreference obj, String[] keys);

	void OnPreferenceAdded(IPreference obj, String[] keys);
}
