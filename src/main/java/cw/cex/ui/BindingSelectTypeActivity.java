/*
 * Lets the user choose how to register a device. The input button opens InputBindingActivity and
 * closes this screen. The erweima button starts CaptureActivity with request code 30, and its
 * returned "planarcode" string is split by analyticalData into two identifiers. These are sent as
 * a user-register request under a waiting popup with a 25-second timeout. onReceivedRegisterResult
 * maps the reply code to a message, and showHintContent either forwards the returned CEX number to
 * BindingPhoneActivity or shows the message in a popup.
 */
package cw.cex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IUserRegisterListener;
import cw.cex.ui.util.WaitingPop;

import java.util.ArrayList;
import java.util.List;

public class BindingSelectTypeActivity extends Activity implements OnClickListener,IUserRegisterListener{
	
	private ImageButton btnBack,btnHome;
	private Button inputBtn;
	private Button mPlanarCode;
	private WaitingPop mDialog;
	private Handler handler;
	/**
	 * Starts null and is set by onReceivedRegisterResult; showHintContent detects success by
	 * comparing it with the register-success text.
	 */
	private String hintContent;
	private WaitingPop mpNetCongestion;
	/**
	 * CEX number from a success reply, forwarded to BindingPhoneActivity under
	 * CaptureActivity.CEXNUNBER.
	 */
	private String mUserName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_select);
		
		((TextView) findViewById(R.id.TextTitle)).setText(getResources().getString(R.string.app_name));
		init();
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		btnHome=(ImageButton)findViewById(R.id.btnHome);
		btnHome.setVisibility(View.GONE);
		
		handler = new Handler();
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		if (mpNetCongestion != null && mpNetCongestion.isShowing()) {
			mpNetCongestion.cancel();
		}
		super.onDestroy();
	}
	
	private void init() {
		mPlanarCode = (Button) findViewById(R.id.erweima);
		mPlanarCode.setOnClickListener(this);
		inputBtn=(Button)findViewById(R.id.input_btn);
		inputBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.erweima) {
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			// 30 is the request code that onActivityResult checks; results for any other code are
			// ignored there.
			startActivityForResult(intent, 30);
		}else if (id == R.id.input_btn) {
			Intent intent = new Intent();
			intent.setClass(this, InputBindingActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( 30== requestCode) {
			if(data==null)
				return;
			String planarCode = data.getStringExtra("planarcode");
			if(planarCode==null || planarCode.length()==0)
				return;
			String[]  result=analyticalData(planarCode);
			// A request is sent only when both slots are filled: sum[0] from an IMEI: or PN:
			// segment and sum[1] from an ICCID: or SN: segment. For "[IMEI:123456][ICCID:7890]"
			// these are "123456" and "7890". A code with only the IMEI segment takes the else
			// branch, which shows the raw code under the two reminder lines.
			if (null!=result && null!=result[0] && null!=result[1]) {
				showdialog();
				CEXContext.getConnectionDirector().setStartType(1);
				CEXContext.getConnectionDirector().start();
				// The director is restarted with start type 1 before the request, as
				// BindingPhoneActivity also does.
				CEXContext.getConnectionDirector().requestUserRegister(this, result[0], result[1]);
	        }else{
	        	netCongestion(getString(R.string.register_nofound_remind)+"\n"+getString(R.string.register_nofound_remind_1)+"\n"+planarCode);
	        }
		}
	}
	
    //解释二维码字符串
    private String[] analyticalData(String data) {
    	// Slot 0 holds the IMEI or PN value and slot 1 the ICCID or SN value; for non-null input
    	// the array is always returned, with unfilled slots left null.
    	String[] sum = new String[2];
    	if(null==data)
    		return null;
    	int index = 0,lastfullStart = 0,lastfullEnd = 0;
    	List<String> lsarray = new ArrayList<String>();
    	// Each pass finds the next '[' and then the next ']' after it, keeps the text between
    	// them, and resumes from that ']'; an unmatched '[' or ']' ends the scan, so "[a][b"
    	// yields only "a".
    	while(index<data.length())
    	{
    		lastfullStart = data.indexOf('[', index);
    		if(-1==lastfullStart)
    			break;
    		index = lastfullStart;
    		lastfullEnd = data.indexOf(']',index);
    		if(-1==lastfullEnd)
    			break;
    		index = lastfullEnd;
    		lsarray.add(data.substring(lastfullStart+1,lastfullEnd));
    	}
    	
    	if(lsarray != null)
    	{
    		for(int i=0;i<lsarray.size();i++)
		    {
		    	// Skips rather than breaks: in "[ab][IMEI:123456]" the "ab" segment is ignored because
		    	// it is shorter than 6.
		    	if(lsarray.get(i).length()<6 || lsarray.get(i).length()>100) continue;
		    	int s1 = lsarray.get(i).indexOf("IMEI:", 0);
		    	int s2 = lsarray.get(i).indexOf("ICCID:", 0);
		    	int s3 = lsarray.get(i).indexOf("PN:", 0);
		    	int s4 = lsarray.get(i).indexOf("SN:", 0);
		    	// Tags are searched anywhere in the segment and tested in the order IMEI:, ICCID:,
		    	// PN:, SN:, so a segment holding both IMEI: and SN: counts as IMEI. The value runs
		    	// from just after the tag to the segment's end, and a later segment for the same
		    	// slot overwrites an earlier one.
		    	if(-1 != s1)
		    	{
		    		sum[0] = lsarray.get(i).substring(s1+5, lsarray.get(i).length());
		    	}else if(-1 != s2)
		    	{
		    		sum[1] = lsarray.get(i).substring(s2+6, lsarray.get(i).length());
		    	}else if(-1 != s3)
		    	{
		    		sum[0] = lsarray.get(i).substring(s3+3, lsarray.get(i).length());
		    	}else if(-1 != s4)
		    	{
		    		sum[1] = lsarray.get(i).substring(s4+3, lsarray.get(i).length());
		    	}
		    }
    	}
    	return sum;
    }
    
    @Override
	public void onReceivedRegisterResult(int code, String cexNumber,
			String securityKey) {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.cancel();
		}
		// Code 0 keeps the returned CEX number for the next screen; 1 and 2 get their own
		// messages; 3, 4 and any other code share the generic failure text.
		switch (code) {
		case 0:
			mUserName=cexNumber;
			hintContent=getString(R.string.register_sucess);
			break;
		case 1:
			hintContent=getString(R.string.device_already_register);
			break;
		case 2:
			hintContent=getString(R.string.nofound_device_ID);
			break;
		case 3:
		case 4:
		default:
			hintContent=getString(R.string.register_false);
			break;
		}
		showHintContent();
	}
    
    private void showHintContent() {
		// Runs on the main thread through the handler; on the success text it opens
		// BindingPhoneActivity with mUserName and closes this screen, and otherwise it shows the
		// message in the popup.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != mDialog && mDialog.isShowing())
					mDialog.cancel();
				if(getString(R.string.register_sucess).equals(hintContent)){
					Intent intent = new Intent(BindingSelectTypeActivity.this,BindingPhoneActivity.class);
					intent.putExtra(CaptureActivity.CEXNUNBER,mUserName);
					startActivity(intent);
					finish();
				}else{
					netCongestion(hintContent);
				}
				hintContent = "";
			}
		});
	}
    
    //网络拥堵
  	private void netCongestion(String content) {
  		// A visible earlier message popup is closed before the new one is anchored under the back
  		// button, so only one shows at a time.
  		if (mpNetCongestion != null && mpNetCongestion.isShowing()) {
  			mpNetCongestion.cancel();
  		}
  		mpNetCongestion = new WaitingPop(this);
  		mpNetCongestion.hiddenProgressBar();
  		mpNetCongestion.hiddenProgressBarHorizontal();
		mpNetCongestion.setButton(getString(R.string.net_sure), new OnClickListener() {
				public void onClick(View v) {
					mpNetCongestion.cancel();
				}
		});
		mpNetCongestion.setTitle(content);
		mpNetCongestion.showAsDropDown(findViewById(R.id.btnBack));
  	}

    private void showdialog(){
		if (mDialog != null) {
			mDialog.cancel();
		}
		mDialog = new WaitingPop(this);
		mDialog.showProgressBar();
		mDialog.hiddenBtnCancel();
		mDialog.showAsDropDown(findViewById(R.id.btnBack));
		final WaitingPop dialog = mDialog;
		// The 25-second runnable acts only if this popup is still the current one and still
		// showing, so an older timer or an already answered request leaves the screen alone.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDialog == dialog && mDialog.isShowing()) {
					mDialog.cancel();
					Toast.makeText(BindingSelectTypeActivity.this, getResources().getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
				}
			}
		}, 25 * 1000);
	}
    
}
