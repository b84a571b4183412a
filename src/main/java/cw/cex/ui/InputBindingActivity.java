/*
 * Collects two device identifiers, pn and sn, and asks the connection director to register the
 * user with them, receiving the outcome through the register-listener callback. A click with both
 * fields filled shows a waiting popup that times out after 25 seconds; the result callback closes
 * it and maps the code to a message. Code 0 opens BindingPhoneActivity with the returned device
 * number and finishes this screen. Other codes show the message in a popup with a confirm button.
 * Each resume sets the director's start type to 1 and starts it.
 */
package cw.cex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cwits.cex.module.R;

import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IUserRegisterListener;
import cw.cex.ui.util.WaitingPop;

public class InputBindingActivity extends Activity implements IUserRegisterListener{
	private Button binding_btn;
	private EditText pn_et;
	private EditText sn_et;
	private ImageButton btnBack;
	private ImageButton btnHome;
	private WaitingPop mDialog;
	private WaitingPop mpNetCongestion;

	private String pn;
	private String sn;
	/**
	 * Message chosen from the result code and read by the posted runnable; reset to empty after
	 * each showing.
	 */
	private String hintContent = "";
	/**
	 * Device number returned on success, passed to the next screen.
	 */
	private String mUserName = "";
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_binding);
		((TextView)findViewById(R.id.TextTitle)).setText(getResources().getString(R.string.input_device_no));
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setVisibility(View.GONE);
		pn_et = (EditText) findViewById(R.id.pn_no_et);
		sn_et = (EditText) findViewById(R.id.sn_no_et);
		binding_btn = (Button) findViewById(R.id.binding_btn);
		binding_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pn = pn_et.getText().toString();
				sn = sn_et.getText().toString();
				// Both fields must be non-empty; isEmpty checks only null or zero length, so a
				// field of spaces counts as filled. Otherwise a short notice is shown and no
				// request is sent.
				if (!TextUtils.isEmpty(pn)&&!TextUtils.isEmpty(sn)) {
					// The popup is shown before the request, so a quick callback finds it showing
					// and can cancel it.
					showdialog();
					CEXContext.getConnectionDirector().requestUserRegister(InputBindingActivity.this, pn, sn);
				}else {
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO, getString(R.string.pn_or_sn_null), NotifyManager.SHOWTIME_SHORT);
				}
			}
		});
		// Created in onCreate on the UI thread, so runnables posted here, the timeout and the
		// result display, run on that thread.
		handler = new Handler();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending timeout or result runnable so none runs after the activity is gone,
		// then closes both popups.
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
		// Any earlier waiting popup is closed before a new one replaces it.
		if (mDialog != null) {
			mDialog.cancel();
		}
		mDialog = new WaitingPop(InputBindingActivity.this);
		mDialog.showProgressBar();
		mDialog.hiddenBtnCancel();
		mDialog.showAsDropDown(findViewById(R.id.btnBack));
		// The timeout acts only on the popup it was created for. For example, with a click at 0 s
		// and another at 10 s, the first runnable at 25 s sees a different mDialog and does
		// nothing; the second checks at 35 s.
		final WaitingPop shownDialog = mDialog;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog == shownDialog && mDialog.isShowing()) {
					mDialog.cancel();
					Toast.makeText(InputBindingActivity.this, getResources().getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
				}
			}
		}, 25000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the director is started with start type 1
		// before a request can be made.
		CEXContext.getConnectionDirector().setStartType(1);
		CEXContext.getConnectionDirector().start();
	}
	@Override
	public void onReceivedRegisterResult(int code, String cexNumber,String key) {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.cancel();
		}
		// Code 0 is success and records the device number; 1 means already registered, 2 means the
		// device id was not found, and 3, 4 and any other value give the generic failure text.
		switch (code) {
			case 0:
				hintContent = getString(R.string.register_sucess);
				mUserName = cexNumber;
				break;
			case 1:
				hintContent = getString(R.string.device_already_register);
				break;
			case 2:
				hintContent = getString(R.string.nofound_device_ID);
				break;
			case 3:
				hintContent = getString(R.string.register_false);
				break;
			case 4:
				hintContent = getString(R.string.register_false);
				break;
			default:
				hintContent = getString(R.string.register_false);
				break;
		}
		showHintContent();
	}
	private void showHintContent(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.cancel();
				}
				// Success is recognized by the message text rather than the code; only code 0 sets
				// this string.
				if (getString(R.string.register_sucess).equals(hintContent) ) {
					Intent intent = new Intent(InputBindingActivity.this, BindingPhoneActivity.class);
					intent.putExtra(CaptureActivity.CEXNUNBER, mUserName);
					startActivity(intent);
					finish();
				}else{
					netCongestion(hintContent);
				}
				// Cleared so a later result starts from an empty message.
				hintContent = "";
			}
		});
	}
	private void netCongestion(String content){
		// A message popup still showing is closed and replaced; the new one has no progress bars,
		// and its button only closes it.
		if (null != mpNetCongestion && mpNetCongestion.isShowing()) {
			mpNetCongestion.cancel();
		}
		mpNetCongestion = new WaitingPop(InputBindingActivity.this);
		mpNetCongestion.hiddenProgressBar();
		mpNetCongestion.hiddenProgressBarHorizontal();
		mpNetCongestion.setButton(getString(R.string.net_sure),new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mpNetCongestion.cancel();
			}
		});
		mpNetCongestion.setTitle(content);
		mpNetCongestion.showAsDropDown(findViewById(R.id.btnBack));
	}
}
