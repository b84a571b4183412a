/*
 * Shows one claim case's list of materials that still need supplementing and uploads those that
 * have photos taken. The case arrives through the static DATALIST before launch. initView reads
 * its header fields and need_upload_attach_list, then hands that list to the MaterialTypeManage
 * singleton, which keeps each material's JSON with its pic_list stages. A row tap opens an editor
 * activity chosen by doc_type, and the upload button runs an UploadMaterialAsyncTask over the
 * materials that have photos waiting. Network replies from response and upload callbacks from
 * mIUploadFinishedListener both become messages on mResponseHandler, which refreshes the list,
 * shows dialogs or sends bank data.
 */
package com.pingan.carselfservice.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.MaterialSupplementInfoAdapter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.listeners.IUploadFinishedListener;
import com.pingan.carselfservice.net.MaterialSupplementInfoNetHelper;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.net.UploadMaterialAsyncTask;
import com.pingan.carselfservice.ui.HeadListView;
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
 * 材料补录列表
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class MaterialSupplementInfo extends Activity implements HttpDataHandler {

	private final String			TAG						= getClass().getSimpleName();

	private Context					mContext				= null;
	/**
	 * Rows from the case's need_upload_attach_list. After initView this is never null, because a
	 * missing list is replaced by an empty one. The adapter shares it, and
	 * getCanUploadMaterialList walks it by index.
	 */
	private List<PAHashMap<String, Object>>	mNeedUploadAttachList	= null;

	/**
	 * NEEDUPLOADATTACH, MATERIAL and INDEX are the keys of each map built by
	 * getCanUploadMaterialList and passed to the upload task; MATERIAL is read back from
	 * uploadState.obj in the STATE_UPDATEUI branch.
	 */
	public static final String		NEEDUPLOADATTACH		= "needuploadattach";
	private MaterialSupplementInfoAdapter mListAdapter	= null;

	public static final String		MATERIAL				= "material";
	public static final String		INDEX					= "index";

	/**
	 * Set when the user confirms an upload and cleared only by a failure message. While it is
	 * true, row taps do nothing, back and title-bar exit go through the dialog in beforeFinish,
	 * and onResume/onPause attach and detach the task listener.
	 */
	private boolean					mIsStartUpload			= false;
	private Button					mUploadBtn				= null;

	private String					mReoprtId				= null;

	private PAHashMap<String, Object>		mData					= null;

	private HeadListView			mList					= null;
	private List<HashMap<String, Object>>	mCanUploadMaterialList	= null;

	/**
	 * beforeFinish only reads this value, to choose between leaving at once and asking first;
	 * nothing in this class writes it.
	 */
	public static boolean			ISUPLOADFINISHED		= false;

	/**
	 * 银行卡姓名
	 * */
	private String					mInsuredName			= null;

	private UploadMaterialAsyncTask	mUploadMaterialAsyncTask;

	private MaterialTypeManage		mMaterialTypeManage;

	/**
	 * Case data set by the caller before this activity starts; MaterialSupplementList stores the
	 * tapped row here. initView casts it to PAHashMap and reads fields from it, so it must be set
	 * before onCreate runs.
	 */
	public static Object			DATALIST				= null;

	private MaterialSupplementInfoNetHelper mMaterialSupplementInfoNetHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When CSSApplication.AppISKill returns true, all setup is skipped and the views and
		// fields stay null.
		if (!CSSApplication.AppISKill(this)) {
			Log.d("welcome", this.getClass().getSimpleName() + " onCreate "
					+ G.getPhoneCurrentTime());
			mContext = this;
			setContentView(R.layout.main_materialsupplementinfo);

			mMaterialSupplementInfoNetHelper = new MaterialSupplementInfoNetHelper(
					this);

			initView();
			Log.d("welcome", this.getClass().getSimpleName()
					+ " onCreate error" + G.getPhoneCurrentTime());
		}
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// beforeFinish returns true when it has already handled leaving, either directly
				// or through a dialog, so finish runs here only if no upload has started.
				if (!beforeFinish()) {
					finish();
				}

			}
		});
		titlebar.setCenterText(R.string.main_materialsupplementinfo_titlebar_centerTxt);
	}

	public void initView() {

		initTitleBar();

		// Unchecked cast of the shared static. If DATALIST is null, the getStringBykey calls below
		// fail.
		mData = (PAHashMap<String, Object>) DATALIST;

		TextView reportIdTxt = (TextView) findViewById(R.id.main_materialsupplementinfo_reportIdTxt);
		TextView carMarkTxt = (TextView) findViewById(R.id.main_materialsupplementinfo_carMarkTxt);
		TextView reportTimeTxt = (TextView) findViewById(R.id.main_materialsupplementinfo_reportTimeTxt);

		reportIdTxt.setText(mData.getStringBykey("report_id"));
		carMarkTxt.setText(mData.getStringBykey("car_mark"));
		reportTimeTxt.setText(mData.getStringBykey("report_time"));

		mUploadBtn = (Button) findViewById(R.id.main_materialsupplementinfo_uploadBtn);
		mUploadBtn.setOnClickListener(mUploadBtnOnClickListener);

		mList = (HeadListView) findViewById(R.id.main_materialsupplementinfo_list);

		mReoprtId = mData.getStringBykey("report_id");
		mInsuredName = mData.getStringBykey("insured_name");

		// Path query into the case map. If the path is absent, the list falls back to empty, so
		// the adapter and the upload scan always get a list.
		mNeedUploadAttachList = mData.getListByKey(
				"/caseinfo/need_upload_attach_list/", "need_upload_attach_info");

		if (mNeedUploadAttachList == null) {
			mNeedUploadAttachList = new ArrayList<PAHashMap<String, Object>>();
		}

		mMaterialTypeManage = MaterialTypeManage.instance();

		// Must run before initList in onStart and before any queryMaterialByDocType call, because
		// the singleton's per-material state is set up here for this report id and attachment
		// list.
		mMaterialTypeManage.init(mContext, mReoprtId, mNeedUploadAttachList);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The adapter is rebuilt on every start, so returning from an editor screen shows the
		// current material state, and mIsStartUpload carries over.
		initList();
	}

	@SuppressWarnings("deprecation")
	public void initList() {

		mListAdapter = new MaterialSupplementInfoAdapter(mContext,
				mNeedUploadAttachList, mList.isHeadExist(),
				R.layout.main_materialsupplementinfo_adapter_item);
		mListAdapter.setIsStartUpload(mIsStartUpload);

		mList.setAdapter(mListAdapter);
		mList.setOnItemClickListener(mListOnItemClickListener);

		// Sets the list's height from the heights of all its child rows.
		G.setListViewHeightBasedOnChildren(mList);
	}

	AdapterView.OnItemClickListener	mListOnItemClickListener	= new AdapterView.OnItemClickListener() {

																	@Override
																	public void onItemClick(
																			AdapterView<?> arg0,
																			View arg1,
																			int arg2,
																			long id) {

																		// Rows are inert once an upload has started. The
																		// long id, not the position arg2, is cast to int and
																		// used as the getItem index. toString on a missing
																		// doc_type or doc_name throws.
																		if (!mIsStartUpload) {

																			HashMap<String, Object> map = (HashMap<String, Object>) mListAdapter.getItem((int) id);

																			String doc_type = map
																					.get("doc_type")
																					.toString();
																			String doc_name = map
																					.get("doc_name")
																					.toString();

																			// Routes by doc_type. "219" and "GX01" open
																			// MaterialSupplementOther, "payment_info" opens the
																			// bank-account screen with the insured name added,
																			// and any other type opens MaterialSupplementGuide.
																			if (doc_type
																					.equals("219")
																					|| doc_type
																							.equals("GX01")) {
																				// 其他证明材料
																				otherIntent(
																						doc_type,
																						doc_name);
																			} else if (doc_type
																					.equals("payment_info")) {
																				// 银行信息补录
																				Intent intent = new Intent();
																				intent.setClass(
																						mContext,
																						MaterialSupplementBankAccout.class);
																				intent.putExtra(
																						"doc_type",
																						doc_type);
																				intent.putExtra(
																						"doc_name",
																						doc_name);
																				intent.putExtra(
																						"report_id",
																						mReoprtId);
																				intent.putExtra(
																						"insured_name",
																						mInsuredName);
																				startActivity(intent);

																			} else {
																				// 一般的材料提交，或者扫描件
																				guideIntent(
																						doc_type,
																						doc_name);
																			}
																		}
																	}
																};

	/**
	 * 其他证明材料
	 * 
	 * @param doc_type
	 * @param doc_name
	 */
	public void otherIntent(String doc_type, String doc_name) {
		Intent intent = new Intent();
		intent.setClass(mContext, MaterialSupplementOther.class);
		intent.putExtra("doc_type", doc_type);
		intent.putExtra("doc_name", doc_name);
		intent.putExtra("report_id", mReoprtId);
		startActivity(intent);
	}

	/**
	 * 一般的材料提交，或者扫描件
	 * 
	 * @param doc_type
	 * @param doc_name
	 */
	public void guideIntent(String doc_type, String doc_name) {
		Intent intent = new Intent();
		intent.setClass(mContext, MaterialSupplementGuide.class);
		intent.putExtra("doc_type", doc_type);
		intent.putExtra("doc_name", doc_name);
		intent.putExtra("report_id", mReoprtId);
		startActivity(intent);
	}

	View.OnClickListener			mUploadBtnOnClickListener	= new View.OnClickListener() {

																	@Override
																	public void onClick(
																			final View v) {

																		// Recomputed on each click, so only materials that
																		// now hold taken photos are sent. An empty result
																		// shows a tip instead of the confirm dialog.
																		mCanUploadMaterialList = getCanUploadMaterialList();

																		if (mCanUploadMaterialList
																				.size() == 0) {
																			TipsDialog.showDialog(
																					mContext,
																					TipsDialog.TIPSDIALOG_ALERT,
																					R.string.main_materialsupplementinfo_uploadDialog_nullmessage);
																		} else {

																			AlertDialog.Builder dialog = new AlertDialog.Builder(
																					mContext);

																			dialog.setTitle(R.string.tipsdialog_title);
																			dialog.setMessage(R.string.main_materialsupplementinfo_uploadDialog_message);
																			dialog.setNegativeButton(
																					R.string.tipsdialog_Negative,
																					null);
																			dialog.setPositiveButton(
																					R.string.tipsdialog_positive,
																					new DialogInterface.OnClickListener() {

																						@Override
																						public void onClick(
																								DialogInterface dialog,
																								int which) {

																							// The flag and the adapter are updated before the
																							// task starts, so rows lock at once. The button is
																							// then disabled, and only NOTIFYUPLOADFAIL enables
																							// it again, so a second task cannot start while one
																							// runs.
																							mIsStartUpload = true;
																							mListAdapter
																									.setIsStartUpload(mIsStartUpload);

																							String report_id = mData
																									.getStringBykey("report_id");
																							String damage_id = mData
																									.getStringBykey("damage_id");

																							mUploadMaterialAsyncTask = new UploadMaterialAsyncTask(
																									MaterialSupplementInfo.this,
																									report_id,
																									damage_id,
																									mCanUploadMaterialList,
																									mIUploadFinishedListener);
																							mUploadMaterialAsyncTask
																									.execute(new Object());

																							v.setEnabled(false);
																						}
																					});

																			dialog.show();
																		}
																	}
																};

	/**
	 * For each needed attachment, looks up its material JSON by doc_type and adds one map if any
	 * pic_list item is in the PIC_ITEM_STAHE_TAKEPIC stage. The break makes each material appear
	 * at most once, and INDEX records its row. Materials with no JSON, or whose JSON throws, are
	 * skipped. Example: for three rows where only row 1 has pics with stages [finished, takepic],
	 * the result is one map {material, needuploadattach, index=1}.
	 */
	public List<HashMap<String, Object>> getCanUploadMaterialList() {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < mNeedUploadAttachList.size(); i++) {
			PAHashMap<String, Object> needUploadAttach = mNeedUploadAttachList.get(i);

			String needDocType = needUploadAttach.getStringBykey("doc_type");

			JSONObject materialJson = mMaterialTypeManage
					.queryMaterialByDocType(needDocType);

			if (materialJson != null) {
				try {
					JSONArray picList = materialJson.getJSONArray("pic_list");

					for (int j = 0; j < picList.length(); j++) {

						// 有待上传图片的材料加入上传列表
						if (picList.getJSONObject(j).getInt("pic_item_stage") == MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC) {

							HashMap<String, Object> uploadMap = new HashMap<String, Object>();

							uploadMap.put(MATERIAL, materialJson);
							uploadMap.put(NEEDUPLOADATTACH, needUploadAttach);
							uploadMap.put(INDEX, i);

							list.add(uploadMap);
							break;

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return list;

	}

	/**
	 * Local message codes for mResponseHandler. response also puts NetWork connect ids into
	 * msg.what, so these values must differ from NetWork.SETBANKACCOUNTINFO and
	 * MATERIALSUPPLEMENTEND.
	 */
	public final int	NOTIFYDATASETCHANGEED	= 1000;
	public final int	NOTIFYPAYMENTINFO		= 10001;
	public final int	NOTIFYUPLOADFINISH		= 10002;
	public final int	NOTIFYUPLOADFAIL		= 10003;

	@Override
	public void response(int state, Object paHashMap, int urlHashCode,
			int connectId) {
		// Forwards every reply to mResponseHandler with connectId as msg.what, so the handler's
		// switch chooses the receiver. state and urlHashCode are dropped.
		Message msg = mResponseHandler.obtainMessage();
		msg.what = connectId;
		msg.obj = paHashMap;
		msg.sendToTarget();

	}

	/**
	 * obj is the data object of the payment_info material's first photo item. Its three bank
	 * fields are sent with the report id and insured name, and the reply comes back as
	 * NetWork.SETBANKACCOUNTINFO. If any key is missing, no request is sent.
	 */
	public void setBankAccountInfo(Object obj) {

		try {
			JSONObject picItemData = (JSONObject) obj;

			String bank_account = picItemData.getString("bank_account");
			String bank_type_code = picItemData.getString("bank_type_code");
			String region_code = picItemData.getString("region_code");

			mMaterialSupplementInfoNetHelper.setBankAccountInfo(mReoprtId,
					bank_account, bank_type_code, region_code, mInsuredName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler	mResponseHandler	= new Handler() {

									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case NOTIFYDATASETCHANGEED:
											mListAdapter
													.notifyDataSetChanged();

											break;

										case NOTIFYPAYMENTINFO:// 银行卡信息补录
											setBankAccountInfo(msg.obj);

											break;
										case NOTIFYUPLOADFINISH:
											// 文件上传结束
											TipsDialog
													.showDialog(
															mContext,
															TipsDialog.TIPSDIALOG_ALERT_JUMPMAIN,
															R.string.main_materialsupplementinfo_uploadDialog_uploadfinishMessage);
											break;
										case NOTIFYUPLOADFAIL:// 上传失败

											// For a failure, msg.obj is the UploadState obj passed
											// on by the listener. Its text is put into the failure
											// message through String.format.
											String materialName = msg.obj.toString();

											String message = String
													.format(getString(R.string.main_materialsupplementinfo_uploadDialog_uploadfailMessage),
															materialName);

											TipsDialog
													.showDialog(
															mContext,
															TipsDialog.TIPSDIALOG_ALERT,
															message);

											// Restores the pre-upload state so the user can edit
											// rows and try again.
											mUploadBtn.setEnabled(true);
											mIsStartUpload = false;
											mListAdapter
													.setIsStartUpload(mIsStartUpload);
											mListAdapter
													.notifyDataSetChanged();

											break;
										// Reply to the bank account request; the end of the
										// supplement is handled by recevieMaterialSupplementEnd.
										case NetWork.SETBANKACCOUNTINFO:
											receiveSetBankAccountInfo(msg.obj);

											break;
										case NetWork.MATERIALSUPPLEMENTEND:
											recevieMaterialSupplementEnd(msg.obj);
											break;
										}
									}

								};

	private void receiveSetBankAccountInfo(Object data) {
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) data;
		// Only code "00" counts as success. Then the payment_info material's first photo item is
		// marked upload-finished, saved through notifysevaData, and a list refresh is queued. Any
		// other code is ignored.
		if (paMap.getStringBykey("/packet/code").equals("00")) {
			try {

				String doc_type = "payment_info";

				mMaterialTypeManage.queryMaterialByDocType(doc_type)
						.getJSONArray("pic_list")
						.getJSONObject(0)
						.put("pic_item_stage", MaterialTypeManage.PIC_ITEM_STAHE_UPLOADFINISH);
				mMaterialTypeManage.notifysevaData();

				Message msg = mResponseHandler.obtainMessage();
				msg.what = NOTIFYDATASETCHANGEED;
				msg.sendToTarget();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void recevieMaterialSupplementEnd(Object data) {
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) data;
		if (paMap.getStringBykey("/packet/code").equals("00")) {
			Log.e(TAG, "MaterialSupplementEnd 返回成功");
		} else {
			String tips = paMap.getStringBykey("/packet/error");
			// When there is no error text, an empty toast is still shown.
			if ((tips == null) || tips.equals("")) {
				tips = "";
			}
			G.showToast(mContext, tips, false);
			Log.e(TAG, "MaterialSupplementEnd 返回错误 " + tips);
		}

	}

	IUploadFinishedListener	mIUploadFinishedListener	= new IUploadFinishedListener() {

															@Override
															public void uploadFinished(
																	boolean isSuccess,
																	Object obj) {
																UploadMaterialAsyncTask.UploadState uploadState = (UploadMaterialAsyncTask.UploadState) obj;

																// Three states are handled: whole upload finished,
																// one material failed, or one material uploaded
																// (STATE_UPDATEUI). Any other state is ignored.
																if (uploadState.state == UploadMaterialAsyncTask.UploadState.STATE_UPLOADFINISH) {
																	Message msg = mResponseHandler
																			.obtainMessage();
																	msg.what = NOTIFYUPLOADFINISH;// 上传完成
																	msg.sendToTarget();
																} else if (uploadState.state == UploadMaterialAsyncTask.UploadState.STATE_UPLOADFAIL) {
																	Message msg = mResponseHandler
																			.obtainMessage();
																	msg.what = NOTIFYUPLOADFAIL;// 上传失败
																	msg.obj = uploadState.obj;
																	msg.sendToTarget();
																} else if (uploadState.state == UploadMaterialAsyncTask.UploadState.STATE_UPDATEUI) {

																	try {
																		// getHasUpload makes the supplement-end request go
																		// out only once per report, on the first material
																		// uploaded. The flag is saved at once, so the
																		// request is not repeated later.
																		if (!mMaterialTypeManage
																				.getHasUpload()) {
																			mMaterialSupplementInfoNetHelper
																					.materialSupplementEnd(mReoprtId);
																			mMaterialTypeManage
																					.setHasUpload(true);
																			mMaterialTypeManage
																					.notifysevaData();
																		}

																		// uploadState.obj is one of the maps from
																		// getCanUploadMaterialList, so MATERIAL gives the
																		// material's JSON.
																		JSONObject materialJson = (JSONObject) ((HashMap<?, ?>) uploadState.obj)
																				.get(MATERIAL);

																		// For payment_info, the first photo item's data
																		// object is passed to setBankAccountInfo through the
																		// handler. Every other material only triggers a list
																		// refresh.
																		if (materialJson
																				.getString("doc_type")
																				.equals("payment_info")) {

																			Object bankObj = materialJson
																					.getJSONArray(
																							"pic_list")
																					.getJSONObject(
																							0)
																					.get("data");

																			Message msg = mResponseHandler
																					.obtainMessage();
																			msg.what = NOTIFYPAYMENTINFO;// 银行信息补录
																			msg.obj = bankObj;
																			msg.sendToTarget();
																		} else {

																			Message msg = mResponseHandler
																					.obtainMessage();
																			msg.what = NOTIFYDATASETCHANGEED;
																			msg.sendToTarget();
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															}
														};

	/**
	 * 上传开始后处理退出操作
	 * 
	 * @return 已处理返回true
	 */
	public boolean beforeFinish() {
		// Returns true whenever an upload has started, even if it only shows a dialog. The caller
		// then must not finish the activity itself.
		if (mIsStartUpload) {
			if (ISUPLOADFINISHED) {
				Intent intent = new Intent(mContext, Main.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing Main and removes the screens
				// above it, including this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(R.string.tipsdialog_title);
				dialog.setMessage(R.string.main_materialsupplementinfo_finishActicityDialog_message);
				dialog.setNegativeButton(
						R.string.main_materialsupplementinfo_finishActicityDialog_negative,
						null);
				dialog.setPositiveButton(
						R.string.main_materialsupplementinfo_finishActicityDialog_positive,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// cancel(true) stops the running task and may interrupt its thread
								// before the app returns to Main.
								mUploadMaterialAsyncTask.cancel(true);
								Intent intent = new Intent(mContext, Main.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						});

				dialog.show();
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed only when beforeFinish has handled it. Otherwise the default
		// handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (beforeFinish()) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Attaches the listener again after a pause so upload callbacks reach this activity. A
		// list refresh is then queued to show any progress made in the meantime.
		if (mIsStartUpload && (mUploadMaterialAsyncTask != null)) {
			mUploadMaterialAsyncTask
					.setUploadFinishedListener(mIUploadFinishedListener);
		}

		Message msg = mResponseHandler.obtainMessage();
		msg.what = NOTIFYDATASETCHANGEED;
		msg.sendToTarget();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Detaches the listener while the activity is paused. onResume attaches it again.
		if ((mIsStartUpload) && (mUploadMaterialAsyncTask != null)) {
			mUploadMaterialAsyncTask.removemUploadFinishedListener();
		}
	}
}
