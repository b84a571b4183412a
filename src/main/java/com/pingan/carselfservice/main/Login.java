/*
 * Takes a phone number and asks the server for the cases tied to it. The compensate button sends
 * getCaseLl, and response() posts that reply to responseHandler. receiveGetCaseLl then either
 * hands the whole response to TaskList through the static TaskList.DATALIST and moves there, or
 * shows an alert. The simple-compensate button's listener has an empty body.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

/*
 * 选择预估理赔 || 查看更多有效保单
 * */

public class Login extends Activity implements HttpDataHandler {
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private EditText mPhoneEdit;
	private Button mCompensateBtn;// 查看有效保单
	private Button mSimpleCompensateBtn;// 简易标的定损

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login);
		mContext = this;
		initView();
	}

	public void initView() {
		mCompensateBtn = (Button) findViewById(R.id.main_login_compensateBtn);
		mCompensateBtn.setOnClickListener(mCompensateBtnOnClickListener);
		mSimpleCompensateBtn = (Button) findViewById(R.id.main_login_simpleCompensateBtn);
		mSimpleCompensateBtn
				.setOnClickListener(mSimpleCompensateBtnOnClickListener);
		mPhoneEdit = (EditText) findViewById(R.id.main_login_phoneEdit);
	}

	/*
	 * 查看有效保单
	 */
	View.OnClickListener mCompensateBtnOnClickListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			// Input is trimmed; blank input returns without a request or any message.
			String report_mobile = mPhoneEdit.getText().toString().trim();
			if (report_mobile.equals("")) {
				return;
			}
			NetWork mNetWork = new NetWork(Login.this);
			mNetWork.getCaseLl(report_mobile);
		}
	};

	/*
	 * 简易标的定损
	 */
	View.OnClickListener mSimpleCompensateBtnOnClickListener = new View.OnClickListener() {

		public void onClick(View arg0) {

		}
	};

	/**
	 * The fourth argument is the request id (connectID in Currentorder). The first is the state,
	 * which Currentorder reads as its result type.
	 */
	@Override
	public void response(int state, Object data, int urlHashCode, int urlId) {

		// Only the response object is forwarded and the state is dropped, so receiveGetCaseLl
		// judges success by the packet code alone.
		if (urlId == NetWork.GETCASELL) {
			Message msg = responseHandler.obtainMessage();
			msg.what = NetWork.GETCASELL;
			msg.obj = data;
			msg.sendToTarget();
		} else if (urlId == NetWork.UPLOADPIC) {
			// Upload replies are only logged; any other id is ignored.
			Log.d(TAG, data.toString());

		}
	}

	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs receiveGetCaseLl on the handler's thread rather than inside the network
			// callback.
			case NetWork.GETCASELL:
				receiveGetCaseLl(msg.obj);
				break;

			}
		};

	};

	public void receiveGetCaseLl(Object data) {
		PAHashMap<String, Object> result = (PAHashMap<String, Object>) data;
		String code = result.getStringBykey("/packet/code");
		if (code.equals("00")) {
			// The Intent below carries no extras, so this static is the only path by which
			// TaskList gets the response.
			TaskList.DATALIST = data;
			Intent intent = new Intent(mContext, TaskList.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so pressing back in TaskList does
			// not return here.
			finish();
		} else {
			String tips;
			tips = result.getStringBykey("/packet/fail_cause");
			// A null or empty fail_cause falls back to the generic network_service_error message.
			if (tips != null && !tips.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
		}
	}
}
