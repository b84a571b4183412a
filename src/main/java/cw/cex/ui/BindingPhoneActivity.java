/*
 * Binds a phone number to a CEX number in two round trips through the connection director. The
 * verify button asks for an SMS code for the entered number and starts a 60-second countdown that
 * locks that button. The binding button is enabled only after a successful SMS reply, and it sends
 * the typed code back for checking. Both replies arrive through the receiver callbacks, which
 * store a message in hintContent and call showHintContent. That method closes the waiting popup,
 * then either opens SetLoginPasswdActivity when the message is the verify-success text or shows
 * the message in a popup.
 */
package cw.cex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cwits.cex.module.R;

import cw.cex.data.IGetSMSCodeReceiver;
import cw.cex.data.IProtocolHelper;
import cw.cex.data.IVerifyMSCodeReceiver;
import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.KeyValuePair;
import cw.cex.logical.TransferableData;
import cw.cex.ui.util.WaitingPop;

public class BindingPhoneActivity extends Activity implements IGetSMSCodeReceiver,IVerifyMSCodeReceiver{

	private ImageButton btnBack,btnHome;
	private TimeCount time;
	private Button binding_btn,verify_btn;
	private EditText phone_no_et,verify_code_et;
	/**
	 * phone_no is captured only when the verify button is pressed, so the verification request
	 * reuses the number that received the SMS code even if the field is edited afterwards;
	 * cexNumber is set from the intent in onCreate and overwritten by a successful verification
	 * reply.
	 */
	private String phone_no,verify_code,cexNumber="";
	private Handler handler;
	private WaitingPop mDialog;
	/**
	 * Message chosen by a callback for showHintContent; its exact text also decides whether to
	 * navigate on, and it is reset to empty after each display.
	 */
	private String hintContent="";
	/**
	 * Filled only from a successful verification reply and forwarded to SetLoginPasswdActivity as
	 * the "password" extra; it stays empty otherwise.
	 */
	private String password ="";
	private boolean isForgetPasswd=false;
	private WaitingPop mpNetCongestion;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_phone);
		// The same flag switches the binding button label to the "next" text below and is passed
		// on to SetLoginPasswdActivity.
		isForgetPasswd=getIntent().getBooleanExtra(getString(R.string.is_forget_password),false);
		((TextView) findViewById(R.id.TextTitle)).setText(getResources().getString(R.string.binding_phone));
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnHome=(ImageButton)findViewById(R.id.btnHome);
		btnHome.setVisibility(View.GONE);
		
		phone_no_et=(EditText)this.findViewById(R.id.phone_no_et);
		verify_code_et=(EditText)this.findViewById(R.id.verify_code_et);
		// 60000 ms in total with 1000 ms ticks gives a one-minute resend lock that counts down in
		// whole seconds.
		time = new TimeCount(60000, 1000);
		
		binding_btn=(Button)this.findViewById(R.id.binding_btn);
		binding_btn.setBackgroundResource(R.drawable.btn_bg_pressed);
		binding_btn.setTextColor(getResources().getColor(R.color.gray));
		// Starts disabled and grey; only a success code in onReceivedSMSCode enables it, so a
		// verification cannot be sent before an SMS code was requested successfully.
		binding_btn.setEnabled(false);
		binding_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				verify_code=verify_code_et.getText().toString();
				if(TextUtils.isEmpty(verify_code)){
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO,getString(R.string.verify_code_null), NotifyManager.SHOWTIME_SHORT);
					return;
				}
				// The popup is shown before the request so that the reply's showHintContent has
				// something to close; if no reply comes within 25 seconds, showdialog's timer
				// closes it with a timeout toast.
				showdialog();
				((IProtocolHelper) CEXContext.getConnectionDirector()).requestVerifySMSCode(verify_code,phone_no,cexNumber,
		    			BindingPhoneActivity.this);
			}
		});
		if(isForgetPasswd){
			binding_btn.setText(getString(R.string.next));
		}
		
		// getStringExtra gives null when the starting intent has no such extra; the value is
		// passed as is to both requests.
		cexNumber=getIntent().getStringExtra(CaptureActivity.CEXNUNBER);
		verify_btn=(Button)this.findViewById(R.id.verify_btn);
		verify_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				phone_no=phone_no_et.getText().toString();
				if(TextUtils.isEmpty(phone_no)){
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO,getString(R.string.phone_no_null), NotifyManager.SHOWTIME_SHORT);
					return;
				}
				verify_btn.setBackgroundResource(R.drawable.btn_bg_pressed);
				binding_btn.setTextColor(getResources().getColor(R.color.gray));
				// The connection director is restarted with start type 1 before each SMS request,
				// as onResume also does.
				CEXContext.getConnectionDirector().setStartType(1);
				CEXContext.getConnectionDirector().start();
				showdialog();
				// The countdown starts at once, before the reply is known; onReceivedSMSCode
				// cancels it on codes 1 and 2 and leaves it running on success.
				time.start();//倒计时
				((IProtocolHelper) CEXContext.getConnectionDirector()).requestGetSMSCode(phone_no, cexNumber,
		    			BindingPhoneActivity.this);
			}
		});
		handler = new Handler();
	}
	
	/**
	 * Replaces any earlier waiting popup and arms a 25-second timeout. The runnable captures this
	 * popup instance, so an older timer that fires after a newer popup was shown sees mDialog !=
	 * dialog and does nothing. It also does nothing if a reply has already closed the popup.
	 */
	private void showdialog(){
		if (mDialog != null) {
			mDialog.cancel();
		}
		mDialog = new WaitingPop(this);
		mDialog.showProgressBar();
		mDialog.hiddenBtnCancel();
		mDialog.showAsDropDown(findViewById(R.id.btnBack));
		final WaitingPop dialog = mDialog;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDialog == dialog && mDialog.isShowing()) {
					mDialog.cancel();
					Toast.makeText(BindingPhoneActivity.this, getResources().getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
				}
			}
		}, 25 * 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the connection director with start type 1 each time the screen comes to the
		// foreground.
		CEXContext.getConnectionDirector().setStartType(1);
		CEXContext.getConnectionDirector().start();
	}
	
	/**
	 * Drives the verify button during the resend lock. Each tick shows the remaining whole
	 * seconds, then the "second" and "send again" strings, and keeps the button disabled and grey.
	 * onFinish restores the normal background, label, white text and enabled state. It reads
	 * outer-class views, so it must only run after onCreate has assigned verify_btn.
	 */
	public class TimeCount extends CountDownTimer {       
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔      
        }    
        @Override      
        public void onFinish() {
        	verify_btn.setBackgroundResource(R.drawable.button_background);
            verify_btn.setText(getString(R.string.verify));    
            verify_btn.setEnabled(true);    
            verify_btn.setTextColor(getResources().getColor(R.color.white));
        }   
        @Override      
        public void onTick(long millisUntilFinished) {
            verify_btn.setText((millisUntilFinished / 1000)+getString(R.string.second)+getResources().getString(R.string.send_again));     
            verify_btn.setEnabled(false);
            verify_btn.setTextColor(getResources().getColor(R.color.gray));
        }
    }
	
	@Override
	public void onReceivedSMSCode(TransferableData resp) {
		if(null==resp){
			hintContent=getString(R.string.get_verify_sms_fail);
			showHintContent();
			return;
		}
		// The result code comes from the first fixed key/value pair, read as an int: 0 success, 1
		// failure, 2 number already used (plain failure text in the forgotten-password flow),
		// anything else failure.
		int code=resp.getFixedKVPs()[0].getValue(1);
		switch(code){
		case 0://success
			hintContent=getString(R.string.get_verify_sms_success);
			// On success the binding button is enabled and focus moves to the code field; the
			// countdown keeps running, so another code can't be requested until it ends.
			binding_btn.setBackgroundResource(R.drawable.button_background);
			binding_btn.setEnabled(true);
			binding_btn.setTextColor(getResources().getColor(R.color.white));
			verify_code_et.setFocusable(true);
			verify_code_et.setFocusableInTouchMode(true);
			verify_code_et.requestFocus(); 
			break;
		case 1://fail
			binding_btn.setBackgroundResource(R.drawable.btn_bg_pressed);
			binding_btn.setTextColor(getResources().getColor(R.color.gray));
			binding_btn.setEnabled(false);
			hintContent=getString(R.string.get_verify_sms_fail);
			time.cancel();
			break;
		case 2:
			time.cancel();
			if(isForgetPasswd){
				hintContent=getString(R.string.get_verify_sms_fail);
			}else{
				hintContent=getString(R.string.phone_already_used);
			}
			binding_btn.setBackgroundResource(R.drawable.btn_bg_pressed);
			binding_btn.setTextColor(getResources().getColor(R.color.gray));
			binding_btn.setEnabled(false);
			break;
		default:
			binding_btn.setBackgroundResource(R.drawable.btn_bg_pressed);
			binding_btn.setTextColor(getResources().getColor(R.color.gray));
			binding_btn.setEnabled(false);
			hintContent=getString(R.string.get_verify_sms_fail);
			break;
		}
		showHintContent();
	}
	
	/**
	 * Posting through the handler created in onCreate runs the UI work on the main thread,
	 * whatever thread the callback came from. Only onReceivedVerifySMSCode case 0 sets the
	 * verify-success text, so it alone leads to SetLoginPasswdActivity. Every other message,
	 * including SMS success, is shown in the popup.
	 */
	private void showHintContent() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != mDialog && mDialog.isShowing())
					mDialog.cancel();
				if(getString(R.string.verify_success).equals(hintContent)){
					Intent intent=new Intent(BindingPhoneActivity.this,SetLoginPasswdActivity.class);
					intent.putExtra("password", password);
					intent.putExtra(getString(R.string.is_forget_password), isForgetPasswd);
					intent.putExtra("phone", phone_no);
					startActivity(intent);
					// finish removes this screen, so going back from the password screen does not
					// return here.
					finish();
				}else{
					netCongestion(hintContent);
				}
				// hintContent is read when the runnable runs rather than captured, so a second
				// callback that sets it first replaces the earlier message.
				hintContent = "";
			}
		});
	}

	@Override
	public void onReceivedVerifySMSCode(TransferableData resp) {
		if(null==resp){
			hintContent=getString(R.string.verify_fail_other_reason);
			showHintContent();
			return;
		}
		int code=resp.getFixedKVPs()[0].getValue(1);
		switch(code){
		case 0://success
			hintContent=getString(R.string.verify_success);
			// Pairs are scanned for the two keys, read as shorts, at any position; if a key
			// repeats, the last one wins, and if one is absent, cexNumber or password keeps its
			// previous value.
			KeyValuePair kvp[] = resp.getVariableKVPs();
			for (int i = 0; i < kvp.length; i++) {
				// key of the CEX number returned by the server
				if (-24559 == kvp[i].getKey((short) 1)) {
					cexNumber = kvp[i].getValue("");
				}
				// key of the password returned by the server
				if(-24558==kvp[i].getKey((short) 1)){
					password=kvp[i].getValue("");
				}
			}
			break;
		case 1://fail
			hintContent=getString(R.string.verify_code_error);
			break;
		case 2:
			hintContent=getString(R.string.verify_fail_other_reason);
			break;
		default:
			hintContent=getString(R.string.verify_fail_other_reason);
			break;
		}
		showHintContent();
	}
	
    //网络拥堵
	private void netCongestion(String content) {
		// Shows content in a one-button popup anchored under the back button; a visible earlier
		// popup is closed first, so only one is on screen.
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
	
	@Override
	protected void onDestroy() {
		// Cancelling the countdown and all pending handler posts, including showdialog's timeout
		// and showHintContent's runnables, keeps them from touching views or starting activities
		// after destruction; popups still showing are closed next.
		time.cancel();
		handler.removeCallbacksAndMessages(null);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		if (mpNetCongestion != null && mpNetCongestion.isShowing()) {
			mpNetCongestion.cancel();
		}
		
		super.onDestroy();
	}
	
}
