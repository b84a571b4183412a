/*
 * Collects a one-of-three service rating for the report id passed in the launching intent and
 * submits it through NetWork. The three check boxes act as a single-choice group: their shared
 * click listener remembers the selected box in mSelectCheckBox and sets mEvaluationLevel, enabling
 * the comment field only for level 3. Submit sends the report id, the level and, for level 3, the
 * trimmed comment. NetWork calls response(), which posts the result to mResponseHandler, which
 * hands it to receiveSetEvaluationInfo. The title-bar back button, the cancel button and the back
 * key all return to Main with FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.carselfservice.wxapi.WXEntryActivity;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

public class ServiceRating extends Activity implements HttpDataHandler {
	private CheckBox mSatisfiedCheck;
	private CheckBox mOrdinaryCheck;
	private CheckBox mNoSatisfiedCheck;
	private EditText mNoSatisfiedEdit;
	private Button mSubmitBtn;
	private Button mCancelBtn;
	private Context mContext;
	// 1 = satisfied, 2 = ordinary, 3 = not satisfied
	private int mEvaluationLevel = -1;
	private String mReportId;
	private final String TAG = getClass().getSimpleName();
	/**
	 * Currently selected box, used by the click listener to uncheck the previous choice or to keep
	 * a re-clicked one checked.
	 */
	private CheckBox mSelectCheckBox;

	OnClickListener mTitlebar2LeftOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	OnClickListener SubmitBtnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String edittextString = "";

			// Comment text is sent only for level 3; levels 1 and 2 send an empty string even if
			// the field still holds text typed earlier.
			if (mEvaluationLevel == 3) {

				edittextString = mNoSatisfiedEdit.getText().toString().trim();
			}

			NetWork mNetWork = new NetWork(ServiceRating.this);
			// The level goes out as its decimal string, e.g. 3 becomes "3"; the result comes back
			// later through response() with connectID SETEVALUATIONINFO.
			mNetWork.setEvaluationInfo(mReportId, mEvaluationLevel + "", edittextString);

		};

	};
	OnClickListener CancelBtnOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		};
	};
	OnClickListener CheckBoxOnCheckedChangeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// A CheckBox toggles itself before onClick runs, so re-clicking the selected box would
			// leave none checked; re-checking it and returning keeps one box selected and leaves
			// the level unchanged.
			if (mSelectCheckBox != null) {
				if (mSelectCheckBox.equals(v)) {
					mSelectCheckBox.setChecked(true);
					return;
				} else {

					mSelectCheckBox.setChecked(false);
				}
			}

			// Disabled here and re-enabled only in the level-3 case, so the comment field is
			// editable only while "not satisfied" is chosen.
			mNoSatisfiedEdit.setEnabled(false);

			switch (v.getId()) {
			case R.id.main_servicerating_satisfiedCheck:
				mEvaluationLevel = 1;
				break;
			case R.id.main_servicerating_ordinaryCheck:
				mEvaluationLevel = 2;
				break;
			case R.id.main_servicerating_noSatisfiedCheck:
				mEvaluationLevel = 3;
				mNoSatisfiedEdit.setEnabled(true);
				break;
			}

			mSelectCheckBox = (CheckBox) v;

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views and fields are set up only when AppISKill returns false; otherwise the listeners
		// below have nothing assigned to work on.
		if (!CSSApplication.AppISKill(this)) {

			setContentView(R.layout.main_servicerating);
			mContext = this;

			// Null if the extra is absent; it is passed unchanged to setEvaluationInfo on submit.
			mReportId = getIntent().getStringExtra("report_id");

			initView();
		}
	};

	public void initView() {
		initTitleBar();
		mSubmitBtn = (Button) findViewById(R.id.main_servicerating_submitBtn);
		mSubmitBtn.setOnClickListener(SubmitBtnOnClickListener);
		mCancelBtn = (Button) findViewById(R.id.main_servicerating_cancelBtn);
		mCancelBtn.setOnClickListener(CancelBtnOnClickListener);
		mSatisfiedCheck = (CheckBox) findViewById(R.id.main_servicerating_satisfiedCheck);
		mSatisfiedCheck.setOnClickListener(CheckBoxOnCheckedChangeListener);
		mOrdinaryCheck = (CheckBox) findViewById(R.id.main_servicerating_ordinaryCheck);
		mOrdinaryCheck.setOnClickListener(CheckBoxOnCheckedChangeListener);
		mNoSatisfiedCheck = (CheckBox) findViewById(R.id.main_servicerating_noSatisfiedCheck);
		mNoSatisfiedCheck.setOnClickListener(CheckBoxOnCheckedChangeListener);
		mNoSatisfiedEdit = (EditText) findViewById(R.id.main_servicerating_noSatisfiedEdit);
		// The default choice is "satisfied", so submitting without clicking a box sends level 1.
		mSatisfiedCheck.setChecked(true);
		mSelectCheckBox = mSatisfiedCheck;
		mEvaluationLevel = 1;
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft(mTitlebar2LeftOnClickListener);
		titlebar.setCenterText(R.string.main_servicerating_titlebar_centerTxt);

	}

	@Override
	public void response(int state, Object data, int urlHashCode, int connectID) {
		// Only SETEVALUATIONINFO results are posted to the handler, so receiveSetEvaluationInfo
		// runs on the handler's thread; for any other connectID the obtained message is never
		// sent.
		Message msg = mResponseHandler.obtainMessage();
		switch (connectID) {

		case NetWork.SETEVALUATIONINFO:

			msg.what = NetWork.SETEVALUATIONINFO;
			msg.obj = data;
			msg.sendToTarget();

			break;
		}

	}

	Handler mResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case NetWork.SETEVALUATIONINFO:
				receiveSetEvaluationInfo(msg.obj);
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same route to Main as the cancel button, after which the event still goes on to the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mContext, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void receiveSetEvaluationInfo(Object data) {

		@SuppressWarnings("unchecked")
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) data;

		String code = paMap.getStringBykey("/packet/code");

		// "00" means success; any other code shows /packet/fail_cause, or the generic network
		// error string when that cause is null or empty.
		if (code.equals("00")) {
			
			
			Intent intent = new Intent(mContext, WXEntryActivity.class);
			startActivity(intent);
			
			
			
		} else {
			String tips = paMap.getStringBykey("/packet/fail_cause");

			if (tips == null || tips.equals("")) {

				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}
		}

	}

}
