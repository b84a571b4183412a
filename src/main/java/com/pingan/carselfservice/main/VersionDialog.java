/*
 * Shows an app update prompt built from intent extras, with an update choice, a next choice and an
 * optional "don't remind me again" choice. updateState decides the layout. A forced update
 * relabels the next button, blocks Back and sets Main.EXIT_APP when the user leaves. A suggested
 * update with hintFlag true shows the no-prompt button. Every other case finishes at once.
 * Updating opens uploadURL in a viewing activity, and the no-prompt choice saves hintFlag as false
 * through VersionTool.modifyLocaVersionData.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.util.VersionTool;

public class VersionDialog  extends Activity{
	private Context mContext;
	private TextView mHintMsgTxt;
	private Button mNextBtn;
	private Button mNoPromptPBtn;
	private Button mUpdateAppBtn;
	private VersionTool.VersionData mVersionData;
	/**
	 * Holds null when the "uploadURL" extra is absent; updateApplication returns early on null or
	 * an empty value.
	 */
	private String UPLOADURL = "";
	private final String TAG = this.getClass().getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.main_versiondialog);
		initView();
	}
	
	public void initView(){
		
		mVersionData = new VersionTool.VersionData();
		
		mHintMsgTxt = (TextView)findViewById(R.id.main_versiondialog_hintMsgTxt);
		
		mNextBtn = (Button)findViewById(R.id.main_versiondialog_nextBtn);
		mNextBtn.setOnClickListener(mNextBtnOnClickListener);
		
		mNoPromptPBtn = (Button)findViewById(R.id.main_versiondialog_noPromptPBtn);
		mNoPromptPBtn.setOnClickListener(mNoPromptPBtnOnClickListener);
		
		mUpdateAppBtn = (Button)findViewById(R.id.main_versiondialog_updateAppBtn);
		mUpdateAppBtn.setOnClickListener(mUpdateAppBtnOnClickListener);
		
		Intent intent = getIntent();
		mVersionData.hintMsg = intent.getStringExtra("hintMsg");
		mVersionData.hintFlag = intent.getBooleanExtra("hintFlag", false);
		// Missing extras default to hintFlag false and UPDATESTATE_NOUPDATE, which leads to the
		// finish branch below.
		mVersionData.updateState = intent.getIntExtra("updateState", VersionTool.UPDATESTATE_NOUPDATE);
		mVersionData.versionCode = intent.getStringExtra("versionCode");
		UPLOADURL = intent.getStringExtra("uploadURL");
		
		mHintMsgTxt.setText(mVersionData.hintMsg);
		
		if(mVersionData.updateState == VersionTool.UPDATESTATE_MUST){//强制更新
			
			mNextBtn.setText(R.string.main_versiondialog_nextBtn_canceltext);
		}else if(mVersionData.updateState == VersionTool.UPDATESTATE_SUGGEST && mVersionData.hintFlag){
			mNoPromptPBtn.setVisibility(View.VISIBLE);
		}else{
			// Reached when there is no update, or a suggested update whose hint is turned off; the
			// activity closes right after creation.
			finish();
		}
	}
	/**
	 * 更新按钮监听
	 */
	View.OnClickListener mUpdateAppBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateApplication();
		}
	};
	/**
	 * 更新应用程序
	 */
	public void updateApplication(){
		
		if(UPLOADURL == null || UPLOADURL.equals("")){
			Log.e(TAG, "下载连接为空   UPLOADURL ");
			return;
		}
		Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    Uri content_url = Uri.parse(UPLOADURL);
	    intent.setData(content_url);
	    // Pinned to the stock browser activity. Where that activity does not exist, the pin is
	    // dropped so any app that can view the link opens it.
	    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
	    if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
	    	intent.setComponent(null);
	    }
	    mContext.startActivity(intent);
	    // 关闭当前界面
	    finish();
		// On a forced update the app-wide Main.EXIT_APP flag is also raised; a suggested update
		// only closes this prompt.
		if(mVersionData.updateState == VersionTool.UPDATESTATE_MUST){//强制更新
			Main.EXIT_APP = true;
		}
	}
	/**
	 * 下一步按钮监听
	 */
	View.OnClickListener mNextBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			finish();
			if(mVersionData.updateState == VersionTool.UPDATESTATE_MUST){//强制更新
				
				Main.EXIT_APP = true;
			}
		}
	};
	/**
	 * 以后不再提示按钮监听
	 */
	View.OnClickListener mNoPromptPBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the hint flag changes before saving, so the stored data keeps this prompt's
			// message, state and version code.
			mVersionData.hintFlag = false;
			VersionTool.modifyLocaVersionData(mVersionData, mContext);
			finish();
		}
	};
	/**
	 * 强制更新时屏蔽手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only for a forced update; other keys, and Back for other states, fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
        	&& mVersionData.updateState == VersionTool.UPDATESTATE_MUST) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
