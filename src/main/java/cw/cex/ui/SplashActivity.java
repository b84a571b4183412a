/*
 * Initialises the global configuration with the application context, then restarts all connections
 * unless the default user is already logged in. It then opens the main or login screen and
 * finishes itself, so it does not stay on the back stack.
 */
package cw.cex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.integrate.IGlobalConfig;
import cw.cex.logical.CreateConnectiondirector;

/**
 * 车联网模块的入口（主页“我的爱车”打开）：让模块的核心可用（全局配置用应用的 Context 初始化，
 * 自动登录的用户各自连接），然后已登录或自动登录的用户进主界面，其他进登录界面。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IGlobalConfig gConfig = CEXContext.getGlobalConfig();
		gConfig.Initialize(getApplicationContext());
		String userName = gConfig.getDefaultDeviceUserName();
		// 已登录（状态 2）时不再重启连接
		boolean logined = CEXContext.getConnectionDirector(userName).getConnectionState() == IConnectionDirector.STATE_LOGIN;
		if (!logined) {
			new CreateConnectiondirector(this).startAllDirector(gConfig);
		}
		// Auto-login means the default user's name is in the configured auto-login list; either
		// that or an existing login skips the login screen.
		boolean autoLogin = gConfig.getAutoLoginUsers().contains(userName);
		Intent intent = new Intent(this, (logined || autoLogin) ? MainActivity.class : LoginAvtivity.class);
		startActivity(intent);
		finish();
	}
}
