/*
 * Runs the screen where the user picks a repair partner, can add a bank and account number, and
 * submits the case, while showing picture upload progress. onCreate reads the report and damage
 * ids from TaskManage and builds the partner list and the account list. The submit button checks
 * that uploads are done and a partner is chosen, then requests the report status;
 * GETREPORTSTATUSTAG decides whether a "00" reply sends the partner alone (3) or the bank account
 * and then the partner (4). Most network replies reach response() and are posted to mHandler.
 * Upload progress comes from a broadcast receiver that is registered only while the activity is
 * resumed.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.HeadListViewAdapter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.listeners.BankAccountWatcher;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.net.UploadAsyncTask;
import com.pingan.carselfservice.ui.HeadListView;
import com.pingan.carselfservice.ui.LableItem;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpDataHandler so the NetWork requests built with this activity report back through
 * response(), keyed by urlId.
 */
public class CollectTaskInfo extends Activity implements HttpDataHandler {
	private final String TAG = getClass().getSimpleName();
	public static final String PARTNER_COMMEND = "commend";
	public static final String PARTNER_OTHER = "other";
	private HeadListView mPartnerList;
	LayoutInflater mLayoutInflater;
	private HeadListViewAdapter mPartnerListHeadListViewAdapter;
	private ProgressBar mProgressBar, mSmallBar;
	private TextView mProgressTxt, mPromptTxt;
	private ImageButton mReloadImgBtn;
	private LinearLayout mUploadBar;
	List<PAHashMap<String, Object>> commendMapList;
	public static final int REQUEST_PARTNER = 1;
	public static final int REQUEST_BANK = 2;
	/**
	 * Index of the checked partner row; -1 means none yet, and changeSelectItem then has no
	 * previous checkbox to clear.
	 */
	private int mSelectPartnerListItem = -1;
	/**
	 * Picture counts, refreshed by isUploadPicFinish, by a running UploadAsyncTask or by the
	 * upload broadcast, and read by setUploadBarProgress.
	 */
	int mUploadCount = 0;
	int mUploadSuccessCount = 0;
	public final static String UPLOADCHANGERECEIVER = "com.pingan.carselfservice.main.UploadChangeReceiver";
	/**
	 * Registered in onResume and unregistered in onPause, so progress broadcasts sent while paused
	 * are not received.
	 */
	private UploadChangeReceiver mUploadChangeReceiver = new UploadChangeReceiver();
	private HeadListView mAccountInfoList;
	private HeadListViewAdapter mAccountInfoListAdapter;
	// 提交按钮
	private Button mSubmitBtn;
	private TaskManage mTaskManage;
	private Context mContext;
	private String mReportId;
	private String mDamageId;
	/**
	 * Partner to submit; its partner_id and partner_name are read when partner info is sent, and
	 * null makes submit show the choose-partner alert.
	 */
	private HashMap<String, Object> mRecommendInfo;
	/**
	 * Stays null until a bank comes back from BankList; once set, submit takes the bank account
	 * path.
	 */
	HashMap<String, Object> mBankHashMap;
	/**
	 * Set just before each report status request so the reply knows which submission to continue:
	 * 3 means partner only, 4 means bank account first; other values make a "00" reply do nothing.
	 */
	private int GETREPORTSTATUSTAG = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppISKill reports true, setup stops here, so no layout is set and no fields are
		// filled.
		if (CSSApplication.AppISKill(CollectTaskInfo.this)) {
			return;
		}
		setContentView(R.layout.main_collecttaskinfo);
		mContext = this;
		mLayoutInflater = LayoutInflater.from(mContext);
		mTaskManage = TaskManage.instance();
		// The ids must be read before initView, because changeUploadAsyncTaskIsRun looks up and
		// starts uploads by mReportId; on JSONException they stay null.
		try {
			mReportId = mTaskManage.getReportId();
			mDamageId = mTaskManage.getDamageId();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initView();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mUploadChangeReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter(UPLOADCHANGERECEIVER);
		registerReceiver(mUploadChangeReceiver, filter);
		super.onResume();
	}

