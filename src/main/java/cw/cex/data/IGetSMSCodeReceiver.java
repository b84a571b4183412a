package cw.cex.data;

import cw.cex.logical.TransferableData;

/**
 * 获取短信验证码的应答：固定[0] 0 已发送，1 失败，2 手机号已被使用；null 为无应答。
 */
public interface IGetSMSCodeReceiver {
	void onReceivedSMSCode(TransferableData resp);
}
