/*
 * Shows a login form, gated by a SIM-provider check and a data-usage reminder dialog, and drives a
 * login through a connection director looked up by the typed user name. Pressing login shows a
 * waiting popup and arms a 25-second timeout runnable. It then registers this activity as the
 * director's listener and starts the director with the MD5 of the password.
 * OnConnectionStateChanged either saves the account, save-password flag and session ID and leaves
 * for the main screen, or shows an error popup and stops and deletes the director. The click
 * handler, the state callback, the timeout, the back key and onDestroy all share the waiting popup
 * and the timeout runnable.
 */
package cw.cex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.data.GetDeviceID;
import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.integrate.IConnectionDirectorListener;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.IStatistics;
import cw.cex.integrate.KeyValuePair;
import cw.cex.logical.CreateConnectiondirector;
import cw.cex.ui.MyGesture.MyApplication;
import cw.cex.ui.util.MD5Tool;
import cw.cex.ui.util.SIMCardInfo;
import cw.cex.ui.util.WaitingPop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 
 * 登录页面
 */

public class LoginAvtivity extends Activity implements IConnectionDirectorListener, TextWatcher {

	public static boolean isTELPHONE_LOGIN = false;

	/**
	 * Preference file and key holding whether the data-usage reminder should still be shown; a
	 * missing key reads as true, so a first launch shows it.
	 */
	private final static String FLOWFLAG = "flowflag";
	private final static String FLOW = "flow";
	/**
	 * Mirrors the reminder preference; the dialog's checkbox sets it to the negation of its
	 * checked state before saveFlag commits it.
	 */
	private boolean mflowRemindFlag = true;
	private Dialog mflowdialog;

	/**
	 * Preference file and key for the save-password choice, read in init and written only after a
	 * successful login; the session ID goes into the per-user preference under LOGIN_SESSIONID.
	 */
	private final static String SAVEPASSWORD = "savepassword";
	private final static String SAVE_PASSWORD_FLAG = "save_password_flag";
	private final static String LOGIN_SESSIONID = "main_sessionID";

	private EditText mLoginUser;
	private EditText mLoginPassword;
	private Button mLoginOK;
	private Button register_btn;
	private Button mLoginCall;
	private Handler mHandler = new Handler();

	private WaitingPop mpWaitDialog;
	private Button forgetpwd_btn;

	private CheckBox mcheckbox;
	private boolean savePasswordFlag;
	/**
	 * Selects the connection director in every CEXContext call here; it stays empty until the
	 * first login press, so lookups in onCreate, onDestroy or the back key before then use the
	 * empty name.
	 */
	private String m_username = "";

	private IStatistics iStatistics;

	/**
	 * Recomputed in saveUserInformation from savePasswordFlag: 1 when the password is saved, 0
	 * otherwise.
	 */
	private int AUTOLOGIN_FlAG = 1;// 自动登陆

