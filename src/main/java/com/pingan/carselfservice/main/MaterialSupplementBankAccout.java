/*
 * Lets the user enter the bank account for one material entry and stores it as the first item of
 * that material's pic_list. onCreate calls initView, which reads the intent extras and fetches the
 * material object from the MaterialTypeManage singleton. initAccountInfoList then builds three
 * rows and pre-fills them from any saved item. Tapping the bank row opens BankList for a result,
 * and onActivityResult records the chosen bank in mBankHashMap and shows it. The setting button
 * validates the input, then either writes the new item or empties pic_list, calling notifysevaData
 * in both cases.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.HeadListViewAdapter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.listeners.BankAccountWatcher;
import com.pingan.carselfservice.ui.HeadListView;
import com.pingan.carselfservice.ui.LableItem;
import com.pingan.carselfservice.ui.Titlebar2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialSupplementBankAccout extends Activity{
	private final String TAG = getClass().getSimpleName();
	
	private Context mContext;
	private HeadListView mAccountInfoList;
	private Button mSettingBtn;
	private String mDocType;
	private String mDocName;
	private String mReportId;
	LayoutInflater mLayoutInflater;
	
	private MaterialTypeManage mMaterialTypeManage;
	private JSONObject mCurrentMaterialObj;
	private JSONObject mCurrentPicItem;
	private HeadListViewAdapter mAccountInfoListAdapter;
	
	/**
	 * The "" default is overwritten in initView by getStringExtra, which returns null when the
	 * extra is absent.
	 */
	private String mIinsuredName = "";
	//银行账户列表
	public static final int REQUEST_BANK = 2;
	/**
	 * Holds the chosen bank's name and code, filled from saved data or from the BankList result;
	 * null means no bank is chosen yet, which fails validation.
	 */
	HashMap<String, Object> mBankHashMap;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and fields are set up only when AppISKill returns false.
        if(!CSSApplication.AppISKill(MaterialSupplementBankAccout.this)){
        	mContext = this;
        	mLayoutInflater = LayoutInflater.from(mContext);
        	setContentView(R.layout.main_materialsupplementbankaccout);
        	initView();
        }
    }
    
	public void initTitleBar(){
		Titlebar2 titlebar = (Titlebar2)findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_materialsupplementbankaccout_titlebar_centerTxt);
	}
	
	public void initView(){
		initTitleBar();
		Intent intent = this.getIntent();
		mDocType = intent.getStringExtra("doc_type");
		mDocName = intent.getStringExtra("doc_name");
		mReportId = intent.getStringExtra("report_id");
		
		mIinsuredName = intent.getStringExtra("insured_name");
		
		mSettingBtn = (Button)findViewById(R.id.main_materialsupplementbankaccout_settingBtn);
		mSettingBtn.setOnClickListener(mSettingBtnOnClickListener);
		
		mMaterialTypeManage = MaterialTypeManage.instance();
		// This object's pic_list is what the screen pre-fills from and rewrites on save.
		mCurrentMaterialObj = mMaterialTypeManage.queryMaterialByDocType(mDocType);
		
		initAccountInfoList();
	}
	
	/**
	 * Rows are added in a fixed order (0 holder name, 1 bank name, 2 account edit); getItem(1) and
	 * getItem(2) elsewhere depend on this order.
	 */
	public void initAccountInfoList(){
		mAccountInfoList = (HeadListView)findViewById(R.id.main_materialsupplementbankaccout_accountInfoList);
		List<Object> list = new ArrayList<Object>();
		LableItem accountNameItem = new LableItem(mContext, R.string.main_collecttaskinfo_accountInfoList_accountName, mIinsuredName);
		list.add(accountNameItem);
		
		LableItem bankNameItem = new LableItem(mContext, R.string.main_collecttaskinfo_accountInfoList_bankName, R.string.main_collecttaskinfo_accountInfoList_hintBankName);
		// Child 1 of the label item is its value text, kept so a saved bank name can be shown
		// below.
		TextView bankNameTxt =  (TextView)bankNameItem.getChildAt(1);
		bankNameItem.showImage();
		list.add(bankNameItem);
		
		LinearLayout bankAccountItem = (LinearLayout)mLayoutInflater.inflate(R.layout.ui_headlistview_item_accountinfo, null);
		EditText edit = (EditText)bankAccountItem.getChildAt(1);
		// The watcher is attached before the pre-fill below, so the saved account text also passes
		// through it.
		edit.addTextChangedListener(new BankAccountWatcher(edit));
		list.add(bankAccountItem);
		
		// Any missing key, or a null material object, throws here and is swallowed, leaving the
		// rows unfilled and mBankHashMap null.
		try {
			JSONArray picList = mCurrentMaterialObj.getJSONArray("pic_list");
			if(picList.length() > 0){
				JSONObject picItemData = picList.getJSONObject(0).getJSONObject("data");
				String bank_account = picItemData.getString("bank_account");
				String bank_type_code =  picItemData.getString("bank_type_code");
				String bankName = BankList.getBankNameByBankCode(mContext, bank_type_code);
				bankNameTxt.setText(bankName);
				edit.setText(bank_account);
				
				mBankHashMap = new HashMap<String, Object>();
				mBankHashMap.put("bank_type_name", bankName);
				mBankHashMap.put("bank_type_code", bank_type_code);
			}
		} catch (Exception e) {
		}
		
		mAccountInfoListAdapter = new HeadListViewAdapter(mContext, list, mAccountInfoList.isHeadExist());
		mAccountInfoList.setAdapter(mAccountInfoListAdapter);
		G.setListViewHeightBasedOnChildren(mAccountInfoList);
		// The listener is added after the adapter is set.
		mAccountInfoList.setOnItemClickListener(mAccountInfoListOnItemClickListener);
	}
	
	AdapterView.OnItemClickListener mAccountInfoListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Tests the row id arg3; only id 1 opens the bank picker, whose result returns under
			// REQUEST_BANK.
			if(arg3 == 1){
				Intent intent = new Intent(mContext, BankList.class);
		        startActivityForResult(intent, REQUEST_BANK);
			}
		}
	};
	
	View.OnClickListener mSettingBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// -1 means the input passed; any other value is the string resource to show in the
			// alert.
			int strID = -1;
			try {
				
					//银行账户验证
					LinearLayout bankAccountItem = (LinearLayout)mAccountInfoListAdapter.getItem(2);
					EditText edit = (EditText)bankAccountItem.getChildAt(1);
					// Trims the text and drops inner spaces, e.g. " 1234 5678 90 " becomes
					// "1234567890".
					String bank_account = edit.getText().toString().trim().replace(" ", "");
					// Checks run in order: no bank chosen, then the account equals the hint text
					// or is empty.
					if(mBankHashMap == null){
						strID = R.string.main_collecttaskinfo_submitVerify_bankName;
					}
					else if(getString(R.string.main_collecttaskinfo_accountInfoList_hintBankAccount).equals(bank_account) || bank_account.equals("")){
						strID = R.string.main_collecttaskinfo_submitVerify_bankAccount;
					}
					else if(bank_account.equals("")){
						strID = R.string.main_collecttaskinfo_submitVerify_bankAccountError;
					}
					
					// Built with empty longitude and latitude; it is only stored on the success
					// branch.
					mCurrentPicItem = mMaterialTypeManage.createPicItem(mReportId, mDocType, mDocName, "", "");
					JSONArray picList = mCurrentMaterialObj.getJSONArray("pic_list");
					
					// On a failed check, pic_list is replaced by an empty array and saved before
					// the alert, so any previously stored account is discarded.
					if(strID != -1){
						mCurrentMaterialObj.put("pic_list", new JSONArray());
						mMaterialTypeManage.notifysevaData();
						TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, strID);
					}else{
						
						String bank_type_code = mBankHashMap.get("bank_type_code").toString();
						JSONObject picItemData = new JSONObject();
						picItemData.put("bank_account", bank_account);
						picItemData.put("bank_type_code", bank_type_code);
						// region_code is always "-1", and client_name comes from the insured_name
						// extra.
						picItemData.put("region_code", "-1");
						picItemData.put("client_name", mIinsuredName);
						
						mCurrentPicItem.put("data", picItemData);
						
						mCurrentPicItem.put("pic_item_stage", MaterialTypeManage.PIC_ITEM_STAHE_TAKEPIC);
						// put(0, ...) replaces the first entry, or adds it when the list is empty.
						picList.put(0, mCurrentPicItem);
						mMaterialTypeManage.notifysevaData();
						
						// The screen closes only after a valid save; a failed check leaves it
						// open.
						finish();
					}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker keeps the previous bank selection.
		if (resultCode != Activity.RESULT_OK){
			return;
		}
		Bundle b = data.getExtras();
		switch (requestCode) {
			case REQUEST_BANK:{
				mBankHashMap = new HashMap<String, Object>();
				String bankName = b.getString("bank_type_name");
				mBankHashMap.put("bank_type_name", bankName);
				String bankTypeCode = b.getString("bank_type_code");
				mBankHashMap.put("bank_type_code", bankTypeCode);
				
				// Updates the bank row (position 1) in place rather than rebuilding the list.
				LableItem bankNameItem = (LableItem)mAccountInfoListAdapter.getItem(1);
				TextView bankNametextView = (TextView)bankNameItem.getChildAt(1);
				bankNametextView.setText(bankName);
			}
			break;
		}
		
	}
	

}
