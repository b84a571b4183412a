package cw.cex.data;

import cw.cex.logical.TransferableData;

/**
 * 设置参数的应答：固定[0] 0 成功，1/2 失败（可变键 1 为原因）；null 为无应答。
 */
public interface ISetParameterReceiver {
	void onReceivedSetParameter(TransferableData data);
}
