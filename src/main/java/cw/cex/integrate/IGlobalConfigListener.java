/*
 * Receives the previous and new default user names after the default user changes.
 */
package cw.cex.integrate;

/**
 * 全局配置的监听：默认用户改变。
 */
public interface IGlobalConfigListener {
	void OnUserChanged(String oldUserName, String newUserName);
}
