/*
 * Shows, and lets the user change, the account stored under IPreference.KEY_WLT_ACCOUNT for the
 * current CEX number. onStart first reads the locally stored value and asks the server only when
 * that value is empty; the reply arrives in OnReceivedPreference. Saving sends one key/value pair
 * on a background thread, and the reply arrives in onReceivedSetParameter. That method picks a
 * message, and showHintContent applies it through the handler. Each request is covered by the
 * waiting popup from showdialog, whose 25-second check switches to the error layout with its
 * reload button.
 */
package cw.cex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cwits.cex.module.R;

import cw.cex.data.IPreferenceReceiver;
import cw.cex.data.IProtocolHelper;
import cw.cex.data.ISetParameterReceiver;
import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.KeyValuePair;
import cw.cex.logical.TransferableData;
import cw.cex.ui.util.WaitingPop;

import java.io.UnsupportedEncodingException;

/**
 * 关联，修改旺乐通账号
 */
public class RelateWLTActivity extends Activity implements IPreferenceReceiver ,ISetParameterReceiver{
	
	private ImageButton btnBack;
	private EditText wltEt;
	private String wlt;
	/**
	 * mDialog is the waiting popup for the request in progress, and mpNetCongestion is the
	 * one-button popup that shows a result message; each is replaced rather than reused.
	 */
	private WaitingPop mDialog,mpNetCongestion;
	private Button reLaodBtn;
	private Handler handler;
	private InputMethodManager inputManager;
	private Button updateBtn;	//修改按钮
	private TextView hintText;
	private ImageButton saveBtn;
	private TextView rightTv;
	/**
	 * A one-element array that the save click refills with the entered account each time and
	 * passes to requestServerSetParameter.
	 */
	private KeyValuePair[] kvps;
	/**
	 * alreadyLoad becomes true once a locally stored account has been shown, or after any window
	 * focus change, so the waiting popup from onWindowFocusChanged appears at most once per load.
	 */
	private boolean alreadyLoad  = false;
	private View contentLayout,errorLayout;
	/**
	 * Set by onReceivedSetParameter, then read and reset to "" by showHintContent.
	 */
	private String hintContent = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relate_wlt);
		
		// Created in onCreate, so the Handler is bound to the main looper; it carries the timeout
		// checks and the result handling.
		handler = new Handler();
		
		TextView title = (TextView) findViewById(R.id.TextTitle);
		title.setText(getResources().getString(R.string.app_name));
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reLaodBtn = (Button)findViewById(R.id.reload_btn);
		reLaodBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides both layouts so that only the waiting popup is visible until
				// OnReceivedPreference or the timeout shows one of them again.
				alreadyLoad  = false;
				errorLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				showdialog();
				requestPreference();
			}
		});
		wltEt = (EditText)findViewById(R.id.wlt_et);
		updateBtn = (Button)findViewById(R.id.update_btn);
		updateBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is disabled whenever an account is on screen, so the edit button has
				// to enable and focus it before the keyboard can be shown.
				wltEt.setEnabled(true);
				wltEt.requestFocus();
				wltEt.setFocusableInTouchMode(true);
				// The InputMethodManager is looked up on the first click only, then cached in the
				// field.
				if(inputManager == null){
					inputManager = (InputMethodManager) wltEt.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
				}
				inputManager.showSoftInput(wltEt, 0);
				wltEt.setSelection(wltEt.getText().length());
			}
		});
		
		saveBtn = (ImageButton)findViewById(R.id.btnHome);
		saveBtn.setVisibility(View.GONE);
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText(getString(R.string.save));
		rightTv.setVisibility(View.VISIBLE);
		
		kvps = new KeyValuePair[1];
		
		rightTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wlt = wltEt.getText().toString();
				// Empty input only produces a notice; no dialog is shown and nothing is sent.
				if (TextUtils.isEmpty(wlt)) {
					CEXContext.getNotifyManager().showNotifyMessage(
							NotifyManager.TYPE_INFO,
							getString(R.string.content_null),
							NotifyManager.SHOWTIME_SHORT);
				}else{
					showdialog();
					
					kvps[0] = new KeyValuePair();
					kvps[0].setKey((short)-24380);
					try {
						kvps[0].setValue(new String(wlt.getBytes(),"UTF-8"));
						// The request runs on a new thread so the click returns at once. The
						// activity is passed as the receiver, so the reply arrives in
						// onReceivedSetParameter.
						new Thread(new Runnable(){
							@Override
							public void run() {
								CEXContext.getConnectionDirector().requestServerSetParameter(RelateWLTActivity.this, kvps);
							}
						}).start();
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		});
		
		contentLayout = findViewById(R.id.contentLayout);
		errorLayout = findViewById(R.id.errorLayout);
		hintText = (TextView)findViewById(R.id.hintText);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		if (mpNetCongestion != null && mpNetCongestion.isShowing()) {
			mpNetCongestion.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A non-empty local value is shown at once and read-only, with no server round trip.
		wlt = CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_WLT_ACCOUNT).getValue();
		if (TextUtils.isEmpty(wlt)) {
			// alreadyLoad is still false here, so the first focus gain that follows shows the
			// waiting popup for this request.
			requestPreference();
		}else{
			alreadyLoad  = true;
			errorLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			wltEt.setText(wlt);
			wltEt.setEnabled(false);
			updateBtn.setVisibility(View.VISIBLE);
			hintText.setText(getString(R.string.your_wlt));
		}
	}
	
	private void requestPreference(){
		// The connection director is cast to IProtocolHelper for the request, and the reply comes
		// back in OnReceivedPreference.
		IProtocolHelper mpro = (IProtocolHelper) CEXContext.getConnectionDirector();
		mpro.requestServerPreference(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!alreadyLoad && hasFocus){
			showdialog();
		}
		alreadyLoad  = true;
	}
	
	private void showdialog(){
		// Cancelling the previous popup makes it stale, so its pending timeout check sees dialog
		// != mDialog and does nothing.
		if(mDialog != null){
			mDialog.cancel();
		}
		mDialog = new WaitingPop(this);
		mDialog.showProgressBar();
		mDialog.hiddenBtnCancel();
		mDialog.showAsDropDown(findViewById(R.id.btnBack));
		// Timeout of 25*1000 = 25,000 ms. Every call posts its own check, and each check only acts
		// while its own dialog is still the current one. If that dialog is still open, the request
		// counts as timed out and the error layout with the reload button is shown.
		final WaitingPop dialog = mDialog;
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (dialog == mDialog && dialog.isShowing()) {
					mDialog.cancel();
					Toast.makeText(RelateWLTActivity.this, getResources().getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();		
					errorLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				}
			}
		}, 25*1000);
	}

	
	
	@Override
	public void onReceivedSetParameter(TransferableData data) {
		// A null reply is treated as a failed save.
		if(data == null){
			hintContent = getString(R.string.set_fail);
			showHintContent();
		}else{
			int result = data.getFixedKVPs()[0].getValue(1);
			System.out.println("---------------result  "+result);
			switch (result) { 
			// On success the entered value is also stored locally, so onStart shows it without
			// asking the server next time.
			case 0:
				hintContent = getString(R.string.set_success);
				KeyValuePair kvp = new KeyValuePair();
				kvp.setKey(IPreference.KEY_WLT_ACCOUNT);
				try {
					kvp.setValue(new String(wlt.getBytes(),"UTF-8"));
					CEXContext.getPreference(CEXContext.getCurrentCexNumber()).setPreference(kvp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			// For results 1 and 2, each variable pair whose key is 1 overrides the message: a
			// value of 3 gives wlt_save_error and any other value gives set_fail. The last
			// matching pair wins, so pairs with values 3 and then 5 end as set_fail.
			case 1:// 失败
			case 2:
				hintContent = getString(R.string.set_fail);
				KeyValuePair[] KVP = data.getVariableKVPs();
				if (KVP != null ) {
					for (int i = 0; i < KVP.length; i++) {
						// 错误
						if ((short) 1 == KVP[i].getKey((short) 1)){
							if(KVP[i].getValue(0) == 3){
								hintContent = getString(R.string.wlt_save_error);
							}else{
								hintContent = getString(R.string.set_fail);
							}
						}
					}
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
		// The handler runs this on the main thread. Success is recognised by comparing hintContent
		// with the set_success text, so any other message goes to the popup.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.cancel();
				}
				if(getString(R.string.set_success).equals(hintContent)){
					wltEt.setEnabled(false);
					updateBtn.setVisibility(View.VISIBLE);
					hintText.setText(getString(R.string.your_wlt));
					Toast.makeText(RelateWLTActivity.this, getString(R.string.set_success), Toast.LENGTH_SHORT)
					.show();
				}else{
					netCongestion(hintContent);
				}
				hintContent = "";
			}
		});
	}
	
	/**
	 * 弹窗显示提示信息。
	 */
	private void netCongestion(String text) {
		// Any message popup still open is closed first, so at most one of them is shown at a time.
		if (mpNetCongestion != null && mpNetCongestion.isShowing())
			mpNetCongestion.cancel();
		mpNetCongestion = new WaitingPop(this);
		mpNetCongestion.hiddenProgressBar();
		mpNetCongestion.hiddenProgressBarHorizontal();
		mpNetCongestion.setButton(getString(R.string.net_sure),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mpNetCongestion.cancel();
					}
				});
		mpNetCongestion.setTitle(text);
		mpNetCongestion.showAsDropDown(findViewById(R.id.btnBack));
	}

	@Override
	public void OnReceivedPreference(KeyValuePair[] prefercences) {
		// Cancelling here also disarms the pending timeout check, because that check acts only
		// while its popup is showing.
		if(mDialog != null && mDialog.isShowing()){
			mDialog.cancel();
		}
		
		errorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		int length = prefercences.length;
		wlt = CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_WLT_ACCOUNT).getValue();
		// Null entries are skipped, and the search stops at the first WLT key. If no entry
		// matches, wlt keeps the locally stored value.
		for (int i = 0; i < length; i++) {
			if(prefercences[i] != null){
				if(IPreference.KEY_WLT_ACCOUNT.equals(prefercences[i].getKey(""))){
					wlt = prefercences[i].getValue();
					// The server's value is written back to the local preference, so the next
					// onStart finds it without a request.
					CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference(IPreference.KEY_WLT_ACCOUNT).setValue(wlt);
					break;
				}	
		
			}
		}
		System.out.println("--------------------wlt  "+wlt);
		if (!TextUtils.isEmpty(wlt)) {
			wltEt.setText(wlt);
			wltEt.setEnabled(false);
			updateBtn.setVisibility(View.VISIBLE);
			hintText.setText(getString(R.string.your_wlt));
		} else {
			updateBtn.setVisibility(View.GONE);
			hintText.setText(getString(R.string.please_input_wlt));
		}
	}

}
