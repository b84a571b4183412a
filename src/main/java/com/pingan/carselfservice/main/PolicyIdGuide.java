/*
 * Lets the user reach UserVerify either directly or after a capture step. The scan button starts
 * CaptureActivity for a result, onActivityResult sends the returned "result" string to
 * NetWork.getPolicyIdByDzNo, and response() passes the reply through mResponseHandler to
 * receiveGetPolicyIdByDzNo. Each move to UserVerify reuses this Activity's own intent, so extras
 * it arrived with travel on, and stamps "class" with this class's name. Back, from the title bar
 * or the key, always goes through backPage.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import cw.cex.ui.CaptureActivity;

public class PolicyIdGuide extends Activity implements HttpDataHandler {
	private final String TAG = getClass().getSimpleName();
	/**
	 * The only request code started here, and checked again in onActivityResult.
	 */
	private final int REQUEST_CODE_SCANBARCODE = 1;
	private Context mContext;
	private Button mScanBtn;
	private Button mHandInputBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and listeners are set up only when AppISKill returns false; otherwise the screen
		// has no views.
		if(!CSSApplication.AppISKill(this)){
			setContentView(R.layout.main_policyidguide);
			mContext=this;
			initView();			
		}			
	}
	
	public void initTitleBar(){
		Titlebar2 titlebar=(Titlebar2)findViewById(R.id.titleBar);
		titlebar.showLeft(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				backPage();
			}
		});
		titlebar.setCenterText(R.string.main_policyidguide_titlebar_centerTxt);
	}
	
	public void backPage(){
		// Class.toString() gives "class " plus the full name, so this matches only when a caller
		// stored UserVerify.class.toString() under "class"; any other value, or none, just
		// finishes.
		String cls=getIntent().getStringExtra("class");
		if(cls!=null&&cls.equals(UserVerify.class.toString())){
			Intent intent=getIntent();
			intent.setClass(mContext, UserVerify.class);
			intent.putExtra("class", PolicyIdGuide.class.toString());
			startActivity(intent);
		}
		finish();
	}
	
	public void initView(){
		initTitleBar();
		mScanBtn=(Button) findViewById(R.id.main_policyidguide_scanBtn);
		mScanBtn.setOnClickListener(mScanBtnOnClickListener);
		mHandInputBtn=(Button) findViewById(R.id.main_policyidguide_handInputBtn);
		mHandInputBtn.setOnClickListener(mHandInputBtnOnClickListener);
	}	
	
	View.OnClickListener mHandInputBtnOnClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Reusing getIntent() keeps every extra passed into this screen for UserVerify.
			Intent intent=getIntent();
			intent.setClass(mContext, UserVerify.class);
			intent.putExtra("class", PolicyIdGuide.class.toString());
			startActivity(intent);
			finish();
		}
	};
	
	
	View.OnClickListener mScanBtnOnClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(mContext,CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SCANBARCODE);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){		
			backPage();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled captures fall through without a network call.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_SCANBARCODE:
				String barCode=data.getStringExtra("result");
				// NetWork gets this Activity, so its reply arrives in response() below with
				// connectId GETPOLICYIDBYDZNO.
				NetWork netWork=new NetWork(this);
				netWork.getPolicyIdByDzNo(barCode);					
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void response(int state, Object obj, int urlHashCode, int connectId) {		
		// The reply is wrapped in a Message; the Handler is created with the Activity on the main
		// thread, so receiveGetPolicyIdByDzNo runs there and can show dialogs and start
		// activities.
		switch (connectId) {
		case NetWork.GETPOLICYIDBYDZNO:
			Message msg_get_policyid=mResponseHandler.obtainMessage();
			msg_get_policyid.what=NetWork.GETPOLICYIDBYDZNO;
			msg_get_policyid.obj=obj;
			msg_get_policyid.sendToTarget();
			break;

		default:
			break;
		}
	}
	
	
	Handler mResponseHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetWork.GETPOLICYIDBYDZNO:
				receiveGetPolicyIdByDzNo(msg.obj);
				break;
			}
		}
	};
	
	public void receiveGetPolicyIdByDzNo(Object obj){
		PAHashMap<String, Object> paMap=(PAHashMap<String, Object>)obj;
		// Only "/packet/code" equal to "00" moves on, carrying "/packet/policy_id" as the
		// "policy_id" extra; any other code stays here and shows "/packet/error", or
		// network_service_error when that text is null or empty.
		if(paMap.getStringBykey("/packet/code").equals("00")){
			String policy_id=paMap.getStringBykey("/packet/policy_id");
			Intent intent=getIntent();
			intent.setClass(mContext, UserVerify.class);
			intent.putExtra("policy_id", policy_id);
			intent.putExtra("class", PolicyIdGuide.class.toString());
			startActivity(intent);
			finish();
		}else{
			String tips=paMap.getStringBykey("/packet/error");
			if(tips!=null&&!tips.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
		}
	}

}
