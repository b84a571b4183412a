/*
 * Callback for one pushed alarm: the CEX number, its time and its text.
 */
package cw.cex.ui.alarmManage;

/**
 * 服务器推送的报警消息。
 */
public interface IAlarmMessageReceiver {
	void OnReceivedAlarmMessage(String cexNumber, String time, String content);
}
