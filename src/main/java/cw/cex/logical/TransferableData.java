/*
 * Holds the two arrays of a server reply exactly as passed in, with no copying or checks; the
 * fixed part begins with an integer result code.
 */
package cw.cex.logical;

import cw.cex.integrate.KeyValuePair;

/**
 * 服务器应答的数据：固定部分（[0] 为整数结果码）和可变部分（按短整型参数号的键值对，可能为 null）。
 */
public class TransferableData {
	private KeyValuePair[] mFixedKVPs;
	private KeyValuePair[] mVariableKVPs;

	public TransferableData(KeyValuePair[] fixedKVPs, KeyValuePair[] variableKVPs) {
		mFixedKVPs = fixedKVPs;
		mVariableKVPs = variableKVPs;
	}

	public KeyValuePair[] getFixedKVPs() {
		return mFixedKVPs;
	}

	public KeyValuePair[] getVariableKVPs() {
		return mVariableKVPs;
	}
}
