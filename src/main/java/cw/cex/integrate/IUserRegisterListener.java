package cw.cex.integrate;

/**
 * 设备注册的应答：0 成功（带 CEX 号与密钥），1 设备已注册，2 设备号不存在，其它失败。
 */
public interface IUserRegisterListener {
	void onReceivedRegisterResult(int code, String cexNumber, String key);
}
