/*
 * Collects an identity number, an optional mobile number and either a policy number or a plate
 * number, checks them locally, and sends them through NetWork.verifyUserSetting together with the
 * device eid. The form is prefilled first from UserInfo in initView, then from the launching
 * intent's extras in onStart, so non-null extras override stored values. CURRENTTAG, set only by
 * tabChange, decides which of the two inputs is visible and which one verify sends. Replies reach
 * response, are forwarded as a Message to mResponseHandler, and end in receiveVerifyUserSetting,
 * which stores the car in UserInfo on code "00" or resends once when the server returns an error
 * text.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.FullCharConverter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.MyCarUtil;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.List;

public class UserVerify extends Activity implements HttpDataHandler{
	private static final String TAG = "UserVerify";
	private Context mContext;
	private UserInfo mUserInfo;
	private ImageButton mPolicyIdImgBtn;
	private EditText mIdentityNumEdit;
	private EditText mPolicyEdit;
	private EditText mCarNumEdit;
	private LinearLayout mPolicyLayout;
	private LinearLayout mCarNumLayout;
	private Button mVerifyBtn;
	private Button mPolicyIdVerifyBtn;
	private Button mCarNumVerifyBtn;
	/**
	 * Device id from MyCarUtil.getEid, read once in initView and sent with every verify request.
	 */
	private String eid = "";
	private final String TAGPOLICYID = "policy_id";//保单号
	private final String TAGCARNUM = "car_num";//车牌号
	/**
	 * Set only by tabChange; verify and receiveVerifyUserSetting read it to decide whether the
	 * policy number or the plate number is sent.
	 */
	private String CURRENTTAG = "";//当前活动的标签
	private Handler handler;
	private ScrollView muv_scroll;
	private LinearLayout uv_edsc;
	private EditText mReportMobileEdit;//手机号码
	/**
	 * Full identity number of an already verified user. The field shows only a masked copy, so
	 * whenever this is non-null, verify and receiveVerifyUserSetting use it instead of the field
	 * text.
	 */
	private String mCertificateNo = null;// 隐藏证件号 
	private final int SCAN_BARCODE = 1;
	private final int REQUEST_CODE_GETPOLICYID = 2;
	/**
	 * Only valid after the runnable posted in initView has run.
	 */
	private int scrollh;//屏幕高度减去滚动视图高度
	
	/**
	 * Retry counter. receiveVerifyUserSetting resends only while it is 0, and nothing resets it,
	 * so there is at most one automatic resend for each instance of the activity.
	 */
	public int reqtimes = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When CSSApplication.AppISKill returns true, onCreate returns before the layout is set
		// and before initView binds any view.
		if (CSSApplication.AppISKill(UserVerify.this)) {
			return ;
		}
		
		mContext = this;
		
		setContentView(R.layout.main_userverify);
		
		initView();
	}
	/**
	 * 初始化界面
	 */
	public void initView(){
		initTitleBar();
		
		mUserInfo = UserInfo.instance();
		mReportMobileEdit = (EditText) findViewById(R.id.main_userverify_reportMobileEdit);
		mPolicyEdit = (EditText) findViewById(R.id.main_userverify_policyIdEdit);
		mIdentityNumEdit = (EditText) findViewById(R.id.main_userverify_identityNumEdit);
		mCarNumEdit = (EditText) findViewById(R.id.main_userverify_carNumEdit);
		
		muv_scroll = (ScrollView) findViewById(R.id.muv_scroll);
		uv_edsc = (LinearLayout) findViewById(R.id.uv_edsc);
		handler = new Handler();
		DisplayMetrics dm =  new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		final int heightPixels = dm.heightPixels;
		
		// Posted so it runs after the first layout pass, when muv_scroll.getHeight() is known. For
		// example, a 1920-pixel display with a 1500-pixel scroll view gives scrollh 420 and a
		// 210-pixel uv_edsc spacer.
		muv_scroll.post(new Runnable() {
			@Override
			public void run() {
				scrollh = heightPixels - muv_scroll.getHeight(); 
				
				uv_edsc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollh / 2));
				uv_edsc.setVisibility(View.VISIBLE);
			}
		});
		
		eid = MyCarUtil.getEid(mContext);
		Log.w(TAG,"=========eid:"+eid);
		//保单号验证按钮
		mPolicyIdVerifyBtn = (Button) findViewById(R.id.main_userverify_policyIdVerifyBtn);
		mPolicyIdVerifyBtn.setOnClickListener(mTabChangeOnClickListener);
		mPolicyIdVerifyBtn.setTag(TAGPOLICYID);
		//车牌验证按钮
		mCarNumVerifyBtn = (Button) findViewById(R.id.main_userverify_carNumVerifyBtn);
		mCarNumVerifyBtn.setOnClickListener(mTabChangeOnClickListener);
		mCarNumVerifyBtn.setTag(TAGCARNUM);
		
		mPolicyLayout = (LinearLayout) findViewById(R.id.main_userverify_policyLayout);//保单号
		mCarNumLayout = (LinearLayout) findViewById(R.id.main_userverify_carNumLayout);//车牌号
		//验证按钮
		mVerifyBtn = (Button) findViewById(R.id.main_userverify_verifyBtn);
		mVerifyBtn.setOnClickListener(mVerifyBtnBtnOnClickListener);
		//扫描按钮
		mPolicyIdImgBtn = (ImageButton) findViewById(R.id.main_userverify_policyIdImgBtn);
		mPolicyIdImgBtn.setOnClickListener(mPolicyIdImgBtnOnClickListener);
		
		mReportMobileEdit.setOnFocusChangeListener(mobileBtnOnFocusChangeListener);
		
		// The plate tab is the default. A stored policy number, or arrival from PolicyIdGuide,
		// switches to the policy tab.
		String defaultTag = TAGCARNUM;
		String carMark = "";
		List<CarMarkInfo> carMarList =  mUserInfo.getCarMarkList();
		String reportMobile = mUserInfo.reportMobile;
		String identieyNum = mUserInfo.certificateNo;
		
		mReportMobileEdit.setText(reportMobile);
		mIdentityNumEdit.setText(identieyNum);
		boolean isverify = mUserInfo.getUserIsVerify();
		// The field is disabled and shows the masked number, while the real value is kept in
		// mCertificateNo for sending.
		if(isverify){//已验证用户只显示部分隐藏的证件号
			mIdentityNumEdit.setEnabled(false);
			mCertificateNo = identieyNum;
			
			identieyNum = UserSetting.replaceCertificateNo(identieyNum);
			mIdentityNumEdit.setText(identieyNum);
		}
		//保单号
		String policyId = "";
		
		// For an unverified user with saved cars, the last entry in the list prefills the form.
		// Its policy number is used if it is non-empty, otherwise its plate number, normalized to
		// half-width characters with no spaces.
		if(!mUserInfo.getUserIsVerify() && carMarList.size()>0){
			CarMarkInfo carMarkInfo = carMarList.get(carMarList.size()-1);
			carMark = carMarkInfo.carMark;
			policyId = carMarkInfo.policyId;
			
			if (!(policyId.equals(""))) {
				
				mPolicyEdit.setText(policyId);
				defaultTag = TAGPOLICYID;
			}else{
				
				carMark = FullCharConverter.full2HalfChangeAndRemoveBlank(carMark);
				mCarNumEdit.setText(carMark);
				defaultTag = TAGCARNUM;
			}
		}else{
			
			if(!carMark.equals("")){
				defaultTag = TAGCARNUM;
			}
		}
		
		// The "class" extra holds the caller's Class.toString(). When the caller is PolicyIdGuide,
		// the policy tab is forced, overriding the choice made above.
		String thisClass = getIntent().getStringExtra("class");
		if(thisClass != null && thisClass.equals(PolicyIdGuide.class.toString())){
			defaultTag = TAGPOLICYID;
		}
		tabChange(defaultTag);
	}
	/**
	 * 手机号码焦点变化事件
	 */
	View.OnFocusChangeListener mobileBtnOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Runs on both gaining and losing focus. The posted scroll runs after the current
			// event is handled and always scrolls to y 200, whatever hasFocus is.
			handler.post(new Runnable() {
				@Override
				public void run() {
					muv_scroll.scrollTo(0, 200);
				}
			});
		}
	};
	/**
	 * 设置标题栏
	 */
	public void initTitleBar(){
		Titlebar2  titlebar = (Titlebar2)findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_userverify_titlebar_centerTxt_commend);
	}
	
	/**
	 * When PolicyIdGuide started this screen, PolicyIdGuide is reopened with this same intent and
	 * all its extras; in every case this screen then finishes.
	 */
	public void backPage(){
		String thisClass = getIntent().getStringExtra("class");
		if(thisClass != null && thisClass.equals(PolicyIdGuide.class.toString())){
			Intent intent = getIntent();
			intent.setClass(mContext, PolicyIdGuide.class);
			startActivity(intent);
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that backPage chooses where to return.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	backPage();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs after initView and again on every restart, so any non-null extra overwrites what
		// initView or the user put in the field. The policy extra uses the key TAGPOLICYID, the
		// same key the scan button writes.
		Intent intent = getIntent();
		String identity_num = intent.getStringExtra("certificate_no");
		String policy_id = intent.getStringExtra(TAGPOLICYID);
		String car_mark = intent.getStringExtra("car_mark");
		String report_mobile = intent.getStringExtra("report_mobile");
		
		if(identity_num != null){
			mIdentityNumEdit.setText(identity_num);
		}
		
		if(policy_id != null){
			mPolicyEdit.setText(policy_id);
		}
		
		if(car_mark != null){
			//将全角英文和数字转换成半角,并且去掉空格
			car_mark = FullCharConverter.full2HalfChangeAndRemoveBlank(car_mark);
			mCarNumEdit.setText(car_mark);
		}
		
		if(report_mobile != null){
			mReportMobileEdit.setText(report_mobile);
		}
	}
	
	/**
	 * 标签（保单号、车牌号）切换事件 
	 */
	View.OnClickListener mTabChangeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The tag is TAGPOLICYID or TAGCARNUM, as attached in initView.
			String tag = v.getTag().toString();
			tabChange(tag);
		}
	};
	
	/**
	 * 标签（保单号、车牌号）切换 
	 */
	private void tabChange(String tag){
		
		// Both tabs are first reset to hidden, enabled and default-colored. Then the chosen tab's
		// layout is shown and its button is disabled, so the active tab cannot be clicked again.
		ColorStateList defaultCSL = getResources().getColorStateList(R.color.default_text_color);
		ColorStateList edabledCSL = getResources().getColorStateList(R.color.main_userverify_btnEnabled_txtCoolor);
		
		CURRENTTAG = tag;
		
		mPolicyLayout.setVisibility(View.GONE);
		mPolicyIdVerifyBtn.setEnabled(true);
		mPolicyIdVerifyBtn.setTextColor(defaultCSL);
		
		mCarNumLayout.setVisibility(View.GONE);
		mCarNumVerifyBtn.setEnabled(true);
		mCarNumVerifyBtn.setTextColor(defaultCSL);
		
		Button currentBtn = null;
		if (CURRENTTAG.equals(TAGPOLICYID)) {//保单号
			mPolicyLayout.setVisibility(View.VISIBLE);
			currentBtn = mPolicyIdVerifyBtn;
		}else{//车牌号
			mCarNumLayout.setVisibility(View.VISIBLE);
			currentBtn = mCarNumVerifyBtn;
		}
		
		currentBtn.setEnabled(false);
		currentBtn.setTextColor(edabledCSL);
	}
	/**
	 * 验证按钮
	 */
	View.OnClickListener mVerifyBtnBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			verify();
		}
	};
	
	public void verify(){
		
		// Checks run in order and keep only the first failure among identity, plate and policy. A
		// non-empty mobile number that G.verifyMobileNo rejects then replaces that error; for
		// example, an empty identity plus a rejected mobile shows only the mobile message.
		String policyId = mPolicyEdit.getText().toString().trim();
		String identieyNum = mIdentityNumEdit.getText().toString().trim();
		String carNum = mCarNumEdit.getText().toString().toUpperCase().trim();
		
		//将全角英文和数字转换成半角,并且去掉空格
		carNum = FullCharConverter.full2HalfChangeAndRemoveBlank(carNum);

		String reportMobile = mReportMobileEdit.getText().toString().trim();
		
		int errorId = -1;
		
		if (identieyNum.equals("")) {
			errorId = R.string.main_userSetting_verifyDialog_identieyNum_message;
		}else if(identieyNum.length() != 15 && identieyNum.length() != 18){
			errorId = R.string.main_userSetting_verifyDialog_identieyNum_lenghtError_message;
		}else if(CURRENTTAG.equals(TAGCARNUM)){
			if (carNum.equals("")) {
				errorId = R.string.main_userverify_verifyDialog_carMark_message;
			}
			// The inactive field is blanked so the request carries only one of the policy number
			// and the plate number.
			policyId = "";
		}else{
			// Any policy number shorter than 19 characters is rejected, which also covers the
			// empty case.
			if(policyId.equals("") || policyId.length() < 19){
				errorId = R.string.main_userverify_verifyDialog_policyId_message;
			}
			carNum = "";
		}
		//检查手机号码格式
		if(!reportMobile.equals("")){
			if(!G.verifyMobileNo(reportMobile)){
				errorId = R.string.main_userSetting_modifyMobilePhoneDialog_errorMessage;
			}
		}
		// -1 means no check failed. Any other value is the string resource shown in the alert, and
		// no request is sent.
		if(errorId != -1){
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, errorId);
		}else{
			
			if(mCertificateNo != null){
				identieyNum =  mCertificateNo;
			}
			
			// A new NetWork is built for each request with this activity as the HttpDataHandler,
			// so the reply comes back through response.
			NetWork mNetWork = new NetWork(this);
			mNetWork.verifyUserSetting(policyId, carNum, identieyNum,eid);
		}
	}

	/**
	 *  扫描按钮
     */
	View.OnClickListener mPolicyIdImgBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes every current field value to PolicyIdGuide as extras under the same keys that
			// onStart reads, so the form can be refilled when PolicyIdGuide opens this screen
			// again.
			Intent intent = new Intent(mContext, PolicyIdGuide.class);//扫一扫
			intent.putExtra("class", UserVerify.class.toString());
			intent.putExtra("certificate_no", mIdentityNumEdit.getText().toString());
			intent.putExtra(TAGPOLICYID, mPolicyEdit.getText().toString());
			String carmark = mCarNumEdit.getText().toString();
			//将全角英文和数字转换成半角,并且去掉空格
			carmark = FullCharConverter.full2HalfChangeAndRemoveBlank(carmark);
			intent.putExtra("car_mark", carmark);
			intent.putExtra("report_mobile", mReportMobileEdit.getText().toString());
			startActivityForResult(intent, REQUEST_CODE_GETPOLICYID);
			
			finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a RESULT_OK reply to REQUEST_CODE_GETPOLICYID is used; its "policyid" extra
		// replaces the policy field.
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case REQUEST_CODE_GETPOLICYID:
				String policyId = data.getStringExtra("policyid");
				mPolicyEdit.setText(policyId);
				break;

			default:
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void response(int state, Object data, int urlHashCode, int connectId) {
		
		// Only replies tagged VERIFYUSERSETTING are handled. The state travels in arg1 and the
		// payload in obj.
		if(connectId == NetWork.VERIFYUSERSETTING){
			
			Message msg = mResponseHandler.obtainMessage();
			msg.what = NetWork.VERIFYUSERSETTING;
			msg.obj = data;
			msg.arg1 = state;
			msg.sendToTarget();
			
			Log.d(TAG, "response data:" + data);
		}
	}
	
	/**
	 * Created during field initialization, so it is bound to the thread that constructs the
	 * activity; the reply handling and dialogs run there.
	 */
	Handler mResponseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetWork.VERIFYUSERSETTING://校验用户信息
			{
				// arg1 0 means the request itself succeeded.
				if(msg.arg1 == NetWork.NET_SUCCES){
					receiveVerifyUserSetting(msg.obj);
				}else{
					// Any state other than success is mapped to a message resource by
					// NetWork.getErrorID.
					int errorId = NetWork.getErrorID(mContext, msg.arg1);
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, errorId);
				}
				break;
			}
			
			default:
				break;
			}
		}
	};
	/**
	 * 校验用户信息返回
	 * @param data
	 */
	public void receiveVerifyUserSetting(Object data){
		// The payload is cast to a PAHashMap and read by path keys. A /packet/code of "00" means
		// the server accepted the details.
		PAHashMap<String,Object> paMap = (PAHashMap<String,Object>)data;
		
		if(paMap.getStringBykey("/packet/code").equals("00")){
			// Set before the car is stored, whether or not addCarMark succeeds.
			Main.USERNONOTVALID = true;
			String reportMobile = mReportMobileEdit.getText().toString().trim();
			String identieyNum = mIdentityNumEdit.getText().toString().trim();
			
			if(mCertificateNo != null){
				identieyNum =  mCertificateNo;
			}
			
			mCarNumEdit.getText().toString().trim();
			String policyId = mPolicyEdit.getText().toString().trim();
			
			// Same rule as in verify: when the plate tab is active, the stored policy number is
			// blank.
			if(CURRENTTAG.equals(TAGCARNUM)){
				policyId = "";
			}
			
			boolean addSucc = mUserInfo.addCarMark(paMap, reportMobile, identieyNum, policyId);
			// The success dialog appears only when addCarMark returns true; if it returns false,
			// nothing is shown.
			if(addSucc){
				
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT_JUMPMAIN, R.string.main_userSetting_modifyMobilePhoneDialog_message);
			}
		}else{
			String tips = paMap.getStringBykey("/packet/error");
		
			if(tips != null && !tips.equals("")){
				
				// The first non-empty /packet/error causes one silent resend with the current
				// field values, and a later one is shown to the user. A missing or empty error
				// text shows the generic service error instead.
				if(reqtimes == 0){
					reqtimes++;
					verify();
				}else{
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
				}
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
		}
	}
}
