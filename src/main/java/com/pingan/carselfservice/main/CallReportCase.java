/*
 * Screen with three call buttons. The 110 and 120 buttons dial a fixed number after a confirm
 * dialog. The third button starts a report flow. It first makes sure location is allowed and a
 * location fix exists, then callPingAn asks for a mobile number and, for verified users, a car.
 * confimReportMobile sends reportByOneKey through NetWork. The reply comes back through response()
 * and mResponseHandler and, on success, dials the phone_pingan number. mSelectCarMark,
 * mReportMobile and mCarMarkInfoList carry the user's choices from one dialog to the next.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.DefaultSharedPreferences;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.List;

public class CallReportCase extends Activity implements HttpDataHandler{
	
	
	/**
	 * Set from the runtime class's simple name and used only as the log tag.
	 */
	private final String TAG = getClass().getSimpleName();
	private UserInfo mUserInfo;
	private List<CarMarkInfo> mCarMarkInfoList;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Index into mCarMarkInfoList picked in the report dialog; -1 means no car is chosen, and the
	 * cancel button resets it to -1.
	 */
	private int mSelectCarMark = -1;
	/**
	 * Last number typed in the report dialog, kept so the retry button in errorReportMobile can
	 * reopen callPingAn with it prefilled.
	 */
	private String mReportMobile = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are built only when AppISKill returns false; otherwise mContext and
		// all view fields stay null.
		if(!CSSApplication.AppISKill(this)){
			setContentView(R.layout.main_callreportcase);		
							
			mContext = this;
			
			mUserInfo = UserInfo.instance();
			
			initView();
		}
	}
	
	public void initTitleBar(){
		Titlebar2 titlebar = (Titlebar2)findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_callreportcase_titlebar_centerTxt);
	}
	
	
	private ImageButton mCallBtnPingAn;
	private ImageButton mCallBtn110,mCallBtn120;
	public void initView(){
		initTitleBar();
		mCallBtnPingAn = (ImageButton)findViewById(R.id.main_callreportcase_callBtnPingAn);
		mCallBtnPingAn.setOnClickListener(mCallBtnOnClickListener);
		
		mCallBtn110 = (ImageButton)findViewById(R.id.main_callreportcase_callBtn110);
		mCallBtn110.setOnClickListener(mCallBtnOnClickListener);
		
		mCallBtn120 = (ImageButton)findViewById(R.id.main_callreportcase_callBtn120);
		mCallBtn120.setOnClickListener(mCallBtnOnClickListener);
		
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.location_baidulocation_Progress_meassage));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * One listener serves all three buttons. For the report button num stays "", so the check
	 * after the switch skips callPhone and only the location and report flow runs.
	 */
	View.OnClickListener mCallBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String num = "";
			switch (view.getId()) {
			case R.id.main_callreportcase_callBtnPingAn:
				
				// If location use was never allowed, a dialog asks first. Accepting stores the
				// flag and then takes the same path as the already-allowed branch below.
				if(!DefaultSharedPreferences.getIsAllowLocation(mContext)){
					DefaultSharedPreferences.showLocationDialog(mContext, R.string.location_reportCseemessage, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DefaultSharedPreferences.setIsAllowLocation(mContext);
							// With an earlier location fix the report dialog opens at once.
							// Otherwise the spinner is shown and a location is requested, and
							// MyLocationListenner opens the dialog when the fix arrives.
							if(BaiduLocation.LOCAITON_SUCCESS){
								callPingAn(null);
							}else{
								mProgressDialog.show();
								BaiduLocation baiduLocation = BaiduLocation.instance();
								baiduLocation.setBDLocationListener(new MyLocationListenner());
								baiduLocation.requestLocation();
							}
						}
					});
	        	}else{
	        		if(BaiduLocation.LOCAITON_SUCCESS){
						callPingAn(null);
					}else{
						mProgressDialog.show();
						BaiduLocation baiduLocation = BaiduLocation.instance();
						baiduLocation.setBDLocationListener(new MyLocationListenner());
						baiduLocation.requestLocation();
					}
	        	}
				
				break;
			case R.id.main_callreportcase_callBtn120:
				num = getString(R.string.phone_120);
				break;
			case R.id.main_callreportcase_callBtn110:
				num = getString(R.string.phone_110);
				break;
			}
			// Only the 110 and 120 cases set num, so only they reach callPhone.
			if(!num.equals("")){
				callPhone(view.getId(),num);
			}
		}
	};
	
	/**
	 * 呼叫平安电话进行报案
	 */
	public void callPingAn(String mobile){
		
		// A null argument means a first open, so the field is prefilled with the user's stored
		// report mobile; a retry passes the number the user typed before.
		String s = mobile == null ? mUserInfo.reportMobile : mobile;
		final EditText edit = new EditText(mContext);
		edit.setSingleLine(true);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setHint(R.string.main_callreportcase_dialog_edit_hint);
		edit.setText(s);
		// Numeric input limited to 11 characters by the LengthFilter.
		edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.main_callreportcase_dialog_verifyTitle);
		alert.setView(edit);
		
		// Verified users also get a single-choice car list. With exactly one car, index 0 is
		// preselected. Otherwise the previous mSelectCarMark is used, and -1 leaves nothing
		// checked.
		if(mUserInfo.getUserIsVerify()){
			alert.setTitle(R.string.main_callreportcase_dialog_verifyTitle_carmark);
			mCarMarkInfoList = mUserInfo.getCarMarkList();
			String[] carMarkItem = new String[mCarMarkInfoList.size()];
			for(int i=0;i<mCarMarkInfoList.size();i++){
				carMarkItem[i] = mCarMarkInfoList.get(i).carMark;
			}
			if(mCarMarkInfoList.size()==1)
				mSelectCarMark = 0;
			alert.setSingleChoiceItems(carMarkItem,mSelectCarMark, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mSelectCarMark = which;
				}
			});
		}
		
		// Cancelling forgets both the typed number and the car choice, so the next open starts
		// fresh.
		alert.setNegativeButton(R.string.tipsdialog_Negative, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mReportMobile = "";
				mSelectCarMark = -1;
			}
		});
		alert.setPositiveButton(R.string.tipsdialog_positive, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Stored before any check so that both error paths can reopen the dialog with the
				// same text.
				String report_mobile = edit.getText().toString().trim();
				mReportMobile = report_mobile;
				// only verified users get a car list to choose from
				if(mUserInfo.getUserIsVerify() && mSelectCarMark == -1){
					errorReportMobile(R.string.main_callreportcase_dialog_selectCar_Mmessage);
					return ;
				}
				// A number that passes G.verifyMobileNo moves on to the confirm step together with
				// the coordinates held by the BaiduLocation singleton; any other number shows the
				// retry dialog.
				if(G.verifyMobileNo(report_mobile)){
					
					String longitude = BaiduLocation.instance().LOCAITON_LONITUDE;
					String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
					confimReportMobile(report_mobile,longitude,latitude);
				}else{
					errorReportMobile(R.string.main_callreportcase_dialog_errorReportMobile_Mmessage);
				}
			}
		});
		alert.show();
	}
	
	/**
	 * Error dialog whose positive button reopens callPingAn with mReportMobile. mSelectCarMark is
	 * not reset here, so the car choice also survives the retry.
	 */
	public void errorReportMobile(int messageId){
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.tipsdialog_title);
		alert.setNegativeButton(R.string.tipsdialog_Negative, null);
		alert.setMessage(messageId);
		alert.setPositiveButton(R.string.main_callreportcase_dialog_errorReportMobile_Positive, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callPingAn(mReportMobile);
			}
		});
		alert.show();
	}
	
	
	/**
	 * Last confirmation before sending. The format string gets the number inserted, and nothing is
	 * sent unless the positive button is pressed.
	 */
	public void confimReportMobile(final String report_mobile,final String longitude,final String latitude){
		String message = String.format(getString(R.string.main_callreportcase_dialog_confirmMmessage), report_mobile);
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.tipsdialog_title);
		alert.setNegativeButton(R.string.tipsdialog_Negative, null);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.tipsdialog_positive, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String certificate_no="",policy_id="",car_mark = "";
				// Unverified users send empty certificate, policy and car values. Verified users
				// send the selected car's policy id and their certificate number; the car mark is
				// sent only when that policy id is empty. mSelectCarMark is a valid index here
				// because callPingAn's positive button returns early while it is -1.
				if(mUserInfo.getUserIsVerify()){
					CarMarkInfo carMarkInfo = mCarMarkInfoList.get(mSelectCarMark);
					policy_id = carMarkInfo.policyId;
					if(policy_id.equals(""))
						car_mark = carMarkInfo.carMark;
					certificate_no = mUserInfo.certificateNo;
				}
				// NetWork is given this activity as its HttpDataHandler, so the reply arrives in
				// response(). The progress bar is made non-cancelable while the request runs.
				NetWork netWork = new NetWork(CallReportCase.this);
				netWork.setPorgressbarCancelable(false);
				netWork.reportByOneKey(certificate_no,policy_id,car_mark,report_mobile, longitude, latitude);
			}
		});
		alert.show();
	}
	
	/**
	 * 呼叫110/120电话
	 */
	public void callPhone(int callId,final String num){
		// Any button id other than the 120 one keeps the 122confirm message.
		int messageId = R.string.main_callreportcase_dialog_122confirmMmessage;
		if(callId==R.id.main_callreportcase_callBtn120){
			messageId = R.string.main_callreportcase_dialog_120confirmMmessage;
		}
		//调用相应号码
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.tipsdialog_title);
		alert.setMessage(messageId);
		alert.setPositiveButton(R.string.tipsdialog_positive, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + num));
				startActivity(phoneIntent);
			}
		});
		alert.setNegativeButton(R.string.tipsdialog_Negative, null);
		alert.show();
	}
	
	/**
	 * Created during activity construction, so it runs messages on that thread's looper. Only
	 * REPORTBYONEKEY replies are handled.
	 */
	Handler mResponseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetWork.REPORTBYONEKEY:
				receiveReportByOneKey(msg.obj);
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void response(int stafe, Object data, int urlHashCode, int connectID) {
		// Only replies whose connectID is REPORTBYONEKEY are posted to the handler. For any other
		// id the obtained message is never sent, and the stafe and urlHashCode values are ignored.
		Message msg = mResponseHandler.obtainMessage();
		if(connectID==NetWork.REPORTBYONEKEY){
			msg.what = NetWork.REPORTBYONEKEY;
			msg.obj = data;
			msg.sendToTarget();
		}		
	}
	
	private void receiveReportByOneKey(Object data){
		@SuppressWarnings("unchecked")
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>)data;
		Log.d(TAG, "receiveReportByOneKey:"+paMap.toString());
		String code = paMap.getStringBykey("/packet/code");
		// Code "00" counts as success and dials the phone_pingan number. Otherwise the server's
		// /packet/error text is shown, or network_service_error when that text is null or empty.
		if(code.equals("00")){
			String num = getString(R.string.phone_pingan);
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + num));
			startActivity(phoneIntent);
		}else{
			String tips = paMap.getStringBykey("/packet/error");
			if(tips!=null&&!tips.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
		}
	}
	
	
	
	/**
	 * Acts only while the spinner is showing, so a callback that arrives after it was dismissed is
	 * ignored. A null location shows the failure tip; any other location opens the report dialog.
	 */
	public class MyLocationListenner implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location) {		
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				 if (location == null){
					 TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.location_getlocation_fail_noUse);
				 }else{
					 callPingAn(null);
				 }
			}
	    }
	    
	    /**
	     * POI results are not used.
	     */
	    @Override
	    public void onReceivePoi(BDLocation poiLocation) {
	    }
	}
}
