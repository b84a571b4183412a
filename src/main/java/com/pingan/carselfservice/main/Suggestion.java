/*
 * Sends user feedback text with a contact mobile number and, for a verified user, the car mark and
 * policy id of the last verified car. The phone field is prefilled from UserInfo's reportMobile.
 * The confirm button checks, in order, that the content is non-empty, that the phone is non-empty
 * and that G.verifyMobileNo accepts it; the first failure shows an alert and nothing is sent.
 * NetWork calls response(), which forwards every result to mResponseHandler; only
 * RECEIVEFEEDBACKINFO is handled, by showing a success dialog or the server's error text.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

//意见反馈部分代码
public class Suggestion extends Activity implements HttpDataHandler {
	private Context mContext;

	/**
	 * 意见反馈部分定义
	 */
	private EditText mEdiText_message; // 用户输入框
	private EditText mEditText_phone; // 手机
	private Button mButton;
	/**
	 * 意见反馈获取用的变量
	 */

	private String mFeedback_content;
	private String mTelephone_number;

	private String mUserSetting_phone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!CSSApplication.AppISKill(this)) {
			mContext = this;

			setContentView(R.layout.main_suggestion);
			initView();
		}
	}

	private void initView() {
		initTitleBar();
		// 意见反馈部分获取手机与内容和给出按钮事件
		mEdiText_message = (EditText) findViewById(R.id.main_suggestion_suggest);
		mEditText_phone = (EditText) findViewById(R.id.main_suggestion_phone);

		mUserSetting_phone = UserInfo.instance().reportMobile;

		// Only a non-empty stored number is copied in; otherwise the field keeps its layout
		// content.
		if (!mUserSetting_phone.equals("")) {
			mEditText_phone.setText(mUserSetting_phone);
		}

		mButton = (Button) findViewById(R.id.main_suggestion_sureBtn);
		mButton.setOnClickListener(mOnClickListener);

	}

	private void initTitleBar() {
		Titlebar2 mTitlebar = (Titlebar2) findViewById(R.id.titleBar);
		mTitlebar.showLeft();
		mTitlebar.setCenterText(R.string.main_suggestion_titlebar_contertext);

	}

	@Override
	public void response(int state, Object data, int urlHashCode, int connectID) {
		Message msg = mResponseHandler.obtainMessage();
		// Every connectID is forwarded as msg.what; the handler picks out RECEIVEFEEDBACKINFO and
		// ignores the rest.
		msg.what = connectID;
		msg.obj = data;
		msg.sendToTarget();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The content is not trimmed, so text of only spaces passes the empty check and is
			// sent.
			mFeedback_content = mEdiText_message.getText().toString();
			String policy_id = "";
			String car_Mark = "";

			if (mFeedback_content.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_suggestion_dialog_message);
			} else {
				mTelephone_number = mEditText_phone.getText().toString();
				if (mTelephone_number.equals("")) {
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_suggestion_dialog_phone);
				} else {

					if (!G.verifyMobileNo(mTelephone_number)) {

						TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
								R.string.main_roadrescue_modifyMobilePhoneDialog_errorMessage);

						return;
					}

					CarMarkInfo carmakinfo = UserInfo.instance().lastVerfiyCar;

					// For an unverified user car_Mark and policy_id stay empty strings and are
					// sent that way.
					if (UserInfo.instance().getUserIsVerify()) {

						car_Mark = carmakinfo.carMark;
						policy_id = carmakinfo.policyId;
						
						// When the last verified car has an empty policyId, the first entry of its
						// policyIdList is used instead.
						if (policy_id.equals("")) {
							policy_id = carmakinfo.policyIdList.get(0);
						}
					}


					NetWork mNetwork = new NetWork(Suggestion.this);
					mNetwork.receiveFeedbackInfo(mTelephone_number, mFeedback_content, policy_id, car_Mark);

				}
			}

		}
	};

	Handler mResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetWork.RECEIVEFEEDBACKINFO:
				receiveReceiveFeedbackInfo(msg.obj);
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void receiveReceiveFeedbackInfo(Object data) {

		@SuppressWarnings("unchecked")
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) data;

		String code = paMap.getStringBykey("/packet/code");
		String errorcause = "";

		// Success uses the TIPSDIALOG_ALERT_FINICHACTIVITY dialog type; failure shows a plain
		// alert with the /packet/error text.
		if (code.equals("00")) {

			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT_FINICHACTIVITY, R.string.main_suggestion_dialog_succeed);
		} else {

			errorcause = paMap.getStringBykey("/packet/error");

			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, errorcause);

		}

	}

}
