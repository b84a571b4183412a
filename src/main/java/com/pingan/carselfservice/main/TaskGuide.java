/*
 * Shows a four-step claim guide whose rows are drawn from the task stage stored in TaskManage, and
 * the title bar's right button moves the user on to the screen for that stage. onStart re-reads
 * the stage and rebuilds the rows every time the screen becomes visible. The row buttons are all
 * disabled, so progress comes from the right button: it tags its view with mTaskStage and passes
 * it to onClick, which starts TakePicGuide or CollectTaskInfo. At stage 0, without stored location
 * consent, a consent dialog comes first; if no location fix exists yet, a spinner is shown and
 * MyLocationListenner finishes the click when the fix arrives.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.DefaultSharedPreferences;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.ui.Titlebar2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TaskGuide extends Activity implements View.OnClickListener {
	private LinearLayout 				mCenterLayout;
	private List<HashMap<String, Integer>> mFlowData;
	/**
	 * -1 means the stage is unknown: every row index is then greater, so all rows draw as
	 * untreated, and no case in onClick matches -1.
	 */
	private int 						mTaskStage = -1;
	private Context 					mContext;
	private ProgressDialog				mProgressDialog;	
	private BaiduLocation 				mBaiduLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When CSSApplication.AppISKill reports true, setup stops here, so no layout, views or
		// location instance are created.
		if(CSSApplication.AppISKill(this))
		return;
		
		setContentView(R.layout.main_taskguide);	
		mContext = TaskGuide.this;
		initView();		
		mBaiduLocation = BaiduLocation.instance();
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
		
		try {
			// The stage is read here rather than in onCreate, so coming back from a step screen
			// redraws the rows with the current stage.
			mTaskStage = TaskManage.instance().getLocalTaskInfo().getInt("taskStage");			
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A missing or unreadable taskStage falls back to the unknown stage.
			mTaskStage = -1;
		}
		
		initTaskguideItem();
	}	
	
	@Override
	protected void onPause() {		
		// Only the consent-dialog path attaches a listener; it is detached whenever the screen
		// pauses.
		mBaiduLocation.removeBDLocationListener();
		super.onPause();
	}

	public void initView(){
		initTitleBar();
		mCenterLayout = (LinearLayout)findViewById(R.id.main_taskguide_centerLayout);
	}
	
	public void initTitleBar(){
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_taskguide_titlebar_centerTxt);
		titlebar.showRight(mTitleBarRightBtnOnClickListener);
		titlebar.setRightText(R.string.main_taskguide_titlebar_rightBtn_text);
	}
	
	View.OnClickListener mTitleBarRightBtnOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(final View v) {	  
			
			// The debug resource flag presets a successful location, city and coordinates, so
			// accepting the dialog skips the wait for a real fix.
			if(getResources().getBoolean(R.bool.debug)){
				BaiduLocation.LOCAITON_SUCCESS = true;
				BaiduLocation.instance().LOCAITON_CITY = "深圳";
				BaiduLocation.instance().LOCAITON_LONITUDE = "114.3015";
				BaiduLocation.instance().LOCAITON_LATITUDE = "22.1245";
			}
			
			// Only the survey stage (0) needs location consent; any other stage, or consent
			// already stored, goes straight to onClick.
			if(mTaskStage == 0 && !DefaultSharedPreferences.getIsAllowLocation(mContext)){
				DefaultSharedPreferences.showLocationDialog(mContext, R.string.location_reportCseemessage, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Consent is stored first, so the dialog is not shown again on later taps.
						DefaultSharedPreferences.setIsAllowLocation(mContext);
							if(BaiduLocation.LOCAITON_SUCCESS){
								v.setTag(mTaskStage);
								TaskGuide.this.onClick(v);
							}
							else{
					    		// No fix yet: a spinner is shown and an asynchronous request is
					    		// started, and the listener dismisses the spinner and completes
					    		// the click.
					    		mProgressDialog = new ProgressDialog(mContext);
								mProgressDialog.setMessage(getString(R.string.location_baidulocation_Progress_meassage));
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								// Touching outside cannot dismiss the spinner; if it is cancelled
								// another way, isShowing is false and the listener does nothing.
								mProgressDialog.setCanceledOnTouchOutside(false);
								mProgressDialog.show();
								mBaiduLocation.setBDLocationListener(new MyLocationListenner());
								mBaiduLocation.requestLocation();
					    	}	
					}});	
			} else {
				v.setTag(mTaskStage);
				TaskGuide.this.onClick(v);
			}
		}
	};
	
	public void initTaskguideItem(){			
        // Rows are rebuilt from scratch on every onStart; without clearing, each return to the
        // screen would append another four rows.
        mCenterLayout.removeAllViews();
        mFlowData = getFlowData();
        LayoutInflater inflate = LayoutInflater.from(mContext);
        for(int i = 0; i < mFlowData.size(); i ++){
            HashMap<String, Integer> item = mFlowData.get(i);
            // The tag equals the row position and is the value onClick switches on.
            final int tag = item.get("tag");
            int resid = item.get("resid");
            View v = inflate.inflate(R.layout.main_taskguide_item, null);
            
            Button btn = (Button)v.findViewById(R.id.main_taskguide_item_button);
            ImageView btnRightImg = (ImageView)v.findViewById(R.id.main_taskguide_item_button_btnRightImg);
            
            btn.setTag(tag);
            btn.setText(resid);
            btn.setOnClickListener(this);
            // The last row hides its item image.
            if(i == mFlowData.size()-1){
            	View imageview= v.findViewById(R.id.main_taskguide_item_image);
            	imageview.setVisibility(View.GONE);
            }
            
    		// Every row button is disabled, so only the title bar button drives progress.
    		btn.setEnabled(false);
    		int backgroundResId= R.drawable.main_taskguide_item_btn_process_selector;
    		int imageResId= R.drawable.main_taskguide_item_btn_process_img;;
    		// Example: stage 2 draws rows 0 and 1 as finished with white text, row 2 as in process
    		// and row 3 as untreated; a stage of 4 or more marks all four rows finished.
    		if(i < mTaskStage){
    			imageResId= R.drawable.main_taskguide_item_btn_finish_img;
    			backgroundResId= R.drawable.main_taskguide_item_btn_finish_selector;
    			btn.setTextColor(this.getResources().getColorStateList(R.color.white));
    		}
    		else if(i == mTaskStage){
    			imageResId= R.drawable.main_taskguide_item_btn_process_img;
    			backgroundResId= R.drawable.main_taskguide_item_btn_process_selector;
    		}
    		else if(i > mTaskStage){
    			imageResId= R.drawable.main_taskguide_item_btn_untreated_img;
    			backgroundResId= R.drawable.main_taskguide_item_btn_untreated_selector;
		
    		}		
    		btn.setBackgroundResource(backgroundResId);
    		btnRightImg.setImageResource(imageResId);
    		
    		mCenterLayout.addView(v);
        }
	}
	
	/**
	 * Four steps in a fixed order, each tagged with its position; the rows and onClick both depend
	 * on these tags.
	 */
	public List<HashMap<String, Integer>> getFlowData(){
		List<HashMap<String, Integer>> data = new ArrayList<HashMap<String, Integer>>();
        
        //查勘
        HashMap<String, Integer> map1 = new HashMap<String, Integer>();
        map1.put("tag", 0);
        map1.put("resid", R.string.main_taskguide_surveyBtn_txt);
        data.add(map1);
        
        HashMap<String, Integer> map2 = new HashMap<String, Integer>();
        map2.put("tag", 1);
        map2.put("resid", R.string.main_taskguide_compensateBtn_txt);
        data.add(map2);
        
        HashMap<String, Integer> map3 = new HashMap<String, Integer>();
        map3.put("tag", 2);
        map3.put("resid", R.string.main_taskguide_informationGatherBtn_txt);
        data.add(map3);
        
        HashMap<String, Integer> map4 = new HashMap<String, Integer>();
        map4.put("tag", 3);
        map4.put("resid", R.string.main_taskguide_finishBtn_txt);
        data.add(map4);
        
		return data;
	}
	
	
	@Override
	public void onClick(View v) {
		int tagid; 
		try{
			// A tag that is not numeric makes the click a silent no-op.
			tagid = Integer.valueOf(v.getTag().toString());
		}catch(NumberFormatException e){
			return;
		}
		switch(tagid){			
			// Tags 0 and 1 open the same TakePicGuide screen at currentstep 0 or 5; tag 2 opens
			// CollectTaskInfo; tag 3 and any other value do nothing.
			case 0:
				Intent in = new Intent();
				in.setClass(mContext, TakePicGuide.class);
				in.putExtra("currentstep", 0);
				startActivity(in);				
			break;
			case 1:
				Intent intent2 = new Intent();
				intent2.setClass(mContext, TakePicGuide.class);
				intent2.putExtra("currentstep", 5);
				startActivity(intent2);
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(mContext, CollectTaskInfo.class);
				startActivity(intent);
				break;
			case 3:
				break;
		}
	}	
	
	/**
	 * Attached only in the consent-dialog path, while the spinner waits for the first fix.
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceivePoi(BDLocation arg0) {
		}

		@Override
		public void onReceiveLocation(BDLocation arg0) {
			// Acting only while the spinner is showing makes a late callback after a dismiss or
			// cancel do nothing.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				// Success is read from the shared BaiduLocation flag, not from the BDLocation
				// argument.
				if (!BaiduLocation.LOCAITON_SUCCESS) {
					TipsDialog.showDialog(mContext,TipsDialog.TIPSDIALOG_ALERT,R.string.location_getlocation_fail_noUse);
				} else {
					// A throwaway view carries the stage tag into onClick, the same way the title
					// bar button does.
					View v = new View(mContext);
					v.setTag(mTaskStage);
					onClick(v);
				}
			}
		}
	}
}