	/**
	 * Runs 25 seconds after a login press unless a terminal state removes it first; it closes the
	 * waiting popup, shows the login-failure popup and stops the director for the current name.
	 */
	private Runnable mTimeoutWaiter = new Runnable() {
		@Override
		public void run() {
			if (null != mpWaitDialog && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
			}
			netCongestion(getString(R.string.login_fails));
			CEXContext.getConnectionDirector(m_username).stop();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 关闭标题栏
		setContentView(R.layout.login);

		TextView title = (TextView) findViewById(R.id.TextTitle);
		if (CEXContext.getGlobalConfig().isTestServer()) {
			title.setText(getString(R.string.denglu_T));
		} else {
			title.setText(getString(R.string.denglu));
		}

		ImageButton left = (ImageButton) findViewById(R.id.btnHome);
		left.setVisibility(View.GONE);
		cxtInit();

		// The reminder appears only when the resource flag is "1" and the stored reminder
		// preference is still true.
		String isshow_flow_Dialog = getResources().getString(R.string.isShow_flowDialog);
		if (null != isshow_flow_Dialog && isshow_flow_Dialog.equals("1")) {
			mflowRemindFlag = getFlag();
			if (mflowRemindFlag)
				flowDialog();
		}
		// loginAgencyCheck returns false on each path, so the form, back button and cleanup below
		// run; when it finds a disallowed provider it also leaves a blocking dialog on screen.
		if (!loginAgencyCheck()) {
			init();
			MyApplication.getInstance().addActivity(this);
			ImageButton backBtn = (ImageButton) findViewById(R.id.btnBack);
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller may pass an "Activity" extra; when it names the multi-account
					// screen, back only finishes this activity, otherwise the whole app is closed.
					Bundle bundle = getIntent().getExtras();
					String strAct = null;
					if (null != bundle) {
						strAct = bundle.getString("Activity");
					}
					// 如果是多帐户管理，点击返回返回多账号管理
					if (null != strAct && strAct.equals("MuiltManageActivity")) {
						intentToManageUser();
					} else {
						MyApplication.getInstance().exit();
					}
				}
			});
			// Stops and drops any director registered under the current name, still the empty
			// initial value here, so the screen starts without a live connection for it.
			CEXContext.getConnectionDirector(m_username).stop();
			CEXContext.deleteConnectionDirector(m_username);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		iStatistics.setOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView title = (TextView) findViewById(R.id.TextTitle);
		if (CEXContext.getGlobalConfig().isTestServer()) {
			title.setText(R.string.denglu_T);
		} else {
			title.setText(R.string.denglu);
		}
		// A phone number saved by registration prefills the user field; setting it fires
		// afterTextChanged, which clears the password, and saveUserInformation empties this entry
		// after a successful login.
		SharedPreferences preferences = getSharedPreferences("registerPhone", Context.MODE_PRIVATE);
		String number = preferences.getString("registerPhone", "");
		if (!TextUtils.isEmpty(number)) {
			mLoginUser.setText(number);
		}

