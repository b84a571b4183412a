/*
 * Checks the server for a newer app version and stores the outcome in a SharedPreferences file.
 * getServiceAndroidVersion posts a request on a worker thread. It then parses the reply on the
 * constructing thread and hands either isNeedUpgrade's result, or null on failure, to the
 * IVersionToolShowDialog callback. isNeedUpgrade starts from getCurrentVersionData, looks up this
 * build in the server's upgrade list, and writes any match back to preferences. showUpdateDialog
 * turns a VersionData into an intent for the dialog activity.
 */
package com.pingan.carselfservice.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.main.VersionDialog;
import com.pingan.paframe.datahandle.PADataHandler;
import com.pingan.paframe.util.PAHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Android系统升级工具类
 */
public class VersionTool {

	private final String TAG = this.getClass().getSimpleName();
	
	public static final String VERSIONPREFERENCES = "version_preferences";
	
	/**
	 * Keys inside the version_preferences file for the stored hint flag, version code, update
	 * state and hint message.
	 */
	public static final String VERSIONPREFERENCES_HINT_FLAG = VERSIONPREFERENCES + "_hint_flag";
	public static final String VERSIONPREFERENCES_CURRENT_CODE = VERSIONPREFERENCES + "_current_version";
	public static final String VERSIONPREFERENCES_UPDATE_STATE = VERSIONPREFERENCES + "_update_state";
	public static final String VERSIONPREFERENCES_HINT_MSG = VERSIONPREFERENCES + "_hint_msg";
	
	/**
	 * Filled from the appUploadUrl string resource in the constructor.
	 */
	public String UPLOADURL = "";

	/**
	 * Values of updateState. showUpdateDialog skips only UPDATESTATE_NOUPDATE, so both the
	 * suggested and the forced state open the dialog.
	 */
	public static final int UPDATESTATE_SUGGEST = 0;//建议升级
	public static final int UPDATESTATE_MUST = 1;	//强制升级
	public static final int UPDATESTATE_NOUPDATE = 2;	//无需升级
	/**
	 * Parsed server reply, set only in getServiceAndroidVersion. isNeedUpgrade dereferences it, so
	 * it is called only after a successful parse.
	 */
	private PAHashMap<String, Object> mServiceVsersionData = null;
	private IVersionToolShowDialog mIVersionToolShowDialog = null;
	private String mVersionName = "";
	/**
	 * Bound to the Looper of the thread that constructs the instance, so parsing and the callback
	 * run there; constructing on a thread without a Looper throws.
	 */
	private Handler mHandler = new Handler();
	private String requestURL;
	private ProgressDialog mProgressDialog = null;
	
	private Context mContext;
	public VersionTool(Context ctx, IVersionToolShowDialog versionToolShowDialog){
		mContext = ctx;
		requestURL = G.getRequestURL();
		this.UPLOADURL = mContext.getString(R.string.appUploadUrl);
		this.mVersionName = G.getVersionName(mContext);
		mProgressDialog = new ProgressDialog(mContext);
		String loading = mContext.getResources().getString(R.string.util_versiontool_updateProgress_message);
		mProgressDialog.setMessage(loading);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		
		mIVersionToolShowDialog = versionToolShowDialog;
	}
	
	/**
	 * 一般用于关于界面点击次检擦系统复本
	 * @param ctx	上下文
	 * @param versionData	服务端版本信息
	 */
	public static void showUpdateDialog(Context ctx, VersionData versionData){
		
			// Null data, as delivered after a failed fetch, and the no-update state both return
			// without starting anything.
			if(versionData == null || versionData.updateState == UPDATESTATE_NOUPDATE){
				return;
			}else{
				Intent intent = new Intent(ctx,VersionDialog.class);
				
				// The extras carry the hint text, flag, version code and state; uploadURL comes
				// from resources rather than from versionData.
				intent.putExtra("hintMsg", versionData.hintMsg);
				intent.putExtra("hintFlag", versionData.hintFlag);
				intent.putExtra("versionCode", versionData.versionCode);
				intent.putExtra("updateState", versionData.updateState);
				intent.putExtra("uploadURL", ctx.getString(R.string.appUploadUrl));
				ctx.startActivity(intent);
			}
	}
	
	
	/**
	 * 版本升级信息
	 */
	public interface IVersionToolShowDialog{
		/**
		 * 这里的数据是最新的版本信息，返回空时，客户机的版本号已经是最新的。
		 * @param versionData
		 */
		void ShowDialog(VersionData versionData);
	}
	
