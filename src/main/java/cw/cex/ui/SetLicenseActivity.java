/*
 * Lets the user enter a licence plate, sends it to the server as a one-entry parameter set, and
 * reports the result. The commit click checks the input, shows a waiting popup with a timeout, and
 * sends the request from a new thread. The server reply arrives through onReceivedSetParameter,
 * which picks a message into hintContent and hands it to showHintContent on the main-thread
 * handler. On success the plate is stored in the current device's preferences and the screen
 * closes; otherwise a dismissible popup shows the reason. Back, home and the back key are all
 * disabled, so success is the only way this code closes the screen.
 */
package cw.cex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cwits.cex.module.R;

import cw.cex.data.ISetParameterReceiver;
import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.KeyValuePair;
import cw.cex.logical.TransferableData;
import cw.cex.ui.util.WaitingPop;

import java.io.UnsupportedEncodingException;

public class SetLicenseActivity extends Activity implements ISetParameterReceiver{

	private EditText license_et;
	
	private Button commit_btn;
	
	/**
	 * Last submitted text, read again when a successful reply arrives so it can be stored in
	 * preferences.
	 */
	private String license;
	
	private Handler handler;
	
	private ImageButton btnBack;
	
	private ImageButton btnHome;
	
	/**
	 * Message for the latest reply. It is reset to empty after each display, so in the case 1/2
	 * branch an empty value means no matching detail entry was found.
	 */
	private String hintContent = "";
	
	private WaitingPop mpNetCongestion;
	
	private WaitingPop mDialog;
	
	private ImageView divide_line;
	
	/**
	 * Single-slot array reused by every request; each commit overwrites slot 0.
	 */
	private KeyValuePair[] kvps;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_license);
		
		((TextView)findViewById(R.id.TextTitle)).setText(getResources().getString(R.string.set_license));
		
		 btnBack = (ImageButton) findViewById(R.id.btnBack);
		 
		 // The back button stays in the layout though hidden, because both popups are anchored to
		 // it.
		 btnBack.setVisibility(View.GONE);
		 
		 divide_line = (ImageView) findViewById(R.id.divide_line);
		 
		 divide_line.setVisibility(View.GONE);
		// Created on the main thread, so runnables posted here run on the UI thread even when
		// replies arrive on other threads.
		handler = new Handler(); 
		license_et = (EditText) findViewById(R.id.license_et);
		 btnHome = (ImageButton) findViewById(R.id.btnHome);
		 
		 btnHome.setVisibility(View.GONE);
		 
		 kvps = new KeyValuePair[1];
		 
		commit_btn = (Button) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				license =  license_et.getText().toString();
			
				// Empty input only shows a notice; no request or popup is started.
				if(TextUtils.isEmpty(license))
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO, getString(R.string.plate_number_null), NotifyManager.SHOWTIME_SHORT);
				else{
					showdialog();
					
					kvps[0] = new KeyValuePair();
					kvps[0].setKey((short) -24574);
					
					try {
						
						// The value sent is the platform-default bytes of the input decoded as
						// UTF-8.
						kvps[0].setValue(new String(license.getBytes(),"UTF-8"));
     					
						// The request runs off the UI thread; this activity is passed as receiver,
						// so the reply comes back through onReceivedSetParameter.
						new Thread(new Runnable() {
							
							@Override
							public void run() {

								CEXContext.getConnectionDirector().requestServerSetParameter(SetLicenseActivity.this, kvps);
							}
						}).start();
					} catch (UnsupportedEncodingException e) {
						
						e.printStackTrace();
					}
				}
			}
		});
		
	
	}

	@Override
	protected void onDestroy() {
		// Dropping pending timeout and result runnables keeps them from touching popups or calling
		// finish after destruction.
		handler.removeCallbacksAndMessages(null);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		if (mpNetCongestion != null && mpNetCongestion.isShowing()) {
			mpNetCongestion.cancel();
		}
		super.onDestroy();
	}

	
	
