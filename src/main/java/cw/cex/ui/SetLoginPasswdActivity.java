/*
 * Sets or resets a six-digit numeric login password and sends it to the server through the
 * connection director, which this screen starts in onResume with start type 1 and stops in
 * onDestroy or on success. Intent extras drive it: a boolean under the is_forget_password string
 * picks the title and button text, the PASSWORD extra is passed as the first argument of the
 * change request, and phone is saved on success. After local checks the commit click shows a
 * waiting popup with a timeout and sends the MD5 of the new password. OnChangePasswordResponse
 * turns the state into a message that showHintContent handles on the main thread, opening
 * LoginAvtivity on success or a dismissible popup otherwise.
 */
package cw.cex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IChangePassword;
import cw.cex.ui.util.MD5Tool;
import cw.cex.ui.util.WaitingPop;

import java.util.regex.Pattern;

public class SetLoginPasswdActivity extends Activity implements IChangePassword{
	public static final String PASSWORD = "password";
	
	private EditText passwd_et;
	
	private EditText con_passwd_et;
	
	private Button finish_register_btn;
	
	private Handler handler;
	
	private ImageButton btnBack;
	
	private ImageButton btnHome;
	
	private WaitingPop mpNetCongestion;
	
	private String hintContent = "";
	
	private WaitingPop mDialog;
	
	private boolean isForgetPasswd = false;
	
	private String passwd;
	
	private String con_passwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_passwd);
		
		 // The extra's key is the text of a string resource, so the sender must use the same
		 // string; when it is absent the screen runs in set mode.
		 isForgetPasswd = getIntent().getBooleanExtra(getString(R.string.is_forget_password), false);

		if(isForgetPasswd)
			((TextView) findViewById(R.id.TextTitle)).setText(getResources().getString(R.string.reset_login_password));
		else
			((TextView) findViewById(R.id.TextTitle)).setText(getResources().getString(R.string.set_login_passwd));

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		
		
		
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
	
		
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		
		btnHome.setVisibility(View.GONE);
		
		handler = new Handler();
	
 		passwd_et = (EditText) findViewById(R.id.passwd_et);
		
		con_passwd_et = (EditText) findViewById(R.id.con_passwd_et);
		
		finish_register_btn = (Button) findViewById(R.id.finish_register_btn);
		
		finish_register_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				passwd = passwd_et.getText().toString();
				con_passwd = con_passwd_et.getText().toString();

				// Checks run in order. Both empty gives password_not_null. Only one empty passes
				// the numeric check and then fails as a mismatch. "12a456" fails as not numeric,
				// and "12345" twice reaches the length rule and gives password_must_6.
				if(TextUtils.isEmpty(passwd) && TextUtils.isEmpty(con_passwd))
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO, getString(R.string.password_not_null), NotifyManager.SHOWTIME_SHORT);
				else if(!isNumeric(passwd) || !isNumeric(con_passwd))
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO, getString(R.string.new_password_error1), NotifyManager.SHOWTIME_SHORT);
				else if(!passwd.equals(con_passwd))
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO, getString(R.string.input_pwd_inconformity), NotifyManager.SHOWTIME_SHORT);
				else if(!(passwd.length()==6 && con_passwd.length()==6))
					CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO, getString(R.string.password_must_6), NotifyManager.SHOWTIME_SHORT);
				else{
					showdialog();
				// Unlike the licence screen, the request is made on the calling thread; the new
				// password is sent as its MD5 from MD5Tool.
				CEXContext.getConnectionDirector().requestServerChangePassword(SetLoginPasswdActivity.this, getIntent().getExtras().getString(PASSWORD), MD5Tool.md5(passwd));
				}
		}
		});
		// In reset mode the commit button is relabelled to the finish text.
		if(isForgetPasswd)
			finish_register_btn.setText(getString(R.string.finish));
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the start in onResume so the connection does not outlive the screen.
		CEXContext.getConnectionDirector().stop();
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
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the connection is restarted each time the screen comes back to
		// the front.
		CEXContext.getConnectionDirector().setStartType(1);
		CEXContext.getConnectionDirector().start();
	}
	
	private void showdialog(){
		
		if(mDialog!=null)
			mDialog.cancel();
		
		mDialog = new WaitingPop(SetLoginPasswdActivity.this);
		mDialog.showProgressBar();
		mDialog.hiddenBtnCancel();
		mDialog.showAsDropDown(findViewById(R.id.btnBack));
		// Lets the 25000 ms timeout cancel only this popup; a popup from a later commit is left
		// alone.
		final WaitingPop dialog = mDialog;
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog == dialog && mDialog.isShowing()) {
					mDialog.cancel();
					Toast.makeText(SetLoginPasswdActivity.this, getResources().getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();
				}
			}
		}, 25* 1000);
		
	}

	private boolean isNumeric(String str){
	    // matches() needs the whole string to be digits, and the star lets the empty string match
	    // too.
	    Pattern pattern = Pattern.compile("[0-9]*");
	    return pattern.matcher(str).matches();
	 }

	
	@Override
	public void OnChangePasswordResponse(int state) {

		// State 0 is success; any other value is a failure.
		if (0 == state)// 0=修改密码成功
			hintContent = getString(R.string.set_success);
		else
			hintContent = getString(R.string.set_fail);

		showHintContent();
	}



	private void showHintContent(){
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.cancel();
					}
				
					if(getString(R.string.set_success).equals(hintContent)){	
						
						// The connection is stopped before opening LoginAvtivity; the phone extra
						// is then stored under "registerPhone" in the private "registerPhone"
						// preferences.
						CEXContext.getConnectionDirector().stop();
						Intent intent = new Intent(SetLoginPasswdActivity.this,LoginAvtivity.class);
						startActivity(intent);
						// 保存登录的号码
						getSharedPreferences("registerPhone", Context.MODE_PRIVATE).edit().putString("registerPhone",getIntent().getStringExtra("phone")).commit();
						finish();	
					}
					else{
						// An exception while building the popup is printed and not rethrown, so
						// the reset of hintContent below still runs.
						try {
							netCongestion(hintContent);
						} catch (Exception e) {					
							e.printStackTrace();
						}
					}
					hintContent = "";
				}	
		});
	}
	
	private void netCongestion(String txt){
		if (mpNetCongestion != null && mpNetCongestion.isShowing())
			mpNetCongestion.cancel();
		
		mpNetCongestion = new WaitingPop(SetLoginPasswdActivity.this);
        mpNetCongestion.hiddenProgressBar();
        mpNetCongestion.hiddenProgressBarHorizontal();
        // The confirm button only dismisses the popup, leaving the fields for another attempt.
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
