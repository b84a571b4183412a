/*
 * Contract for one server connection per CEX number. Callers set the start type, server address,
 * user name, MD5 password and session number, then call start. State changes reach registered
 * listeners. Password, parameter and registration requests answer through the receiver passed with
 * each call.
 */
package cw.cex.integrate;

import android.app.Activity;

import cw.cex.data.ISetParameterReceiver;

/**
 * 与车联网服务器的连接（每个 CEX 号一个）。状态：1 未登录，2 已登录，3 连接错误，4 连接中断（重连中），
 * 5 登录失败，6 连接中，7 已停止，8 已在别处登录，9 登录失败（见 getLoginFailedCode）。
 * 启动类型：0 用用户名、MD5 密码与会话号登录；1 不登录（注册、短信验证码、改密码）。
 */
public interface IConnectionDirector {
	int STATE_NOT_LOGIN = 1;
	int STATE_LOGIN = 2;
	int STATE_DISCONNECTED = 4;
	int STATE_CONNECTING = 6;
	int STATE_STOPPED = 7;
	int STATE_ALREADY_LOGIN = 8;
	int STATE_LOGIN_FAILED = 9;

	void start();

	void stop();

	void setStartType(int type);

	void setServerAddress(String ip, int port);

	void setUserName(String userName);

	void setPassword(String md5Password);

	void setSessionID(int sessionID);

	int getSessionID();

	void createConnectionDirector();

	int getConnectionState();

	int getLoginFailedCode();

	String getSubCenterID();

	void reLogin(int sessionID);

	void setMainActivity(Activity activity);

	void addConnectionDirectorListener(IConnectionDirectorListener listener);

	void removeConnectionDirectorListener(IConnectionDirectorListener listener);

	void requestServerChangePassword(IChangePassword receiver, String oldPassword, String newPasswordMd5);

	void requestServerSetParameter(ISetParameterReceiver receiver, KeyValuePair[] parameters);

	void requestUserRegister(IUserRegisterListener receiver, String id1, String id2);
}
