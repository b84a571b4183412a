/*
 * Acts as a splash screen: it refreshes the stored user and plate data with the server and fetches
 * version info, then opens Main once both are done. The user-data step is a chain of
 * verifyUserSetting requests. It tries a shared-account combine first, else an old-login update,
 * else one request per locally saved plate. Each answer arrives in response, which reads
 * mUserRequestID to know which request it answers and then sends the next one or ends the step.
 * The version check ends through mIVersionToolShowDialog; each finishing path sets its flag and
 * calls JumpMain, which posts to mHandler only when both flags are true.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.MyCarUtil;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.util.VersionTool;
import com.pingan.paframe.PAFrameConfig;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity implements HttpDataHandler{
	
	final  String TAG=getClass().getSimpleName();
	
	private  boolean isLayoutFinish=false;//页面是否被加载出来
	private  boolean mVersionCodeIsFinish=false;//获取版本号是否结束
	private  boolean mUserDataIsFinish=false;//获取用户信息是否结束
	private  HashMap<String, Object> mOldUserData;//储存老用户登入的用户信息
	
	private JSONObject mUserCommonDataJson=null ;//储存邀请收集的用户信息
	/**
	 * Holds DATA_COMMON_COMBINE, DATA_OLD_UPDATE or DATA_VERIFY for the request in flight. All
	 * three go through verifyUserSetting and come back with the same urlId, so response tells them
	 * apart only by this value. While it is -1, a response takes none of the branches.
	 */
	private  int mUserRequestID=-1;//记录请求用户信息的ID  -1表示什么都没有
	
	private final int DATA_COMMON_COMBINE=1;//表示普通用户获取信息合并在一起的返回值
	private final int DATA_OLD_UPDATE=2;//表示更新用户登入用户信息的返回值
	private final int DATA_VERIFY=3;//表示验证车牌的返回值
	
	private  NetWork mNetWork;
	private  PAHashMap<String, Object> mCommonCarMarkInfo;
	private  UserInfo mUserInfo;
	private List<CarMarkInfo>  mVerifyList=new ArrayList<CarMarkInfo>();//储存要验证的车牌集合
	private  CarMarkInfo  currentVerifyCarMarkInfo;//储存正在请求返回的车牌信息
	
	/**
	 * Set only after Main has been started; from then on response and JumpMain return at once.
	 */
	private  boolean isJump=false;//主要用来判断是否在网络请求后跳转
	
	
	/**
	 * Delay in milliseconds, as long as a request's read timeout. After 30 s of window focus, both
	 * finish flags are forced true, so the screen moves on even if no response ever arrives.
	 */
	private  final int timeout=30000;


	/**
	 * Sent with every verifyUserSetting request this screen makes.
	 */
	String eid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.setContentView(R.layout.main_welcome);
		isJump=false;
		// Built with this activity as its HttpDataHandler, so every answer comes back to response.
		mNetWork=new NetWork(this);	
		Main.USERNONOTVALID=false;
		Log.d("welcome",getClass().getSimpleName()+" onCreate "+G.getPhoneCurrentTime());
		
		eid=MyCarUtil.getEid(this);
		
		PAFrameConfig.config(getApplicationContext());//config 
		
		// oldUserData is read here, before any request, because the jump handler later clears it
		// in UserInfo.
		mUserInfo=UserInfo.instance().init(this);
		mOldUserData=mUserInfo.oldUserData;				
		// The user-data chain and the version request start together; neither waits for the other,
		// and JumpMain joins them.
		sendCommonCombine();
		new VersionTool(this, mIVersionToolShowDialog).getServiceAndroidVersion();
	}

	/**
	 * 有公共用户数据时，先用它发起验证（合并用户），否则走老用户更新或本地车牌验证
	 */
	private void sendCommonCombine(){
		try{
			// isCombine gives a JSON string of shared-account data or null; null or a JSON parse
			// error falls through to sendOldUpdate.
			String commonData=mUserInfo.isCombine(this);
			if(commonData!=null){
				mUserCommonDataJson=new JSONObject(commonData);
				String certificate_no=UserInfo.getCommonCertificateNo(mUserCommonDataJson.getJSONArray("certificate_list"));
				mUserRequestID=DATA_COMMON_COMBINE;
				mNetWork.setVisibilityProgressDialog(false);
				// Sent with an empty policy id, the shared account's car_mark and its certificate
				// number.
				mNetWork.verifyUserSetting("", mUserCommonDataJson.optString("car_mark"), certificate_no, eid);
				return;
			}
		}catch(JSONException e){
			mUserCommonDataJson=null;
		}
		sendOldUpdate();
	}

	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!isLayoutFinish){	
			// Fallback timer: whatever answers are still missing, the screen moves on after the
			// delay. Extra runs are harmless because JumpMain and the handler check isJump.
			mHandler.postDelayed(new Runnable() {				
				@Override
				public void run() {			
					mUserDataIsFinish=true;			
					mVersionCodeIsFinish=true;
					JumpMain();
				}
			}, timeout);	
		}
	}	
	
	/**
	 *有老用户信息且已验证时，用老用户信息发起验证请求
	 *没有老用户信息时，用本地车牌发起验证请求
	 */
	private void sendOldUpdate(){
		if(mOldUserData!=null){
			// Boolean.valueOf yields true only for the text "true" in any letter case, so a stored
			// "1" counts as unverified.
			boolean is_verify=Boolean.valueOf(mOldUserData.get("is_verify").toString());		
			// An unverified old user sends nothing here, so the user-data step ends at once.
			if(is_verify){
				/**
				 * 老用户更新用户信息
				 */
				
				String car_num=mOldUserData.get("car_num").toString();
				String policy_id=mOldUserData.get("policy_id").toString();
				String identity_num=mOldUserData.get("identity_num").toString();				
				mUserRequestID=DATA_OLD_UPDATE;
				mNetWork.setVisibilityProgressDialog(false);
				mNetWork.verifyUserSetting(policy_id, car_num, identity_num,eid);
			}else{
				mUserDataIsFinish=true;
				JumpMain();
			}
		}else{	
	    // Without old login data, every locally saved plate is queued and verified one request at
	    // a time.
	    addCarList();
		sendCarList();		
		}
	}
	/**
	 * 获取本地车牌集合，发给服务端验证
	 */
	public void addCarList(){
		// A fresh list on each call, so refilling it after a combine answer never queues a plate
		// twice.
		mVerifyList=new ArrayList<CarMarkInfo>();
		List<CarMarkInfo> carMarkList=mUserInfo.getCarMarkList();
		if(carMarkList.size()>0){
			for(CarMarkInfo carMarkinfo:carMarkList){				
				mVerifyList.add(carMarkinfo);
			}			
		}
	}
	/**
	 * 获取车牌信息集合，用集合里的车牌获取服务端的相应车牌号，注册手机号，省份ID
	 */
	private void sendCarList(){
		if(mVerifyList.size()>0){			
			// Takes the head of the queue and removes it right after sending. Each plate therefore
			// gets one request, and the chain advances when response calls back into this method.
			currentVerifyCarMarkInfo=mVerifyList.get(0);	
			Log.d(TAG, "sendCarList  "+currentVerifyCarMarkInfo.carMark+" "+mVerifyList.size());
			String car_num=currentVerifyCarMarkInfo.carMark;
			String policy_id=currentVerifyCarMarkInfo.policyId;
			String identity_num=mUserInfo.certificateNo;
			mUserRequestID=DATA_VERIFY;
			// A plate with a non-empty policy id is sent by policy id alone, with the plate number
			// blanked.
			if(!policy_id.equals("")){
				car_num="";
			}
			mNetWork.setVisibilityProgressDialog(false);
			mNetWork.verifyUserSetting(policy_id, car_num, identity_num,eid);
			mVerifyList.remove(currentVerifyCarMarkInfo);
		}else{			
			Log.d(TAG, "sendCarList  JumpMain "+mVerifyList.size());
			try{
				// Once the queue is empty and shared-account data exists, the stored combine
				// answer is saved under that account's phone and certificate. Any error there is
				// swallowed so the step still ends.
				if(mUserCommonDataJson!=null){
					//保存获取用户信息
					String reportMobile=mUserCommonDataJson.getString("phone");
					String certificate_no=UserInfo.getCommonCertificateNo(mUserCommonDataJson.getJSONArray("certificate_list"));
					String policyId="";
					mUserInfo.addCarMark(mCommonCarMarkInfo, reportMobile, certificate_no, policyId);
				}
			}catch(Exception e){}				
			mUserDataIsFinish=true;
			JumpMain();
		}		
	}
	
	private  final int HANDLER_JUMPMAIN=1;

	@Override  
	public void response(int stage, Object data, int urlHashCode, int urlId) {	
		if(isJump){
			return;
		}
		try{
		// Only a successful VERIFYUSERSETTING answer is read here; any other stage or url goes to
		// the fallback branch at the end.
		if (stage == NetWork.NET_SUCCES && urlId == NetWork.VERIFYUSERSETTING) {	
			PAHashMap<String, Object> paMap=(PAHashMap<String, Object>)data;
			String code=paMap.getStringBykey("/packet/code");
			// The shared account's certificate is compared in both DATA_COMMON_COMBINE branches; the
			// other requests set their own.
			String certificate_no=mUserRequestID==DATA_COMMON_COMBINE?UserInfo.getCommonCertificateNo(mUserCommonDataJson.getJSONArray("certificate_list")):null;
			String policyId="";
			if(code.equals("00")){//验证成功				
					if(mUserRequestID==DATA_COMMON_COMBINE){//普通用户获取信息合并的结果
						mCommonCarMarkInfo=paMap;//主要把返回的信息保存以备用
						try{
							//保存获取用户信息
							String reportMobile=mUserCommonDataJson.getString("phone");
							policyId="";
							//certificate_list信息必须是变化的，才算是新用户，因为车牌，联系方式不准
							if(!certificate_no.equals(mUserInfo.certificateNo)){
								mUserInfo.cleanUserPreferences();//清空上一个用户信息
								mUserInfo.addCarMark(paMap, reportMobile, certificate_no, policyId);
								Log.d(TAG, "response   DATA_COMMON_COMBINE JumpMain"+code);
								mUserDataIsFinish=true;
								JumpMain();								
							}else{								
								addCarList();
								sendCarList();
								
							}
						}catch(JSONException e){							
							addCarList();
							sendCarList();
						}					
					}else if(mUserRequestID==DATA_OLD_UPDATE){//更新用户登入用户信息的结果
						// The old login's mobile, identity number and policy id replace whatever
						// was stored.
						String reportMobile=mOldUserData.get("report_mobile").toString();
						certificate_no=mOldUserData.get("identity_num").toString();
						policyId=mOldUserData.get("policy_id").toString();
						mUserInfo.cleanUserPreferences();
						mUserInfo.addCarMark(paMap, reportMobile, certificate_no, policyId);
						Log.d(TAG, "response   DATA_OLD_UPDATE JumpMain"+code);
						mUserDataIsFinish=true;
						JumpMain();
					}else if(mUserRequestID==DATA_VERIFY){//验证车牌结果						
						// A verified plate is saved under the current user's mobile and
						// certificate plus the plate's own policy id, then the next plate is sent.
						String reportMobile=mUserInfo.reportMobile;   
						certificate_no=mUserInfo.certificateNo;
						policyId="";
						if(currentVerifyCarMarkInfo!=null){
							policyId=currentVerifyCarMarkInfo.policyId;
						}
						mUserInfo.addCarMark(paMap, reportMobile, certificate_no, policyId);						
						sendCarList();
					}				
			}else
			{				
				if(mUserRequestID==DATA_COMMON_COMBINE){////普通用户获取信息合并的结果						
					//certificate_list信息必须是变化的，才算是新用户，因为车牌，联系方式不准
					if(certificate_no.equals(mUserInfo.certificateNo)){
						addCarList();
						sendCarList();						
					}else{
					mUserInfo.cleanUserPreferences();	//清空当前保存用户的信息
					Log.d(TAG, "response   JumpMain mUserRequestID "+mUserRequestID+"  "+code);
					mUserDataIsFinish=true;
					JumpMain();	
					}
				}else if(mUserRequestID==DATA_OLD_UPDATE){//更新用户登入用户信息的结果										
					mUserInfo.cleanUserPreferences();					
					Log.d(TAG, "response   JumpMain mUserRequestID "+mUserRequestID+"  "+code);
					mUserDataIsFinish=true;
					JumpMain();
				}else if(mUserRequestID==DATA_VERIFY){//验证车牌结果				
					// A plate the server rejects is dropped from the stored data before the next
					// one is tried.
					mUserInfo.removeCarMark(currentVerifyCarMarkInfo);
					sendCarList();
				}				
			}
		}else{
			// On a transport failure, the combine falls back to the old-login path, the old-login
			// update ends the step with the stored data untouched, and a plate request moves on to
			// the next plate.
			if(mUserRequestID==DATA_COMMON_COMBINE){
				sendOldUpdate();	
			}else if(mUserRequestID==DATA_OLD_UPDATE){
				mUserDataIsFinish=true;
				JumpMain();
			}else if(mUserRequestID==DATA_VERIFY){
				sendCarList();
			}
		}
		}catch(Exception e){			
			mUserDataIsFinish=true;
			JumpMain();
		}		
	}
	/**
	 * 用户信息和版本号都获取结束后，发消息跳转到主页
	 */
	private void JumpMain(){
		// Both steps must have finished; otherwise the later of the two callbacks makes the jump.
		if(isJump||!mUserDataIsFinish||!mVersionCodeIsFinish){
			return;
		}		
			Message message= mHandler.obtainMessage();
            message.what=HANDLER_JUMPMAIN;  
            message.sendToTarget();
	}	

	VersionTool.IVersionToolShowDialog mIVersionToolShowDialog=new VersionTool.IVersionToolShowDialog() {
		@Override
		public void ShowDialog(VersionTool.VersionData versionData) {
			// The version data is handed to Main before the flag is set, so Main has it when it
			// starts.
			Main.VERSIONDATA=versionData;
			mVersionCodeIsFinish=true;
			JumpMain();
		}
	};


	Handler mHandler=new Handler(){  
		 @Override
         public void handleMessage(Message msg) {  
             super.handleMessage(msg);  
             switch (msg.what) {
			case HANDLER_JUMPMAIN:
                 // The old login data is cleared here and in UserInfo before Main starts.
                 mOldUserData=null;
                 mUserInfo.oldUserData=null;
				// Checked again because JumpMain can queue more than one message, for example from
				// the timer and a finished step, before the first one is handled.
				if(!isJump ){
					Intent intent=new Intent(Welcome.this, Main.class);
					startActivity(intent);
					finish();
					isJump=true;
				}          
				break;
			default:
				break;
			}             
         }  
	};
}
