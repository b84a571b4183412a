/*
 * Stores each pushed alarm as an alarm-type entry, with its time and content, in the info manager
 * of the CEX number it came from.
 */
package cw.cex.ui.alarmManage;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IInfoManager;

/**
 * 报警消息的接收者：服务器推送的报警存入该 CEX 号的消息。
 */
public class AlarmInfoManage implements IAlarmMessageReceiver {
	@Override
	public void OnReceivedAlarmMessage(String cexNumber, String time, String content) {
		CEXContext.getInfoManager(cexNumber).addInfoManager(IInfoManager.TYPE_ALARM, time, content);
	}
}
