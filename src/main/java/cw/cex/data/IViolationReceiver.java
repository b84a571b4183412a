/*
 * Listener registered through addIViolationReceiver; it is called with each violation's time and
 * content.
 */
package cw.cex.data;

/**
 * 服务器推送的交通违章。
 */
public interface IViolationReceiver {
	void OnReceivedViolation(String time, String content);
}
