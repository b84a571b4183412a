/*
 * Activity showing the verified user's phone, masked ID number and car list from the UserInfo
 * singleton, with the title bar's right button toggling an edit mode for the phone. Saving accepts
 * an empty number or one that passes G.verifyMobileNo and stores a changed value through
 * notifySave. The switch-user button wipes all user data and opens UserVerify, while the add-car
 * button opens UserVerify and keeps this screen. onStart leaves edit mode and refreshes the text
 * and list each time the screen shows, so they reflect UserInfo whenever the user returns.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.UserSettingCarNumListAdapter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.ui.Titlebar2;

import java.util.List;

public class UserSetting extends Activity {
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private EditText mReportMobileEdit;
	private TextView mIdentityNumEdit;
	private Button mSettingBtn;
	private Button addCarMarkBtn;
	private ListView mCarNumList;
	private UserInfo mUserInfo;
	
	/**
	 * Static, so it is shared across instances and readable from other classes; onStart sets it
	 * back to false.
	 */
	public static boolean CAREDITSTATUS = false; //编辑状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When CSSApplication.AppISKill reports true, setup stops here and nothing below runs.
		if (CSSApplication.AppISKill(this)) {
			return;
		}
		mContext = this;
		mUserInfo = UserInfo.instance();
		setContentView(R.layout.main_usersetting);
		mUserInfo.getAllPolicyID();
		initView();
	}

	public void initTitleBar() {
		final Titlebar2 titlebar = (Titlebar2) this.findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_userSetting_titlebar_centerTxt_commend);
		titlebar.setRightText(R.string.main_userSetting_edit);
	
		titlebar.showRight(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap in edit mode saves; otherwise it switches into edit mode.
				if(CAREDITSTATUS){
					/**
					 * 编辑状态 保存修改内容
					 */
					String reportMobile = mReportMobileEdit.getText().toString().trim();
					// An empty phone passes and is saved as ""; a non-empty one failing
					// G.verifyMobileNo shows a dialog and keeps edit mode.
					if (reportMobile.length() > 0
							&& !G.verifyMobileNo(reportMobile)) {
						TipsDialog
								.showDialog(
										mContext,
										TipsDialog.TIPSDIALOG_ALERT,
										R.string.main_userSetting_modifyMobilePhoneDialog_errorMessage);
						return;
					}
					// Saves only on change; notifySave updates both the shared file and the
					// preferences.
					if(!reportMobile.equals(mUserInfo.reportMobile)){
						mUserInfo.reportMobile = reportMobile;
						mUserInfo.notifySave();
					}
					
					
					/**
					 * 保存成功后修改状态
					 */
					CAREDITSTATUS = false;
					titlebar.setRightText(R.string.main_userSetting_edit);
					
					mReportMobileEdit.setBackgroundColor(Color.TRANSPARENT);
					mReportMobileEdit.setEnabled(false);
				

				}else{
					/**
					 * 非编辑状态 修改为编辑状态
					 */
					CAREDITSTATUS = true;
					titlebar.setRightText(R.string.main_userSetting_achieve);
					mReportMobileEdit.setBackgroundResource(R.drawable.main_servicerating_editbg_shape);
					mReportMobileEdit.setEnabled(true);
						
				}
				
				//刷新数据
			((BaseAdapter)	mCarNumList.getAdapter()).notifyDataSetChanged();
				
				//在刷新列表后 需重新设定它的高度
				G.setListViewHeightBasedOnChildren(mCarNumList);
				
				
				
			}
		});
	}

	public void initView() {
		mReportMobileEdit = (EditText) findViewById(R.id.main_userSetting_reportMobileEdit);
		// The phone field starts read-only with no background until edit mode turns them on.
		mReportMobileEdit.setBackgroundColor(Color.TRANSPARENT);
		mReportMobileEdit.setEnabled(false);
		mIdentityNumEdit = (TextView) findViewById(R.id.main_userSetting_identityNumEdit);
		mSettingBtn = (Button) findViewById(R.id.main_userSetting_settingBtn);
		mSettingBtn.setOnClickListener(mSettingBtnOnClickListener);
		addCarMarkBtn = (Button) findViewById(R.id.main_userSetting_addCarMarkBtn);
		addCarMarkBtn.setOnClickListener(addCarMarkBtnOnClickListener);

		mCarNumList = (ListView) findViewById(R.id.main_usersetting_carNumList);
		List<CarMarkInfo> data = mUserInfo.getCarMarkList();
		// The adapter receives the list object UserInfo holds at this moment, so removals made in
		// UserInfo appear after notifyDataSetChanged.
		UserSettingCarNumListAdapter userSettingCarNumListAdapter = new UserSettingCarNumListAdapter(
				mContext, data, R.layout.main_usersetting_carnumlist_adapter_item, 
				mCarNumList,mUserInfo);
		
		mCarNumList.setAdapter(userSettingCarNumListAdapter);
		
		//根据子项重新设定列表高度
		G.setListViewHeightBasedOnChildren(mCarNumList);
		
		mCarNumList
				.setOnItemClickListener(mCarNumListOnItemClickListener);

		// Wired last because its listener uses mReportMobileEdit and mCarNumList assigned above.
		initTitleBar();
	}

	public void setDefaultText() {

		
		mReportMobileEdit.setText(mUserInfo.reportMobile);
		mIdentityNumEdit.setText(replaceCertificateNo(mUserInfo.certificateNo));
		
	}
	 @Override
	protected void onStart() {
		super.onStart();
		 // Resetting on every start discards a phone edit that was not saved.
		 CAREDITSTATUS = false;
		 ((Titlebar2) findViewById(R.id.titleBar)).setRightText(R.string.main_userSetting_edit);
		 mReportMobileEdit.setBackgroundColor(Color.TRANSPARENT);
		 mReportMobileEdit.setEnabled(false);
		 ((BaseAdapter) mCarNumList.getAdapter()).notifyDataSetChanged();
		 G.setListViewHeightBasedOnChildren(mCarNumList);
		 setDefaultText();
	}

	 
	public static String replaceCertificateNo(String certificateNo) {
		// Only 15 or 18 characters are masked: all but the last 10 kept, six '*', then the last 4,
		// so length is unchanged. Example: "123456789012345678" becomes "12345678******5678".
		// Other lengths are returned as is.
		if (certificateNo.length() == 15 || certificateNo.length() == 18) {
			String replaceFlag = "******";
			certificateNo = certificateNo.substring(0,
					certificateNo.length() - 10)
					+ replaceFlag
					+ certificateNo.substring(certificateNo.length() - 4,
							certificateNo.length());

		}
		return certificateNo;
	}

	View.OnClickListener mSettingBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(R.string.main_userSetting_changeUserDialog_message);
			dialog.setPositiveButton(
					R.string.main_userSetting_changeUserDialog_positive,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Data is cleared before UserVerify starts, and finish() removes this
							// screen from the back stack.
							mUserInfo.cleanUserPreferences();
							Intent intent = new Intent();
							intent.setClass(mContext, UserVerify.class);
							// Class.toString() gives "class " plus the full class name.
							intent.putExtra("class", UserSetting.class
									.toString());
							startActivity(intent);
							finish();
						}
					});
			dialog.setNegativeButton(R.string.tipsdialog_Negative, null);
			dialog.show();
		}

	};
	View.OnClickListener addCarMarkBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Unlike switching user, this keeps the current data and leaves this screen open.
			Intent intent = new Intent();
			intent.setClass(mContext, UserVerify.class);
			intent.putExtra("class", UserSetting.class.toString());
			startActivity(intent);
		}
	};
	AdapterView.OnItemClickListener mCarNumListOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
		}
	};

}