private void showdialog(){
		
		if(mDialog!=null)
			mDialog.cancel();
		
		mDialog = new WaitingPop(SetLicenseActivity.this);
		mDialog.showProgressBar();
		mDialog.hiddenBtnCancel();
		mDialog.showAsDropDown(findViewById(R.id.btnBack));
		// Captured so a timeout only cancels the popup it was scheduled for; if a later commit
		// replaced mDialog, the older timeout does nothing after its 25 * 1000 = 25000 ms.
		final WaitingPop dialog = mDialog;
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog == dialog && mDialog.isShowing()) {
					mDialog.cancel();
					Toast.makeText(SetLicenseActivity.this, getResources().getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
				}
			}
		}, 25* 1000);
		
	}

@Override
public void onReceivedSetParameter(TransferableData data) {
	
	// A null reply is treated as a failure.
	if(data==null){
		hintContent = getString(R.string.set_fail);
		showHintContent();
	}
	else{
	int result = data.getFixedKVPs()[0].getValue(1);
	
	    // Result 0 means success, 1 or 2 send the code looking for a detail entry, and any other
	    // value is a failure.
	    switch (result) {
	    
		case 0: 	// 0 设置成功
			hintContent = getString(R.string.set_success);
			
			 KeyValuePair kvp = new KeyValuePair();
			 kvp.setKey(IPreference.KEY_LICENCE_PLATE_NUM);
			
				try {
					kvp.setValue(new String(license.getBytes(),"UTF-8"));
					CEXContext.getPreference(CEXContext.getCurrentCexNumber()).setPreference(kvp);
				} catch (UnsupportedEncodingException e1) {
					
					e1.printStackTrace();
				}
			break;

		case 1:	// 1 该车牌已被使用
		case 2: { // 2 保存下来的车牌号码错误
			// Scans the variable entries for the one whose key is 1: its value 1 gives
			// license_already_used, 2 gives license_save_error, anything else gives set_fail.
			KeyValuePair[] KVP = data.getVariableKVPs();
			if (KVP != null) {
				for (int i = 0; i < KVP.length; i++) {
					if (1 == KVP[i].getKey((short) 1)) {
						int resultCode = KVP[i].getValue(0);

						if (resultCode == 1) {
							hintContent = getString(R.string.license_already_used);
						} else if (resultCode == 2) {
							hintContent = getString(R.string.license_save_error);
						}else{
							hintContent = getString(R.string.set_fail);
							
						}
					}
				}
			}
			
			if(TextUtils.isEmpty(hintContent))
				hintContent = getString(R.string.set_fail);
				
	        }
			break;
			
		default:
			hintContent = getString(R.string.set_fail);
		break;
		}
		showHintContent();
	    }
	}

private void showHintContent(){
		
		// Posting moves the UI work onto the main thread, since the reply may arrive on a worker
		// thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.cancel();
					}
				
					// Success is detected by comparing the message text with the set_success
					// string.
					if(getString(R.string.set_success).equals(hintContent)){	
						finish();
						CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_LICENCE_PLATE_NUM).setValue(license);
					}
					else
						netCongestion(hintContent);
					
					hintContent = "";
				}	
		});
}

/**
 * Empty body swallows the back key so the screen stays while a request may be pending.
 */
@Override
public void onBackPressed() {}

private void netCongestion(String txt){
	if (mpNetCongestion != null && mpNetCongestion.isShowing())
		mpNetCongestion.cancel();
	
	mpNetCongestion = new WaitingPop(SetLicenseActivity.this);
    mpNetCongestion.hiddenProgressBar();
    mpNetCongestion.hiddenProgressBarHorizontal();
    // The confirm button only dismisses the popup, so the user can edit the plate and commit
    // again.
    mpNetCongestion.setButton(getString(R.string.net_sure), new OnClickListener() {
    	            @Override
    	            public void onClick(View v) {
    	            	mpNetCongestion.cancel();
    	            }
    	        });
			mpNetCongestion.setTitle(txt);
			mpNetCongestion.showAsDropDown(findViewById(R.id.btnBack));
}

}