	public void initTitleBar() {
		// titleBar
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_collecttaskinfo_titlebar_centerTxt);
	}

	public void initView() {
		// titleBar
		initTitleBar();
		initPartnerList();
		initAccountInfoList();
		mSubmitBtn = (Button) findViewById(R.id.main_collecttaskinfo_submitBtn);
		mSubmitBtn.setOnClickListener(SubmitBtnOnClickListener);
		// 上传
		mUploadBar = (LinearLayout) findViewById(R.id.main_collecttaskinfo_uploadBar);
		mSmallBar = (ProgressBar) findViewById(R.id.main_collecttaskinfo_uploadBar_smallBar);
		mPromptTxt = (TextView) findViewById(R.id.main_collecttaskinfo_uploadBar_promptTxt);
		mProgressBar = (ProgressBar) findViewById(R.id.main_collecttaskinfo_uploadBar_progressBar);
		mProgressTxt = (TextView) findViewById(R.id.main_collecttaskinfo_uploadBar_progressTxt);
		mReloadImgBtn = (ImageButton) findViewById(R.id.main_collecttaskinfo_uploadBar_reloadImgBtn);
		mReloadImgBtn.setOnClickListener(ReloadImgBtnOnClickListener);
		// Must come after the upload bar views are found, since it ends in setUploadBarProgress,
		// which uses them.
		changeUploadAsyncTaskIsRun();
	}

	public void initPartnerList() {
		mPartnerList = (HeadListView) findViewById(R.id.main_collecttaskinfo_partnerList);
		// A missing recommend list becomes an empty one, so the "other partner" entry can still be
		// added below.
		commendMapList = mTaskManage.getSourceMap().getListByKey(
				"/case_info/recommend_info_list/", "recommend_info");
		if (commendMapList == null) {
			commendMapList = new ArrayList<PAHashMap<String, Object>>();
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < commendMapList.size(); i++) {
			PAHashMap<String, Object> recommend_info = commendMapList.get(i);
			String partner_name = recommend_info.getStringBykey("partner_name");
			// The recommend label is added only when the name lacks it, so it is never doubled;
			// the label is stripped again before partner info is sent.
			if (partner_name.indexOf(getString(R.string.main_collecttaskinfo_partnerList_recommend)) == -1) {
				recommend_info
						.put("partner_name",
								new StringBuilder(
										getString(R.string.main_collecttaskinfo_partnerList_recommend))
										.append(partner_name).toString());
			}
			// Each row's tag map holds "tag" (commend or other) and "data" (the partner map); the
			// click handlers and changeSelectItem read both keys.
			HashMap<String, Object> partnerMap = new HashMap<String, Object>();
			partnerMap.put("tag", PARTNER_COMMEND);
			partnerMap.put("data", recommend_info);
			list.add(getPartnerListChildView(i, partnerMap));
		}
		// The "other" entry, with partner_id "0", is added last to both commendMapList and the row
		// list, so its index is size - 1; with two recommended partners it sits at index 2.
		PAHashMap<String, Object> otherRecommendInfo = new PAHashMap<String, Object>();
		otherRecommendInfo.put("partner_name",
				getString(R.string.main_collecttaskinfo_partnerList_otherPartner));
		otherRecommendInfo.put("partner_id", "0");
		commendMapList.add(otherRecommendInfo);
		HashMap<String, Object> otherMap = new HashMap<String, Object>();
		otherMap.put("tag", PARTNER_OTHER);
		otherMap.put("data", otherRecommendInfo);
		View otherPartner = getPartnerListChildView(commendMapList.size() - 1,
				otherMap);
		list.add(otherPartner);
		mPartnerListHeadListViewAdapter = new HeadListViewAdapter(mContext,
				list, mPartnerList.isHeadExist());
		mPartnerList.setAdapter(mPartnerListHeadListViewAdapter);
		G.setListViewHeightBasedOnChildren(mPartnerList);
		mPartnerList.setOnItemClickListener(mPartnerListOnItemClickListener);
		// The list always holds at least the "other" row, so row 0 is preselected;
		// changeSelectItem(0) from -1 only stores the index, which is why mRecommendInfo is set by
		// hand here.
		if (list.size() > 0) {
			changeSelectItem(0);
			((Button) ((LinearLayout) mPartnerListHeadListViewAdapter.getItem(0))
					.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_btn_on);
			if (commendMapList.size() > 0) {
				mRecommendInfo = commendMapList.get(0);
			}
		}
	}

	/** partnerList item */
	public View getPartnerListChildView(int index, HashMap<String, Object> map) {
		// Child 0 of the row is the checkbox button, tagged with its row index, and child 1 is the
		// name text; the button click selects by that index and then checks itself.
		LinearLayout view = (LinearLayout) mLayoutInflater.inflate(
				R.layout.ui_headlistview_item_partner, null);
		Button btn = (Button) view.getChildAt(0);
		btn.setTag(index);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int indexBtn = Integer.valueOf(v.getTag().toString());
				changeSelectItem(indexBtn);
				v.setBackgroundResource(R.drawable.checkbox_btn_on);
			}
		});
		TextView text1 = (TextView) view.getChildAt(1);
		text1.setHint(R.string.main_collecttaskinfo_partnerList_otherPartner_hint);
		Object dataObject = map.get("data");
		if (dataObject != null) {
			String nameString = G.isStringEmptyOrNull(((HashMap<String, Object>) dataObject).get("partner_name")
					.toString());
			text1.setText(nameString);
		}

		view.setTag(map);
		return view;
	}

	/** 改变伙伴列表的选择状态 */
	public void changeSelectItem(int index) {
		// Clears the previous row's checkbox and takes the new row's "data" as mRecommendInfo; the
		// caller checks the new button. An exception, such as an index outside the adapter, is
		// logged and leaves the stored index unchanged.
		try {
			int mIndex = mSelectPartnerListItem;
			// Picking the row already selected does nothing, so a second click never unchecks it.
			if (mIndex != index) {
				if (mSelectPartnerListItem != -1) {
					((Button) ((LinearLayout) mPartnerListHeadListViewAdapter
							.getItem(mSelectPartnerListItem)).getChildAt(0))
							.setBackgroundResource(R.drawable.checkbox_btn_off);
					LinearLayout mIndexLayout = (LinearLayout) mPartnerListHeadListViewAdapter
							.getItem(index);
					Object dataObject = ((HashMap<String, Object>) mIndexLayout
							.getTag()).get("data");
					if (dataObject != null) {
						mRecommendInfo = ((HashMap<String, Object>) dataObject);
					} else {
						mRecommendInfo = null;
					}
				}
				mSelectPartnerListItem = index;
			}
		} catch (Exception e) {
			Log.d(TAG, "error mSelectPartnerListItem" + mSelectPartnerListItem
					+ "/" + index);
		}

	}

	/**
	 * Rows are fixed by position: 0 insured name, 1 bank name, 2 account entry. The submit
	 * handler, receiveGetReportStatus and onActivityResult fetch rows 1 and 2 by index, so this
	 * order must be kept.
	 */
	public void initAccountInfoList() {
		mAccountInfoList = (HeadListView) findViewById(R.id.main_collecttaskinfo_accountInfoList);
		List<Object> list = new ArrayList<Object>();
		PAHashMap<String, Object> map = mTaskManage.getSourceMap();
		LableItem accountNameItem = new LableItem(mContext,
				R.string.main_collecttaskinfo_accountInfoList_accountName,
				G.isStringEmptyOrNull(map
						.getStringBykey("/case_info/insured_name")));
		list.add(accountNameItem);
		LableItem bankNameItem = new LableItem(mContext,
				R.string.main_collecttaskinfo_accountInfoList_bankName, "");
		bankNameItem
				.getRightText()
				.setHint(
						R.string.main_collecttaskinfo_accountInfoList_hintBankName);
		bankNameItem.showImage();
		list.add(bankNameItem);
		LinearLayout bankAccountItem = (LinearLayout) mLayoutInflater.inflate(
				R.layout.ui_headlistview_item_accountinfo, null);
		EditText edit = (EditText) bankAccountItem.getChildAt(1);
		// Child 1 of the inflated account row is the EditText that the submit handler and
		// receiveGetReportStatus read back.
		edit.addTextChangedListener(new BankAccountWatcher(edit));
		list.add(bankAccountItem);
		mAccountInfoListAdapter = new HeadListViewAdapter(mContext, list,
				mAccountInfoList.isHeadExist());
		mAccountInfoList.setAdapter(mAccountInfoListAdapter);
		G.setListViewHeightBasedOnChildren(mAccountInfoList);
		mAccountInfoList.setOnItemClickListener(mAccountInfoListOnItemClickListener);
	}

	/** partner_list item onClick */
	AdapterView.OnItemClickListener mPartnerListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the list header; for other rows the item id is used as the row index
			// in changeSelectItem.
			if (position != 0) { // 0 head
				changeSelectItem((int) id);
				// The clicked view wraps the row layout, so the checkbox and the tag map come from
				// its first child.
				LinearLayout layout = (LinearLayout) ((HeadListView.HeadListViewItem) view)
						.getChildAt(0);
				((Button) layout.getChildAt(0))
						.setBackgroundResource(R.drawable.checkbox_btn_on);
				HashMap<String, Object> map = (HashMap<String, Object>) layout
						.getTag();
				String tag = map.get("tag").toString();
				if (tag.equals(PARTNER_COMMEND)) {
					HashMap<String, Object> recommend_info = (HashMap<String, Object>) map
							.get("data");
					// A recommended partner with an empty latitude only gets a warning; the
					// selection still stands.
					String latitude = recommend_info.get("latitude").toString();
					if (latitude.equals("")) {
						TipsDialog
								.showDialog(
										mContext,
										TipsDialog.TIPSDIALOG_ALERT,
										R.string.main_collecttaskinfo_partnerList_recommend_noLocation);
					}
				} else if (tag.equals(PARTNER_OTHER)) {
					// The "other" row asks for partners near the current location; the reply
					// arrives as GETPARTNERLL and opens PartnerList.
					NetWork mNetWork = new NetWork(CollectTaskInfo.this);
					String lonitude = BaiduLocation.instance().LOCAITON_LONITUDE;
					String latitude = BaiduLocation.instance().LOCAITON_LATITUDE;
					mNetWork.getPartnerLl(mReportId, lonitude, latitude);
				}
			}
		}
	};

	/** account_info_list item onClick */
	AdapterView.OnItemClickListener mAccountInfoListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Id 1 is the bank name row; its result comes back as REQUEST_BANK.
			if (id == 1) {
				// 跳转到银行列表界面
				Intent intent = new Intent(mContext, BankList.class);
				startActivityForResult(intent, REQUEST_BANK);
			}
		}
	};

	/**
	 * 提交按钮事件
	 */
	View.OnClickListener SubmitBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: all pictures uploaded, partner chosen, bank chosen, account
			// filled. strID holds the alert to show and stays -1 when a request was sent; for
			// example, a bank with an empty account field shows the bank account alert and sends
			// nothing.
			int strID = -1;
			if (isUploadPicFinish()) { // 图片上传完毕
				if (mRecommendInfo != null) {
					LinearLayout lLayout = (LinearLayout) mAccountInfoListAdapter
							.getItem(2);
					boolean isbankAccountSubmit = false; // 是否已选择银行
					EditText view = (EditText) lLayout.getChildAt(1);
					// Spaces are removed so only the digits are checked and later sent;
					// receiveGetReportStatus repeats the same trimming.
					String bank_account = view.getText().toString().trim()
							.replace(" ", "");
					if (mBankHashMap != null) {
						isbankAccountSubmit = true;
						// An account field that still holds the hint text counts as empty.
						if (getString(
								R.string.main_collecttaskinfo_accountInfoList_hintBankAccount)
								.equals(bank_account) || bank_account.equals("")) {
							strID = R.string.main_collecttaskinfo_submitVerify_bankAccount;
						} else {
							if(!bank_account.equals("")){
								// Tag 4 makes a "00" status reply send the bank account, which
								// then chains into the partner submission.
								GETREPORTSTATUSTAG = 4;
								NetWork mNetWork = new NetWork(CollectTaskInfo.this);
								mNetWork.getReportStatus(mReportId);
							}else{
								strID = R.string.main_collecttaskinfo_submitVerify_bankAccountError;
							}
						}

					} else {
						strID = R.string.main_collecttaskinfo_submitVerify_bankName;
					}
					// 未选择银行时只提交伙伴信息
					if (!isbankAccountSubmit) {
						AlertDialog.Builder partnerDialog = new AlertDialog.Builder(
								mContext);
						partnerDialog
								.setTitle(R.string.tipsdialog_title);
						partnerDialog
								.setMessage(R.string.main_collecttaskinfo_confirmDialog_confirm_message);
						partnerDialog.setNegativeButton(
								R.string.tipsdialog_Negative, null);
						partnerDialog.setPositiveButton(
								R.string.tipsdialog_positive,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										GETREPORTSTATUSTAG = 3;
										NetWork mNetWork = new NetWork(
												CollectTaskInfo.this);
										mNetWork.getReportStatus(mReportId);
									}
								});
						partnerDialog.show();
						return;
					}
				} else {
					strID = R.string.main_collecttaskinfo_submitVerify_partner;
				}
			} else { // 还有图片上传
				strID = R.string.main_collecttaskinfo_submitVerify_picture;
			}
			if (strID != -1) {
				Bundle b = new Bundle();
				b.putString("dialog_message", getString(strID));
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, b);
			}
		}
	};

	/**
	 * response Handler
	 */
	private Handler mHandler = new Handler() {
		// The handler is created when the activity is built, so its messages run on the main
		// thread, where the dialogs and views are handled.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetWork.SETPARTNERINFO: {
				receivePartnerInfo(msg.obj);
				break;
			}
			case NetWork.SETBANKACCOUNTINFO: {
				receiveBankAccountInfo(msg.obj);
				break;
			}
			case NetWork.GETREPORTSTATUS: {
				receiveGetReportStatus(msg.obj);
				break;
			}
			}
		};
	};

	/**
	 * response
	 */
	@Override
	public void response(int state, Object obj, int urlHashCode, int urlId) {
		// Replies for partner, bank and status requests are posted to mHandler; the nearby-partner
		// reply is handled right in this call, and other urlIds are ignored.
		Message msg = mHandler.obtainMessage();
		switch (urlId) {
		case NetWork.SETPARTNERINFO: {
			msg.what = NetWork.SETPARTNERINFO;
			msg.obj = obj;
			msg.sendToTarget();
			break;
		}
		case NetWork.SETBANKACCOUNTINFO: {
			msg.what = NetWork.SETBANKACCOUNTINFO;
			msg.obj = obj;
			msg.sendToTarget();
			break;
		}
		case NetWork.GETPARTNERLL: {
			receiveOtherPartnerItemClick(obj);
			break;
		}
		case NetWork.GETREPORTSTATUS: {
			msg.what = NetWork.GETREPORTSTATUS;
			msg.obj = obj;
			msg.sendToTarget();
			break;
		}
		}
	}

	/**
	 * Code "00" continues the submission picked by GETREPORTSTATUSTAG, "02" shows an alert that
	 * jumps to the main screen, and any other code shows the server's fail_cause or a generic
	 * network error.
	 */
	public void receiveGetReportStatus(Object obj) {
		PAHashMap<String, Object> maps = (PAHashMap<String, Object>) obj;
		String code = maps.getStringBykey("/packet/code");
		if (code.equals("00")) {
			if (GETREPORTSTATUSTAG == 3) {
				// The recommend label added in initPartnerList is removed so the bare partner name
				// is sent.
				String partner_id = mRecommendInfo.get("partner_id").toString();
				String partner_name = mRecommendInfo.get("partner_name")
						.toString();
				partner_name = partner_name.replace(
						getString(R.string.main_collecttaskinfo_partnerList_recommend),
						"");
				NetWork mNetWork = new NetWork(CollectTaskInfo.this);
				mNetWork.setPorgressbarCancelable(false);
				mNetWork.setPartnerInfo(mReportId, partner_id, partner_name);
			} else if (GETREPORTSTATUSTAG == 4) {
				LinearLayout lLayout = (LinearLayout) mAccountInfoListAdapter
						.getItem(2);
				EditText view = (EditText) lLayout.getChildAt(1);
				String bank_account = view.getText().toString().trim()
						.replace(" ", "");
				String bank_type_code = mBankHashMap.get("bank_type_code")
						.toString();
				// The region code is always "-1", and the client name is the insured name shown in
				// account row 0.
				String region_code = "-1";
				String client_name = mTaskManage.getSourceMap().getStringBykey(
						"/case_info/insured_name");
				NetWork mNetWork = new NetWork(CollectTaskInfo.this);
				mNetWork.setPorgressbarCancelable(false);
				mNetWork.setBankAccountInfo(mReportId, bank_account,
						bank_type_code, region_code, client_name);
			}
		} else if (code.equals("02")) {
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT_JUMPMAIN,
					R.string.main_takepicguide_getreportstatus_02);
		} else { // 接口请求错误
			String tips = maps.getStringBykey("/packet/fail_cause");
			if (tips != null && !tips.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
						R.string.network_service_error);
			}
		}
	}
	
	/**
	 * 附近伙伴列表选择返回数据
	 */
	public void receiveOtherPartnerItemClick(Object obj) {
		PAHashMap<String, Object> maps = (PAHashMap<String, Object>) obj;
		String code = maps.getStringBykey("/packet/code");
		if (code.equals("00")) {
			// The partner list is read from "/map/packet/partner_info_list"; failures here read
			// "/packet/error" rather than fail_cause.
			ArrayList<PAHashMap<String, Object>> partnerInfoList = (ArrayList<PAHashMap<String, Object>>) maps
					.getListByKey("/map/packet/partner_info_list",
							"partner_info");
			// The partner chosen in PartnerList returns through onActivityResult as
			// REQUEST_PARTNER.
			Intent intent = new Intent(mContext, PartnerList.class);
			intent.putParcelableArrayListExtra("partner_info_list",
					(ArrayList) partnerInfoList);
			startActivityForResult(intent, REQUEST_PARTNER);
		} else {
			// 接口请求错误
			String tips = maps.getStringBykey("/packet/error");
			if (tips != null && !tips.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
						R.string.network_service_error);
			}
		}
	}

	/** 银行卡信息提交 返回参数处理 */
	public void receiveBankAccountInfo(Object obj) {
		PAHashMap<String, Object> maps = (PAHashMap<String, Object>) obj;
		String code = maps.getStringBykey("/packet/code");
		if (code.equals("00")) {
			// 提交
			String partner_id = mRecommendInfo.get("partner_id").toString();
			String partner_name = mRecommendInfo.get("partner_name").toString();
			partner_name = partner_name.replace(
					getString(R.string.main_collecttaskinfo_partnerList_recommend),
					"");
			NetWork mNetWork = new NetWork(this);
			mNetWork.setPorgressbarCancelable(false);
			mNetWork.setPartnerInfo(mReportId, partner_id, partner_name);
			Log.d(TAG, "partner_id:" + partner_id + "partner_name:"
					+ partner_name);
		} else {
			String tips = maps.getStringBykey("/packet/fail_cause");
			if (tips != null && !tips.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
						R.string.network_service_error);
			}
		}
	}

	/** partner 提交 返回参数处理 */
	public void receivePartnerInfo(Object obj) {
		PAHashMap<String, Object> maps = (PAHashMap<String, Object>) obj;
		String code = maps.getStringBykey("/packet/code");
		if (code.equals("00")) {
			// The local task state becomes 3 only after the server accepts the partner.
			mTaskManage.modifyLocalTaskState(mReportId, 3);
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(R.string.main_collecttaskinfo_submit_finish);
			// The dialog can't be cancelled, so the positive button is the only way out; it
			// returns to Main with the activities above it cleared and closes this screen.
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext, Main.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
			dialog.show();
		} else {
			String tips = maps.getStringBykey("/packet/fail_cause");
			if (tips != null && !tips.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
						R.string.network_service_error);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results change state; a cancelled pick leaves the current partner and
		// bank as they were.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUEST_PARTNER: {
				// The chosen partner replaces the tag and text of the selected row, normally the
				// "other" row whose click started the lookup, and becomes mRecommendInfo.
				String partner_name = bundle.get("partner_name").toString();
				mRecommendInfo = new HashMap<String, Object>();
				mRecommendInfo.put("partner_id", bundle.get("partner_id"));
				mRecommendInfo.put("partner_name", partner_name);
				PAHashMap<String, Object> otherMap = new PAHashMap<String, Object>();
				otherMap.put("tag", PARTNER_OTHER);
				otherMap.put("data", mRecommendInfo);
				LinearLayout mLayout = (LinearLayout) mPartnerListHeadListViewAdapter
						.getItem(mSelectPartnerListItem);
				mLayout.setTag(otherMap);
				TextView textView = (TextView) mLayout.getChildAt(1);
				textView.setText(partner_name);
				break;
			}
			case REQUEST_BANK: {
				// 获取从BankList.class中返回来的Bundle数据
				mBankHashMap = new HashMap<String, Object>();
				String bankName = bundle.getString("bank_type_name");
				mBankHashMap.put("bank_type_name", bankName);
				mBankHashMap.put("bank_type_code",
						bundle.getString("bank_type_code"));
				LableItem bankNameItem = (LableItem) mAccountInfoListAdapter
						.getItem(1);
				TextView bankNametextView = (TextView) bankNameItem
						.getChildAt(1);
				bankNametextView.setText(bankName);
				break;
			}
			}
		}
	}

	/**
	 * 上传进度条显示
	 * 
	 * @param errorStrId 错误提示的字符串资源id，-1 表示无错误
	 */
	public void setUploadBarProgress(int errorStrId) {
		// All optional widgets are hidden first and then shown by state: an error shows the reload
		// button and message; equal counts, including 0 of 0, show the finish text; otherwise a
		// percent, e.g. 3 of 8 gives 3 * 100 / 8 = 37 with integer division.
		mProgressBar.setMax(mUploadCount);
		mProgressBar.setProgress(mUploadSuccessCount);
		mReloadImgBtn.setVisibility(View.GONE);
		mSmallBar.setVisibility(View.GONE);
		mProgressTxt.setVisibility(View.GONE);
		if (errorStrId != -1) {
			mReloadImgBtn.setVisibility(View.VISIBLE);
			mPromptTxt.setText(errorStrId);
			mSmallBar.setVisibility(View.GONE);

		} else {
			if (mUploadCount == mUploadSuccessCount) {
				mPromptTxt
						.setText(R.string.main_collecttaskinfo_uploadBar_promptTxt_finish_text);
				Log.d(TAG, "setUploadBarProgress uploadfinish");
			} else {
				mSmallBar.setVisibility(View.VISIBLE);
				mProgressTxt.setVisibility(View.VISIBLE);
				int percent = mUploadSuccessCount * 100 / mUploadCount;
				mProgressTxt.setText(new StringBuilder(String.valueOf(percent))
						.append("%").toString());
			}
		}
	}

	/**
	 * 判断上传线程是否在运行
	 */
	public boolean changeUploadAsyncTaskIsRun() {
		// A running task for this report supplies the counts; otherwise isUploadPicFinish
		// recounts, and a new task is started and registered under the report id if pictures
		// remain. It always returns false.
		UploadAsyncTask uat = CSSApplication.getUploadAsyncTask(mReportId);
		if (uat != null) {
			// 上传线程已经存在
			mUploadCount = uat.getUploadCount();
			mUploadSuccessCount = uat.getUploadSuccessCount();
		} else {
			if (!isUploadPicFinish()) {
				// 重新开启上传图片线程
				UploadAsyncTask uat1 = new UploadAsyncTask(mContext, mReportId,
						mDamageId, G.UPLOADPICTUREURL);
				CSSApplication.addUploadAsyncTask(mReportId, uat1);
				uat1.execute("");
			}
		}
		setUploadBarProgress(-1);
		return false;
	}

	public boolean isUploadPicFinish() {
		// Pictures with picState above 0 count as to upload, and those at the upload-finished
		// state as done. Any exception is swallowed and the counts reached so far are kept, so a
		// failed combineTask gives 0 of 0 and is treated as finished.
		int uploadCount = 0, uploadSuccessCount = 0;
		try {
			JSONObject tempJSON = mTaskManage.combineTask(mReportId, mDamageId);
			JSONArray mPicList = tempJSON.getJSONArray("picList");
			for (int i = 0; i < mPicList.length(); i++) {
				JSONArray picItemList = mPicList.getJSONObject(i)
						.getJSONArray("picItemList");
				JSONObject jsonObject;
				for (int j = 0; j < picItemList.length(); j++) {
					jsonObject = picItemList.getJSONObject(j);
					int picState = jsonObject.getInt("picState");
					if (picState > 0) {
						uploadCount++;
					}
					// 3 表示已上传成功
					if (picState == TaskManage.LOCALTASKINFO_PICLIST_PICITEMLIST_PICSTATE_UPLOADFINISH) {
						uploadSuccessCount++;
					}
				}
			}
		} catch (Exception e) {

		}
		mUploadCount = uploadCount;
		mUploadSuccessCount = uploadSuccessCount;
		return uploadCount == uploadSuccessCount;
	}

	/**
	 * 上传进度广播接收器
	 */
	private class UploadChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, 0 and -1, which shows the finish text with no error.
			mUploadCount = intent.getIntExtra("uploadcount", 0);
			mUploadSuccessCount = intent.getIntExtra("uploadsuccesscount", 0);
			int errorStrId = intent.getIntExtra("exception", -1);
			setUploadBarProgress(errorStrId);
		}
	}

	/**
	 * 上传失败重新上传OnClick
	 */
	View.OnClickListener ReloadImgBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 取消上传线程
			UploadAsyncTask uat = CSSApplication.getUploadAsyncTask(mReportId);
			if (uat != null) {
				uat.cancel(true);
			}
			// 重新开启上传图片线程
			UploadAsyncTask uat1 = new UploadAsyncTask(mContext, mReportId,
					mDamageId, G.UPLOADPICTUREURL);
			CSSApplication.addUploadAsyncTask(mReportId, uat1);
			uat1.execute("");
			setUploadBarProgress(-1);
		}
	};

}