		iStatistics.setOnResume(this);
	}

	/**
	 * 判断是否需要限制特定运营商用户登录
	 */
	private boolean loginAgencyCheck() {
		boolean result = false;

		// Resource switch: empty disables the check, "1" enables it, any other value skips it.
		String checked = getString(R.string.login_agency_check);

		if (null == checked || "".equals(checked))
			return result;

		if ("1".equals(checked)) {

			SIMCardInfo info = new SIMCardInfo(this);
			String code = info.getProviderCode();

			String tmpCode = getString(R.string.operating_agency_code);
			if (null == tmpCode)
				return result;
			// Allowed provider codes are one comma-separated resource, e.g. "a,b" gives the list
			// [a, b]; the SIM's provider code must equal one entry exactly.
			String[] codeArr = tmpCode.split(",");
			List<String> list = Arrays.asList(codeArr);
			if (null == list)
				return result;
			// The warning shows only when the provider is not allowed and this device's UUID is
			// not on the exemption list.
			if (!list.contains(code) && this.NotLimitID()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.notify));
				builder.setMessage(getResources().getString(R.string.login_agency_check_tips)).setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.quickSure), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								alert.dismiss();
								finish();
							}
						});
				// Kept in the alert field so its button can dismiss it and onKeyDown can finish
				// the activity while it is showing.
				alert = builder.create();
				alert.setCancelable(false);
				// Consumes the search key so it cannot act on the non-cancelable dialog; other
				// keys get the default handling.
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							return true;
						return false;
					}
				});
				alert.show();
			}
		}
		return false;
	}

	/**
	 * 判断不允许取消限制ID列表
	 */
	private boolean NotLimitID() {
		// Returns true unless this device's UUID string appears in the cancel_limit_id_list array;
		// true means the provider restriction still applies.
		boolean ret = true;
		List<String> limtList = new ArrayList<String>();

		String[] list = getResources().getStringArray(R.array.cancel_limit_id_list);

		for (int i = 0; i < list.length; i++) {
			limtList.add(list[i]);
		}

		GetDeviceID device = new GetDeviceID(this);
		UUID id = device.getDeviceUuid();
		if (limtList.contains(id.toString())) {
			ret = false;
		}
		return ret;
	}

	private boolean getFlag() {
		SharedPreferences preference = getSharedPreferences(FLOWFLAG, Context.MODE_PRIVATE);
		return preference.getBoolean(FLOW, true);
	}

	/* 流量提醒设置窗口 */
	private void flowDialog() {

		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.flow_remind_layout, (ViewGroup) findViewById(R.id.FlowRemind));

		String brandName = this.getString(R.string.app_name);
		String custom_name_replay = this.getString(R.string.flow_remind);
		// The reminder text is a format string whose placeholder receives the app name.
		custom_name_replay = String.format(custom_name_replay, brandName);

		mflowdialog = new AlertDialog.Builder(this).setTitle(R.string.notify).setMessage(custom_name_replay).setView(layout)// 设置视图对象，即为对话框添加内容
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {// 为按钮绑定监听器
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).setNegativeButton(getString(R.string.main_exit), new DialogInterface.OnClickListener() {// 设置“退出”按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing exit closes the login screen instead of continuing.
						finish();
					}

				}).create();

		mflowdialog.show();
		// Looked up after show, when the inflated layout is live; checking the box sets the flag
		// to false and commits it at once, before the dialog is closed.
		mcheckbox = (CheckBox) layout.findViewById(R.id.checkBox1);

		mcheckbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mflowRemindFlag = !mcheckbox.isChecked();
				saveFlag();
			}
		});
	}

	private void saveFlag() {

		SharedPreferences perference = this.getSharedPreferences(FLOWFLAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = perference.edit();
		editor.putBoolean(FLOW, mflowRemindFlag);
		editor.commit();

	}

	public void init() {

		// onPause and onResume use this statistics object for the current device number, so they
		// depend on init having run.
		iStatistics = CEXContext.getIStatistics(CEXContext.getCurrentCexNumber());

		mLoginUser = (EditText) findViewById(R.id.LOGINID);
		mLoginPassword = (EditText) findViewById(R.id.LOGINPASSWORD);
		mLoginOK = (Button) findViewById(R.id.loginOK);
		register_btn = (Button) findViewById(R.id.register_btn);
		mLoginCall = (Button) findViewById(R.id.loginCALL);
		// One shared listener dispatches login, register, call and forgot-password clicks by view
		// ID.
		mLoginOK.setOnClickListener(loginListener);
		register_btn.setOnClickListener(loginListener);
		register_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					register_btn.setTextColor(Color.YELLOW); // 获得焦点时设置成其他颜色
				}
			}
		});

		mLoginCall.setOnClickListener(loginListener);

		savePasswordFlag = getSavePasswordState();
		forgetpwd_btn = (Button) findViewById(R.id.forget_pwd_btn);
		String isHenan = getResources().getString(R.string.isHenanDX);

		// When the isHenanDX resource is "1", the forgot-password button and its divider line are
		// hidden.
		if (isHenan != null && isHenan.toString().equals("1")) {
			forgetpwd_btn.setVisibility(View.GONE);
			View mdLine = this.findViewById(R.id.md_line_id);
			mdLine.setVisibility(View.GONE);
		}

		// 是否隐藏拨打客服电话的按钮
		String isShow_call = getResources().getString(R.string.is_btn_callServicecenter_show);
		if (isShow_call != null && isShow_call.equals("0")) {
			mLoginCall.setVisibility(View.GONE);
			View mdLine = this.findViewById(R.id.md_line_id);
			mdLine.setVisibility(View.GONE);
		}
		// Registered so that any edit of the user name clears the password field.
		mLoginUser.addTextChangedListener(this);

		forgetpwd_btn.setOnClickListener(loginListener);
		// Prefills the user field unless the configured default name is the placeholder
		// "_default_".
		String default_userName = CEXContext.getGlobalConfig().getDefaultDeviceUserName();
		if (!default_userName.equals("_default_")) {
			mLoginUser.setText(default_userName);
		}
	}

	private OnClickListener loginListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click first re-runs the agency check, which can show the warning dialog again;
			// a true result would finish the activity.
			if (loginAgencyCheck()) {
				finish();
				return;
			}
			int id = v.getId();
			if (id == R.id.register_btn) {
				Intent intent = new Intent();
				intent.setClass(LoginAvtivity.this, BindingSelectTypeActivity.class);
				startActivity(intent);
			} else if (id == R.id.loginCALL) {// 拨打客服手机
				try {
					// The number comes from the current device's preference, with the global
					// service-center number used when it is empty; with neither, a short info
					// notice replaces the call. Any exception is printed and the click ends there.
					String phoneNumber = CEXContext.getPreference(CEXContext.getCurrentCexNumber()).getPreference("custom_service_number")
							.getValue();
					if (phoneNumber.equals("") || phoneNumber == null) {
						phoneNumber = CEXContext.getGlobalConfig().getServiceCenterNumber();
					}
					if (phoneNumber.length() == 0 || phoneNumber == null) {
						CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO, getString(R.string.dont_provide_service),
								NotifyManager.SHOWTIME_SHORT);// 无客户服务电话
					} else {
						Intent intntt = new Intent();
						// The CALL action dials without confirmation, which Android allows only
						// with the call-phone permission.
						intntt.setAction("android.intent.action.CALL");
						Uri data = Uri.parse("tel:" + phoneNumber);
						intntt.setData(data);
						startActivity(intntt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.loginOK) {

				// 隐藏软键盘
				if (LoginAvtivity.this.getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// A password equal to this fixed code opens the project menu instead of logging
				// in; the user name is not checked then.
				String projectCode = "*(0607)#";
				if (mLoginPassword.getText().toString().trim().equals(projectCode)) {
					Intent i = new Intent();
					i.setClass(LoginAvtivity.this, ProjectMenuActivity.class);
					startActivity(i);
				} else {
					// 判断用户输入是否为空
					if (mLoginUser.getText().toString().trim().equals("") || mLoginPassword.getText().toString().trim().equals("")) {
					} else {
						// The popup and timeout are set up first, then the listener goes on the
						// director looked up for this name before StartNewDirector runs.
						loginDialog();
						m_username = mLoginUser.getText().toString().trim();
						String password = mLoginPassword.getText().toString().trim();

						IConnectionDirector director = CEXContext.getConnectionDirector(m_username);
						director.addConnectionDirectorListener(LoginAvtivity.this);

						CreateConnectiondirector cd = new CreateConnectiondirector(LoginAvtivity.this);
						// Only the MD5 digest of the trimmed password is passed on;
						// saveUserInformation stores the same digest.
						cd.StartNewDirector(m_username, MD5Tool.md5(password));
					}
				}
			} else if (id == R.id.forget_pwd_btn) {// 找回密码
				Intent i = new Intent(LoginAvtivity.this, BindingPhoneActivity.class);
				// Opens the phone-binding screen with a true boolean extra, keyed by a string
				// resource, marking the visit as password recovery.
				i.putExtra(getString(R.string.is_forget_password),true);
				startActivity(i);
			}
		}
	};
	AlertDialog alert;

	private void loginDialog() {
		// Replaces any earlier waiting popup with a progress popup that has no cancel button,
		// anchored below the back button, and restarts the timer; removing the pending runnable
		// first keeps repeated presses to one timeout.
		Log.i("cwits", "=====Login timeout");
		if (mpWaitDialog != null) {
			mpWaitDialog.cancel();
		}
		mpWaitDialog = new WaitingPop(this);
		mpWaitDialog.showProgressBar();
		mpWaitDialog.hiddenBtnCancel();
		mpWaitDialog.showAsDropDown(this.findViewById(R.id.btnBack));

		// 设置超时事件
		mHandler.removeCallbacks(mTimeoutWaiter);
		mHandler.postDelayed(mTimeoutWaiter, 25000);
	}

	private void saveUserInformation() {
		String userName = mLoginUser.getText().toString().trim();
		// Fixed at "0", so the phone-number preference further down is not written.
		String telphone_number = "0";
		String password = MD5Tool.md5(mLoginPassword.getText().toString().trim());

		int password_status = 0;
		// With save-password on, the account is added with flags 1 and 1 and the exit state
		// cleared; off gives 0 and 0 and sets the exit state.
		if (savePasswordFlag) {
			password_status = 1;
			AUTOLOGIN_FlAG = 1;
			CEXContext.getGlobalConfig().setExitState(false);
		} else {
			password_status = 0;
			AUTOLOGIN_FlAG = 0;
			CEXContext.getGlobalConfig().setExitState(true);
		}
		// Per-user files and preferences are written only when addDeviceUserName returns true; the
		// account then becomes the default device, and the registration phone entry is emptied so
		// onResume stops prefilling it.
		if (CEXContext.getGlobalConfig().addDeviceUserName(userName, password_status, AUTOLOGIN_FlAG, telphone_number)) {
			CEXContext.getGlobalConfig().createAllFilesForDirector(userName);
			IPreference pref = CEXContext.getPreference(userName);
			pref.setPreference(new KeyValuePair(IPreference.KEY_USER_NAME, mLoginUser.getText().toString().trim()));
			pref.setPreference(new KeyValuePair(IPreference.KEY_PASSWORD, password.toString()));
			// 如果用户手机号为已有的
			if (telphone_number != null && !telphone_number.equals("0")) {
				pref.setPreference(new KeyValuePair(IPreference.KEY_TELPHONE_NUMBER, password.toString()));
			}
			CEXContext.getGlobalConfig().setDefaultDevice(userName);

			SharedPreferences preference = getSharedPreferences("registerPhone", Context.MODE_PRIVATE);
			preference.edit().putString("registerPhone", "").commit();
		}
	}

	private void saveSessionID() {
		KeyValuePair kvp = new KeyValuePair();
		kvp.setKey(LOGIN_SESSIONID);
		// The integer session ID is stored as decimal text, e.g. 42 becomes "42", in this user's
		// preferences.
		int iID = CEXContext.getConnectionDirector(m_username).getSessionID();
		String sID = Integer.valueOf(iID).toString();

		Log.i("yjj", "saveSessionID");

		kvp.setValue(sID);
		CEXContext.getPreference(m_username).setPreference(kvp);
	}

	@Override
	public void OnConnectionStateChanged(IConnectionDirector director, int newState, int oldState) {
		Log.i("cwits", "=====newState:" + newState);
		// The listener is removed first so later states of the running director no longer reach
		// this screen; account, flag and session ID are saved before the popup and timeout are
		// cleared and the screen is left.
		if (IConnectionDirector.STATE_LOGIN == newState) {
			CEXContext.getConnectionDirector(m_username).removeConnectionDirectorListener(this);
			saveUserInformation();
			setSavePasswordState(savePasswordFlag);
			saveSessionID();
			// 取消弹出的等待框
			if (null != mpWaitDialog && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
			}
			// 取消超时处理
			if (null != mTimeoutWaiter) {
				mHandler.removeCallbacks(mTimeoutWaiter);
			}
			Bundle bundle = getIntent().getExtras();
			String strAct = null;
			if (null != bundle) {
				strAct = bundle.getString("Activity");
			}
			// 如果是多帐户管理，关闭当前界面
			if (null != strAct && strAct.equals("MuiltManageActivity")) {

				intentToManageUser();

			} else {
				intentToMain();
			}
		}
		// Each failure state shows a message popup, closes the waiting popup and its timeout when
		// the popup is still up, and stops and deletes the director so the next press starts a new
		// one.
		if (IConnectionDirector.STATE_DISCONNECTED == newState) {
			netCongestion(getString(R.string.connect_error));
			if (null != mpWaitDialog && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
				mHandler.removeCallbacks(mTimeoutWaiter);
			}
			CEXContext.getConnectionDirector(m_username).stop();
			CEXContext.deleteConnectionDirector(m_username);

		} else if (IConnectionDirector.STATE_ALREADY_LOGIN == newState) {
			if (null != mpWaitDialog && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
				mHandler.removeCallbacks(mTimeoutWaiter);
			}
			netCongestion(getString(R.string.main_already_login));
			CEXContext.getConnectionDirector(m_username).stop();
			CEXContext.deleteConnectionDirector(m_username);

		} else if (3 == newState || 5 == newState) {
			netCongestion(getString(R.string.login_fails));
			if (null != mpWaitDialog && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
				mHandler.removeCallbacks(mTimeoutWaiter);
			}
			CEXContext.getConnectionDirector(m_username).stop();
			CEXContext.deleteConnectionDirector(m_username);
		} else if (IConnectionDirector.STATE_LOGIN_FAILED == newState) {
			// The failure code is appended in hex with at least two digits, e.g. code 10 gives the
			// message followed by "0x0A".
			netCongestion(String.format("%s0x%02X", getString(R.string.start_longin_failed), CEXContext.getConnectionDirector(m_username)
					.getLoginFailedCode()));
			if (null != mpWaitDialog && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
				mHandler.removeCallbacks(mTimeoutWaiter);
			}
			CEXContext.getConnectionDirector(m_username).stop();
			CEXContext.deleteConnectionDirector(m_username);
		}
	}

	@Override
	public void OnReceivedServerMessage(IConnectionDirector director, String message, int level) {

	}

	@Override
	protected void onDestroy() {

		// Detaches from the director for the last name used and closes both popups; the timeout is
		// removed before the handler reference is dropped.
		CEXContext.getConnectionDirector(m_username).removeConnectionDirectorListener(this);
		if (mpWaitDialog != null)
			mpWaitDialog.cancel();
		if (null != mpNetCongestion)
			mpNetCongestion.cancel();
		if (mHandler != null) {
			mHandler.removeCallbacks(mTimeoutWaiter);
			mHandler = null;
		}
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Intent To Main()
	 */
	private void intentToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Finishing after starting MainActivity takes the login screen off the back stack.
		finish();
	}

	/**
	 * Intent To ManageUser()
	 */
	private void intentToManageUser() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press while the agency warning is showing closes the activity.
		if (alert != null && alert.isShowing()) {
			finish();
		}
		if (KeyEvent.KEYCODE_BACK == keyCode || keyCode == KeyEvent.KEYCODE_SEARCH)// 判断返回键与搜索键
		{
			// Back or search during a pending login closes the waiting popup and stops and deletes
			// that director.
			if (mpWaitDialog != null && mpWaitDialog.isShowing()) {
				mpWaitDialog.cancel();
				CEXContext.getConnectionDirector(m_username).stop();
				CEXContext.deleteConnectionDirector(m_username);
			}

			Bundle bundle = getIntent().getExtras();
			String strAct = null;
			if (null != bundle) {
				strAct = bundle.getString("Activity");
			}
			// 如果是多帐户管理，点击返回返回多账号管理
			if (null != strAct && strAct.equals("MuiltManageActivity")) {
				intentToManageUser();
			} else {
				MyApplication.getInstance().exit();
			}
			// Returning true consumes back and search, so the default back handling does not also
			// run.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 20 carries a registered user name in the REGISTERNAME extra; an empty name
		// leaves the field unchanged.
		if (20 == requestCode) {
			if (null != data) {
				String username = data.getStringExtra("REGISTERNAME");

				if (!username.equals("")) {
					mLoginUser.setText(username);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private WaitingPop mpNetCongestion;

	/**
	 * Closes any showing message popup, then opens a new one without progress bars, titled with
	 * the given text, anchored below the back button, with a confirm button that closes it.
	 */
	private void netCongestion(String text) {
		if ((mpNetCongestion != null) && mpNetCongestion.isShowing()) {
			mpNetCongestion.cancel();
		}

		mpNetCongestion = new WaitingPop(LoginAvtivity.this);
		mpNetCongestion.hiddenProgressBar();
		mpNetCongestion.hiddenProgressBarHorizontal();
		mpNetCongestion.setButton(getString(R.string.net_sure), new OnClickListener() {

			@Override
			public void onClick(View v) {
				mpNetCongestion.cancel();
			}
		});

		mpNetCongestion.setTitle(text);
		mpNetCongestion.showAsDropDown(this.findViewById(R.id.btnBack));
	}

	private boolean getSavePasswordState() {
		SharedPreferences preference = getSharedPreferences(SAVEPASSWORD, Context.MODE_PRIVATE);
		// Defaults to true, so the password is saved unless a login stored false.
		return preference.getBoolean(SAVE_PASSWORD_FLAG, true);
	}

	private void setSavePasswordState(boolean flag) {

		SharedPreferences preference = getSharedPreferences(SAVEPASSWORD, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(SAVE_PASSWORD_FLAG, flag);
		editor.commit();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {


	}

	// 用户名改变时清空密码
	@Override
	public void afterTextChanged(Editable s) {
		// Any change to the user name, including setText from onResume, init and onActivityResult,
		// clears the password.
		mLoginPassword.setText("");
	}

	private void cxtInit() {
		if (getApplication().getPackageName().equals("com.cwits.cex.cxt")) {

		}
	}

}
