/*
 * Receives the server's result code for a password change request.
 */
package cw.cex.integrate;

/**
 * 修改密码的应答：0 为成功，其它为失败。
 */
public interface IChangePassword {
	void OnChangePasswordResponse(int state);
}