	/**
	 * <li>判断是否需要升级</li>
	 * <li>---更新最新版本到本地</li>
	 * @return 有新版本信息，IOS系统的话，就是有新版本信息，并提示了跟新，<br>返回空，服务端无版本信息
	 */
	public VersionData isNeedUpgrade(){
		// This call may itself write reset defaults to preferences before the server data is
		// consulted.
		VersionData versionData = getCurrentVersionData();
		String versionCode = versionData.versionCode;
		//IOS System
		String IOS_latestVersion =  mServiceVsersionData.getStringBykey("/Application/IOS_latestVersion");
		String IOS_forceHintMsg =  mServiceVsersionData.getStringBykey("/Application/IOS_forceHintMsg");
		// If either the installed version name or the stored code already equals the server's
		// latest version, nothing is written and the stored data is returned unchanged.
		if(mVersionName.equals(IOS_latestVersion)
				|| versionCode.equals(IOS_latestVersion)){	//客户机为最新系统复本时，禁止升级提示
		}else{	//判断是以前的版本才需要更新服务器上的更新数据到本地
			List<PAHashMap<String, Object>> IOS_upgradeList = mServiceVsersionData.getListByKey("/Application/IOS_upgradeList", "Element");
			// A missing list is treated as empty. No entry then matches, and the unchanged data is
			// still written back.
			if(IOS_upgradeList == null){
				IOS_upgradeList=new ArrayList<PAHashMap<String, Object>>();
			}
			for(int i=0; i<IOS_upgradeList.size(); i++){
				HashMap<String, Object> Element = IOS_upgradeList.get(i);
				String version = Element.get("version").toString();
				// Entries match on the installed version name, not the stored code. The first
				// match copies the latest version, details, state and forced message, and sets
				// hintFlag. Example: installed 1.0, latest 1.2, entry 1.0 with updateState 1 gives
				// versionCode 1.2 and UPDATESTATE_MUST.
				if(mVersionName.equals(version)){
					int updateState = Integer.valueOf(Element.get("updateState").toString());
					versionData.versionCode = IOS_latestVersion;
					versionData.updateDetails = Element.get("updateDetails").toString();
					versionData.updateState = updateState;
					versionData.hintMsg = IOS_forceHintMsg;
					versionData.hintFlag = true;
					break;
				}
			}

			// After this write, a later getCurrentVersionData sees a code different from the
			// installed name and returns these stored values.
			VersionTool.modifyLocaVersionData(versionData, mContext);
		}
		
		return versionData;
	}
	
