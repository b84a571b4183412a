/*
 * Contract for application-wide settings. Initialize supplies the Context used for files and
 * resources. The other methods read or change server addresses, the known users with their login
 * flags and phone numbers, and the per-user data paths.
 */
package cw.cex.integrate;

import android.content.Context;

import java.util.List;

/**
 * 全局配置：服务器与测试服务器地址及切换、用户列表（默认用户、自动登录、密码保存、电话号码）、
 * 每个用户的文件目录、客服电话、软件版本。保存在 getDir("CWCEX")/UsersConfig.xml。
 */
public interface IGlobalConfig {
	void Initialize(Context context);

	Context getSavedContext();

	boolean isTestServer();

	void setTestServer(boolean isTest);

	String getServerIP();

	int getServerPort();

	String getTestServerIP();

	int getTestServerPort();

	void setServerIP(String ip);

	void setServerPort(int port);

	void setTestServerIP(String ip);

	void setTestServerPort(int port);

	void addIGlobalConfigListener(IGlobalConfigListener listener);

	void removeIGlobalConfigListener(IGlobalConfigListener listener);

	String getTelphoneNumber(String cexNumber);

	String getDefaultDeviceUserName();

	/**
	 * A change to a different default user is what IGlobalConfigListener is told about.
	 */
	void setDefaultDevice(String userName);

	void setAuto_Login(String cexNumber, int autoLogin);

	List<String> getAutoLoginUsers();

	String[] getAllDeviceUserName();

	boolean addDeviceUserName(String userName, int passwordSaved, int autoLogin, String telphoneNumber);

	void createAllFilesForDirector(String cexNumber);

	String getDeviceDataPath(String cexNumber);

	String getNewestVerDescFilePath();

	void setExitState(boolean exit);

	String getServiceCenterNumber();

	String getAppVersionName();
}
