/*
 * Receives a connection's state transitions, with the new and old codes, and its server messages
 * with their type.
 */
package cw.cex.integrate;

/**
 * 连接状态与服务器消息的监听（在主线程回调）。
 */
public interface IConnectionDirectorListener {
	void OnConnectionStateChanged(IConnectionDirector director, int newState, int oldState);

	void OnReceivedServerMessage(IConnectionDirector director, String message, int type);
}
