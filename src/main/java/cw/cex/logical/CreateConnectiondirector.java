/*
 * Starts, configures and stops the per-user connection directors held by CEXContext.
 * startAllDirector either prepares the current CEX number's director without logging in, or loops
 * over the auto-login users and configures and starts a director for each one. StartNewDirector
 * does the same for one user with a password passed in. Each setup fetches the director,
 * preference, info manager and map engine chooser from CEXContext and registers the preference as
 * a listener. It then starts the background thread and sets the server address, credentials,
 * session ID and app version before start(). stopAllConnection stops each director from
 * getAllDeviceUserName whose state is STATE_LOGIN or STATE_DISCONNECTED.
 */
package cw.cex.logical;

import android.content.Context;
import android.util.Log;

import cw.cex.data.IProtocolHelper;
import cw.cex.data.IViolationReceiver;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.integrate.IConnectionDirectorListener;
import cw.cex.integrate.IGlobalConfig;
import cw.cex.integrate.IPreference;
import cw.cex.ui.alarmManage.IAlarmMessageReceiver;

import java.util.ArrayList;
import java.util.List;

/**   
 *
 * @ClassName: CreateConnectiondirector   
 * @Description 启动连接
 *  
 */
public class CreateConnectiondirector {

	
	public CreateConnectiondirector(Context context) {
		super();
	}


	
	/**
	 * 启动所有解析连接
	 * 
	 */
	public void startAllDirector(IGlobalConfig gConfig){
		IConnectionDirector director = null;
		IPreference pref = null;
		//启动自动登录用户
		List<String> auto_list = gConfig.getAutoLoginUsers();
		Log.i("devlog", "Auto Login User size is :"+ auto_list.size());
		// With no auto-login users, only the current CEX number's director is stopped and pointed
		// at the server; no user name, password or session ID is set and start() is not called, so
		// no login begins here.
		if(auto_list.size() == 0){
			
			String name = CEXContext.getCurrentCexNumber();
			director = CEXContext.getConnectionDirector(name);
			director.stop();
			pref = CEXContext.getPreference(name);
			CEXContext.getInfoManager(name);
			CEXContext.getMapEngineChooser();
			
			// The object returned by getPreference must implement IConnectionDirectorListener or a
			// ClassCastException is thrown; the same holds for the ConnectionDirector cast below.
			director.addConnectionDirectorListener((IConnectionDirectorListener) pref);
			
			((ConnectionDirector) director).startBackgroundThread();
			director.createConnectionDirector();
			// isTestServer picks the test endpoint over the production one; the same choice is
			// repeated in the loop and in StartNewDirector.
			if (gConfig.isTestServer()) {
				director.setServerAddress(gConfig.getTestServerIP(), gConfig.getTestServerPort());
			} else {
				director.setServerAddress(gConfig.getServerIP(), gConfig.getServerPort());
			}
			((ConnectionDirector) director).setSoftVersion(gConfig.getAppVersionName());			
			
		}else {
			
			for (int i = 0; i < auto_list.size(); i++) {
				
				String name = auto_list.get(i);
				director = CEXContext.getConnectionDirector(name);
				// Unlike the single-user branch, each auto-login user also gets its director files
				// created and alarm and violation receivers attached before start.
				gConfig.createAllFilesForDirector(name);
				// stop() is called before reconfiguring, so a director already running for this
				// name is stopped before its settings change.
				director.stop();
				pref = CEXContext.getPreference(name);
				CEXContext.getInfoManager(name);
				CEXContext.getMapEngineChooser();
				
					((IProtocolHelper) director).addIAlarmMessageReceiver((IAlarmMessageReceiver) CEXContext.getAlarmInfoManage());
					((IProtocolHelper) director).addIViolationReceiver((IViolationReceiver) CEXContext.getTrafficViolation(name));
				
				// 添加interface监听事件
				director.addConnectionDirectorListener((IConnectionDirectorListener) pref);
				((ConnectionDirector) director).startBackgroundThread();				
				director.createConnectionDirector();
				if (gConfig.isTestServer()) {
					director.setServerAddress(gConfig.getTestServerIP(), gConfig.getTestServerPort());
				} else {
					director.setServerAddress(gConfig.getServerIP(), gConfig.getServerPort());
				}
				director.setUserName(name);
				// The stored password preference is used here, whereas StartNewDirector takes the
				// password as an argument.
				director.setPassword(pref.getPreference(IPreference.KEY_PASSWORD).getValue());
				int sid=0;
				// Any exception, such as a missing or non-numeric value, leaves sid at 0; a stored
				// "57" gives 57, while "" gives 0.
				try{
				 sid = Integer.parseInt(pref.getPreference("main_sessionID").getValue());//获取SessionID
				}catch (Exception e) {
					// 解析失败时使用默认值0
				}
				
				director.setSessionID(sid);
				((ConnectionDirector) director).setSoftVersion(gConfig.getAppVersionName());	
				director.start();
			}
		}
			

	}
		

	
	/**
	 * 启动单个连接
	 * 
	 */
	public void StartNewDirector(String name,String password){
		IConnectionDirector director = null;
		IPreference pref = null;
		// Unlike the loop in startAllDirector, stop() and createAllFilesForDirector are not called
		// here, and the start type is set to 0 before the credentials.
		director = CEXContext.getConnectionDirector(name);
		pref = CEXContext.getPreference(name);
		CEXContext.getInfoManager(name);
		CEXContext.getMapEngineChooser();
		/**
		 * 设置消息接收
		 */
		((IProtocolHelper) director).addIAlarmMessageReceiver((IAlarmMessageReceiver) CEXContext.getAlarmInfoManage());
		((IProtocolHelper) director).addIViolationReceiver((IViolationReceiver) CEXContext.getTrafficViolation(name));
		director.addConnectionDirectorListener((IConnectionDirectorListener) pref);
		((ConnectionDirector) director).startBackgroundThread();		
		director.createConnectionDirector();
		if (CEXContext.getGlobalConfig().isTestServer()) 
		{
			director.setServerAddress(CEXContext.getGlobalConfig().getTestServerIP(), CEXContext.getGlobalConfig().getTestServerPort());
		} 
		else
		{
			director.setServerAddress(CEXContext.getGlobalConfig().getServerIP(), CEXContext.getGlobalConfig().getServerPort());
		}
		director.setStartType(0);
		
		director.setUserName(name);			
		director.setPassword(password);
		int sid=0;
		try{
		 sid = Integer.parseInt(pref.getPreference("main_sessionID").getValue());//获取SessionID
		}catch (Exception e) {
			// 解析失败时使用默认值0
		}
		
		director.setSessionID(sid);
		((ConnectionDirector) director).setSoftVersion(CEXContext.getGlobalConfig().getAppVersionName());		
		director.start();
		
		
	}
	
	
	/**
	 * 停止所有连接中的用户
	 * @param globCongig
	 * @return
	 */
	public boolean stopAllConnection(IGlobalConfig globCongig){
		boolean isStop=false;
		//获得所有用户名
		String[] allUserName=globCongig.getAllDeviceUserName();		
		//在线用户
		List<String> onLineUser=new ArrayList<String>();
		
		// A null or empty name array skips the scan, leaving onLineUser empty so the method
		// returns false.
		if(allUserName!=null&&allUserName.length>0){
			
			for (int i = 0; i < allUserName.length; i++) {
				int state=CEXContext.getConnectionDirector(allUserName[i]).getConnectionState();
				// 状态2、4视为在线
				if(state==IConnectionDirector.STATE_LOGIN||state==IConnectionDirector.STATE_DISCONNECTED){
					onLineUser.add(allUserName[i]);
				}
				
			}
		}
		
		if(onLineUser!=null&&onLineUser.size()>0){
			for (int i = 0; i < onLineUser.size(); i++) {
				//停止连接
				CEXContext.getConnectionDirector(onLineUser.get(i)).stop();
				// isStop becomes true once any director is stopped; with two online users it is
				// set twice and true is returned, with none false is returned.
				isStop=true;
			}
		}
		
		return isStop;
		
	}
	
	
	/**
	 * Holds a user name that defaults to empty and a status flag that defaults to 0; as a
	 * non-static inner class it needs an enclosing CreateConnectiondirector instance to be
	 * constructed.
	 */
	public class User{
		public String mUserName="";
		public int mStatusFlag=0;
	}

}
