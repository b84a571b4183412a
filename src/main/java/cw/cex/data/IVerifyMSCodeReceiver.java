package cw.cex.data;

import cw.cex.logical.TransferableData;

/**
 * 校验短信验证码的应答：固定[0] 0 成功（可变 0xA011 CEX 号、0xA012 密码），1 验证码错误，其它失败。
 */
public interface IVerifyMSCodeReceiver {
	void onReceivedVerifySMSCode(TransferableData resp);
}