	/**
	 * Modify the local version data
	 * @param versionData		VersionData object
	 * @param ctx	Context
	 * @return Whether change at the local
	 */
	public static boolean modifyLocaVersionData(VersionData versionData,Context ctx){
		Editor editor = getVersionPreferencesEdit(ctx);
		editor.putBoolean(VERSIONPREFERENCES_HINT_FLAG, versionData.hintFlag);
		editor.putString(VERSIONPREFERENCES_CURRENT_CODE, versionData.versionCode);
		editor.putInt(VERSIONPREFERENCES_UPDATE_STATE, versionData.updateState);
		editor.putString(VERSIONPREFERENCES_HINT_MSG, versionData.hintMsg);
		
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	
	public VersionData getCurrentVersionData(){
		VersionData versionData = new VersionData();
		SharedPreferences preferences = VersionTool.getVersionPreferences(mContext);
		// The installed version name is the default. A missing entry and one equal to it both
		// reset to no update and write that back. Any other stored code returns the saved flag,
		// state and message. Example: after upgrading to 1.2 with 1.2 stored, the old hint is
		// cleared.
		String versioCode = preferences.getString(VersionTool.VERSIONPREFERENCES_CURRENT_CODE, mVersionName);
		if(versioCode.equals(mVersionName)){
			
			versionData.versionCode = mVersionName;
			versionData.hintFlag = false;
			versionData.updateState = VersionTool.UPDATESTATE_NOUPDATE;
			versionData.hintMsg = "";
			VersionTool.modifyLocaVersionData(versionData, mContext);
		}else{
			versionData.versionCode = preferences.getString(VersionTool.VERSIONPREFERENCES_CURRENT_CODE, mVersionName);
			versionData.hintFlag = preferences.getBoolean(VersionTool.VERSIONPREFERENCES_HINT_FLAG, false);
			versionData.updateState = preferences.getInt(VersionTool.VERSIONPREFERENCES_UPDATE_STATE, VersionTool.UPDATESTATE_NOUPDATE);
			versionData.hintMsg = preferences.getString(VersionTool.VERSIONPREFERENCES_HINT_MSG, "");
		}
		
		return versionData;
	}
	
	/**
	 * Result of one version check. updateDetails is filled only from a matched server entry and is
	 * never persisted.
	 */
	public static class VersionData {
		public String versionCode;
		public Object updateDetails;
		public boolean hintFlag;
		public String hintMsg;
		public int updateState;
	}
	
	
	/**
	 * Requires a Looper on the constructing thread, because the result is posted back through
	 * mHandler.
	 */
	public void getServiceAndroidVersion(){
		// 网络请求在后台线程进行（主线程上会被系统拒绝），结果回到主线程解析与回调
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The endpoint is the base request URL followed by
				// /QueryAction/androidVersion.xml.
				String url = requestURL + "/QueryAction/" + "androidVersion.xml";
				// Null on any network error or non-200 status.
				final String dataString = HttpPostString(url);
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				PADataHandler pad = new PADataHandler();
				try {
					// A null reply throws inside this try block as well. Like a parse error, it
					// leaves mServiceVsersionData null, so the callback receives null.
					pad.parseData(dataString.getBytes());
					mServiceVsersionData = pad.getObjectMap();
				} catch (Exception e) {
					mServiceVsersionData = null;
					e.printStackTrace();
				}
				if(mServiceVsersionData != null){
					mIVersionToolShowDialog.ShowDialog(isNeedUpgrade());
				}else{
					mIVersionToolShowDialog.ShowDialog(null);
				}
			}});
			}}).start();
	}
	/**
	 * Blocking POST with no body. The body is decoded as UTF-8 only on status 200. Any other
	 * status or any exception yields null, so this must run off the main thread.
	 */
	public String HttpPostString(String URL) {
		String result = null;
		try {
			// 创建HttpParams以用来设置HTTP参数（这一部分不是必需的）
			HttpParams httpParameters = new BasicHttpParams();

			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			// Values are milliseconds: 5 s to connect, 30 s of silence while reading.
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			// 发送请求：DefaultHttpClient

			HttpClient client = new DefaultHttpClient(httpParameters);
			// 发送一个 POST请求到指定URL
			HttpPost request = new HttpPost(URL);
			// 返回一个 HttpResponse对象
			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] bResult = EntityUtils.toByteArray(response.getEntity());
				if (bResult != null) {
					result = new String(bResult, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	
	
	
	/******************************************文件操作*************************************/
	/**
	 * Get SharedPreferences
	 * @param ctx Context
	 * @return SharedPreferences
	 */
	public static SharedPreferences getVersionPreferences(Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(VERSIONPREFERENCES, Context.MODE_PRIVATE);
		// Exist marks that defaults were written. On first access, createVersionPreferences seeds
		// them and the method calls itself once, now finding Exist true. If that commit fails, the
		// unseeded preferences are returned without recursing.
		boolean Exist = preferences.getBoolean("Exist", false);
		if(!Exist){
			if(createVersionPreferences(ctx)){
				preferences = getVersionPreferences(ctx);
			}
		}
		return preferences;
	}
	
	
	public static Editor getVersionPreferencesEdit(Context ctx){
		// Changes take effect only when commit is called, as modifyLocaVersionData does.
		return ctx.getSharedPreferences(VERSIONPREFERENCES, Context.MODE_WORLD_READABLE).edit();
	}
	
	
	
	
	/**
	 * Create the version preferences file with default values
	 * @param ctx	Context
	 * @return whether is Created Sucessful
	 */
	public static boolean createVersionPreferences(Context ctx){
		String app_version=G.getVersionName(ctx);
		SharedPreferences preferences = ctx.getSharedPreferences(VERSIONPREFERENCES, Context.MODE_WORLD_READABLE);
		Editor editor = preferences.edit();
		editor.putBoolean("Exist", true);
		// Seeding the code with the installed version name makes getCurrentVersionData first
		// report no update.
		editor.putString(VERSIONPREFERENCES_CURRENT_CODE, app_version);
		editor.putBoolean(VERSIONPREFERENCES_HINT_FLAG, false);
		editor.putInt(VERSIONPREFERENCES_UPDATE_STATE, UPDATESTATE_NOUPDATE);
		editor.putString(VERSIONPREFERENCES_HINT_MSG, "");
		return editor.commit();
	}
	/******************************************文件操作*************************************/
	
}
