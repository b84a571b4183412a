/*
 * Shows the service evaluation screen for one rescue request and submits the rating. initView
 * reads the request id and the earlier comment data from the launching intent's bundle "b",
 * pre-checks the matching radio buttons, fills the remark, and disables the confirm button unless
 * is_contentment is "Y". The confirm listener requires one satisfaction choice and one
 * processing-speed choice, then sends the id, the chosen buttons' tags and the remark through
 * NetWork. The network callback response hands the result to mResponseHandler, which calls
 * returnroadSuccorSatisfactionInfo to open WXEntryActivity on code "00" or to show the server's
 * error text.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.carselfservice.wxapi.WXEntryActivity;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.HashMap;

/**
 * 服务评价
 */
public class ServeEvaluation extends Activity implements HttpDataHandler{

	private Button mButton;
	/**
	 * The five satisfaction choices; mOnClickListenerRadioButton keeps at most one of them
	 * checked.
	 */
	private RadioButton mVerySatisfied_Radio,mSatisfied_Radio,mJust_Radio,mNoSatisfied_Radio,mVeryNoSatisfied_Radio;
	private RadioGroup mEfficiency_RadioGroup;
	private RadioButton mEfficiencyFast_Radio,mEfficiencyJust_Radio,mEfficiencyNoFast_Radio;
	private EditText mSuggest_EditText;
	private Context mContext;
	/**
	 * Rescue request id; it is shown in the header message and sent with the evaluation.
	 */
	private String mSalvation_id;
	private CommentInfo mCommentInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window instead of resizing it, so the focused field is not covered
		// by the soft keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		//如果程序被杀了就不执行oncreate
		if(CSSApplication.AppISKill(this)==false){
			setContentView(R.layout.main_serveevaluation);
			mContext=this;
			initView();
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		
		//初始化标题栏
		initTitleBar();
		
		// The launching intent must carry a bundle under "b" holding "salvation_apply_id" and a
		// serializable HashMap under "comment_info".
		Bundle b= this.getIntent().getBundleExtra("b");
		mSalvation_id= b.getString("salvation_apply_id");
		mCommentInfo = new CommentInfo((HashMap<String, Object>) b.getSerializable("comment_info"));
		
		// The string resource is a format pattern, and the request id fills its placeholder.
		String serveValuationMessagText=String.format(getString(R.string.main_serveevaluation_message), mSalvation_id);
		TextView serveValuationMessagTxt=(TextView)findViewById(R.id.main_serveevaluation_message);
		serveValuationMessagTxt.setText(serveValuationMessagText);
		
		mVerySatisfied_Radio=(RadioButton)findViewById(R.id.main_serveevaluation_verysatisfiedradio);
		mVerySatisfied_Radio.setOnClickListener(mOnClickListenerRadioButton);
		
		mSatisfied_Radio=(RadioButton)findViewById(R.id.main_serveevaluation_satisfiedradio);
		mSatisfied_Radio.setOnClickListener(mOnClickListenerRadioButton);
		
		mJust_Radio=(RadioButton)findViewById(R.id.main_serveevaluation_justradio);
		mJust_Radio.setOnClickListener(mOnClickListenerRadioButton);
		
		mNoSatisfied_Radio=(RadioButton)findViewById(R.id.main_serveevaluation_nosatisfiedradio);
		mNoSatisfied_Radio.setOnClickListener(mOnClickListenerRadioButton);
		
		mVeryNoSatisfied_Radio=(RadioButton)findViewById(R.id.main_serveevaluation_verynosatisfiedradio);
		mVeryNoSatisfied_Radio.setOnClickListener(mOnClickListenerRadioButton);
		
		mEfficiency_RadioGroup=(RadioGroup)findViewById(R.id.main_serveevaluation_efficiencygroupradio);
		
		mEfficiencyFast_Radio=(RadioButton)findViewById(R.id.main_serveevaluation_efficiencyfast);
		
		mEfficiencyJust_Radio=(RadioButton)findViewById(R.id.main_serveevaluation_efficiencyjust);
		
		mEfficiencyNoFast_Radio=(RadioButton)findViewById(R.id.main_serveevaluation_efficiencynofast);
		
		mSuggest_EditText=(EditText)findViewById(R.id.main_serveevaluation_suggest);
		
		mButton=(Button)findViewById(R.id.main_serveevaluation_sureBtn);
		mButton.setOnClickListener(mOnClickListener);
		
		// Values 1 to 5 map to very satisfied through very unsatisfied, and -1 or any other value
		// leaves all five unchecked; for example "3" parses to 3 and checks mJust_Radio.
		switch(mCommentInfo.contentment){
		case 1:
			mVerySatisfied_Radio.setChecked(true);
			break;
		case 2:
			mSatisfied_Radio.setChecked(true);
			break;
		case 3:
			mJust_Radio.setChecked(true);
			break;
		case 4:
			mNoSatisfied_Radio.setChecked(true);
			break;
		case 5:
			mVeryNoSatisfied_Radio.setChecked(true);
			break;
		}
		
		// Values 1 to 3 map to fast, normal and slow; any other value, such as -1 from an
		// unparsable field, checks none.
		switch(mCommentInfo.dispose_rate){
		case 1:
			mEfficiencyFast_Radio.setChecked(true);
			break;
		case 2:
			mEfficiencyJust_Radio.setChecked(true);
			break;
		case 3:
			mEfficiencyNoFast_Radio.setChecked(true);
			break;
		}
		
		mSuggest_EditText.setText(mCommentInfo.remark);
		
		// Only the exact string "Y" keeps the confirm button usable; any other value disables
		// submission.
		if(!mCommentInfo.is_contentment.equals("Y")){
			
			mButton.setEnabled(false);
		}
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		Titlebar2 titlebar=(Titlebar2)findViewById(R.id.titleBar);
		titlebar.showLeft();
        titlebar.setCenterText(R.string.main_serveEvaluation_titlebar_contertext);
	}

	
	//单选事件
	View.OnClickListener mOnClickListenerRadioButton=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clearing all five before checking the clicked button gives exclusive selection
			// across these separate buttons.
			mVerySatisfied_Radio.setChecked(false);
			mSatisfied_Radio.setChecked(false);
			mJust_Radio.setChecked(false);
			mNoSatisfied_Radio.setChecked(false);
			mVeryNoSatisfied_Radio.setChecked(false);
			((RadioButton)v).setChecked(true);
		}
	};
	
	//确定事件
	 View.OnClickListener mOnClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String contentment="";
				String dispose_rate="";
				String remark="";
				boolean contentmentBoolean=false,disposerateBoolean=false;
				remark=mSuggest_EditText.getText().toString();
				// The submitted values are the buttons' tags from the layout, not the numbers the
				// switch statements use when pre-filling.
				if(mVerySatisfied_Radio.isChecked()||mSatisfied_Radio.isChecked()||mJust_Radio.isChecked()||mNoSatisfied_Radio.isChecked()||mVeryNoSatisfied_Radio.isChecked()){
					if(mVerySatisfied_Radio.isChecked()){
						contentment=mVerySatisfied_Radio.getTag().toString().toString();
						contentmentBoolean=true;
					}else if(mSatisfied_Radio.isChecked()){
						contentment=mSatisfied_Radio.getTag().toString();
						contentmentBoolean=true;
					}else if(mJust_Radio.isChecked()){
						contentment=mJust_Radio.getTag().toString();
						contentmentBoolean=true;
					}else if(mNoSatisfied_Radio.isChecked()){
						contentment=mNoSatisfied_Radio.getTag().toString();
						contentmentBoolean=true;
					}else if(mVeryNoSatisfied_Radio.isChecked()){
						contentment=mVeryNoSatisfied_Radio.getTag().toString();
						contentmentBoolean=true;
					}
					// With no speed choice, an alert is shown and the method returns before any
					// request is sent.
					if(contentmentBoolean){
						if(mEfficiencyFast_Radio.isChecked()||mEfficiencyJust_Radio.isChecked()||mEfficiencyNoFast_Radio.isChecked()){
							if(mEfficiencyFast_Radio.isChecked()){
								dispose_rate=mEfficiencyFast_Radio.getTag().toString();
								disposerateBoolean=true;
							}else if(mEfficiencyJust_Radio.isChecked()){
								dispose_rate=mEfficiencyJust_Radio.getTag().toString();
								disposerateBoolean=true;
							}else if(mEfficiencyNoFast_Radio.isChecked()){
								dispose_rate=mEfficiencyNoFast_Radio.getTag().toString();
								disposerateBoolean=true;
						}
					}else{
			         //如果处理速度没有选中
							TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_serveevaluation_disposerate_Dialog);
							return;
					}	
				}
				// A NetWork bound to this activity sends the request, and its result comes back
				// through response with connect id ROADSUCCORSATISFACTIONINFO.
				if(disposerateBoolean){
		            NetWork netWork = new NetWork(ServeEvaluation.this);
		            netWork.roadSuccorSatisfactionInfo(mSalvation_id, contentment, dispose_rate, remark);
				}
				}else{
		         //如果满意度没有选中
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_serveevaluation_contentment_Dialog);
				}
			}
		};
		
		/**
		 * Created on the activity's thread, so handleMessage runs there and may touch views;
		 * response only posts to it.
		 */
		Handler mResponseHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		 switch (msg.what) {
        		 case NetWork.ROADSUCCORSATISFACTIONINFO:
        			 returnroadSuccorSatisfactionInfo(msg.obj);
        			 break;
        			 default:
        				 break;
        		 }
        	}
        };
        
        
     /* (non-Javadoc)
      * @see com.pingan.paframe.util.http.HttpDataHandler#response(int, java.lang.Object, int, int)
      */
     @Override
     public void response(int status, Object data,int urlHashCode,int connectId) {
    
    	 // Other connect ids are ignored. Status and urlHashCode are not inspected; data is passed
    	 // on as-is.
    	 if (connectId == NetWork.ROADSUCCORSATISFACTIONINFO) {
        	 
    			// obtainMessage returns a Message already targeted at mResponseHandler, so
    			// sendToTarget needs no further setup.
    			Message msg =mResponseHandler.obtainMessage();
        		msg.what = NetWork.ROADSUCCORSATISFACTIONINFO;
        		msg.obj = data;
        		msg.sendToTarget();
    	 }
    	 
     }
     
     private void returnroadSuccorSatisfactionInfo(Object data){
    	 // data is treated as the parsed packet map, where "/packet/code" equal to "00" means
    	 // success.
    	 PAHashMap<String, Object> paMap= (PAHashMap<String, Object>)data;
    	 if(paMap.getStringBykey("/packet/code").equals("00")){
    		 Intent intent = new Intent(mContext, WXEntryActivity.class);
	            startActivity(intent);
    	 }else{
    		// On failure, the server-supplied error text becomes the alert message.
    		String error= paMap.getStringBykey("/packet/error");
    		TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
    	 }
     }
     
     /**
      * Holds an earlier evaluation parsed from the comment_info map; numeric fields keep -1 when
      * their text is not a number.
      */
     public class CommentInfo {

 		public CommentInfo(HashMap<String, Object> item) {
 			try {
 				// For example, "2" gives 2, while "" or "abc" throws NumberFormatException and
 				// leaves -1.
 				contentment = Integer.valueOf(item.get("contentment")
 						.toString());
 			} catch (NumberFormatException e) {
 				contentment = -1;
 			}

 			try {
 				dispose_rate = Integer.valueOf(item.get("dispose_rate")
 						.toString());
 			} catch (NumberFormatException e) {
 				dispose_rate = -1;
 			}
 			remark = item.get("remark").toString();
 			is_contentment = item.get("is_contentment").toString();
 		}

 		public int contentment = -1;
 		public int dispose_rate = -1;
 		public String remark; //建议
 		public String is_contentment; //是否评价
 	}

}
