/*
 * Receives violations pushed by the connection and stores each one, with its time and text, as a
 * violation-type message for this CEX number.
 */
package cw.cex.integrate;

import cw.cex.data.IViolationReceiver;

/**
 * 一个 CEX 号的交通违章：服务器推送的违章存入该用户的消息。
 */
public class TrafficViolation implements IViolationReceiver {
	private final String mCexNumber;

	TrafficViolation(String cexNumber) {
		mCexNumber = cexNumber;
	}

	@Override
	public void OnReceivedViolation(String time, String content) {
		CEXContext.getInfoManager(mCexNumber).addInfoManager(IInfoManager.TYPE_VIOLATION, time, content);
	}
}
