/*
 * Shows the damage bill of one insurance claim: case details, parts and labour tables, the total
 * amount, the payment status and a form for entering a bank account. Its data comes from the
 * static CASEDAMAGEBILLCONTENT map, which must be assigned before the activity starts, and from
 * the intent extras report_id, confirm_results and survey_staff_tel_number. Confirming, cancelling
 * and submitting the account each start a NetWork request. Results come back through response(),
 * which wraps each one in a Message for mResponseHandler. The handler, created together with the
 * activity on the main thread, routes the result to receiveSetBankAccountInfo or
 * receiveConfirmClaimResults, which update the screen or move on to ServiceRating.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.HeadListView;
import com.pingan.carselfservice.ui.LableItem;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompensateResult extends Activity implements HttpDataHandler{
	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;
	LayoutInflater mLayoutInflater;
	/**
	 * Request code used when BankList is launched; onActivityResult matches on it to read the
	 * chosen bank.
	 */
	public static final int REQUEST_BANK = 2;
	
	private PAHashMap<String,Object> mDamageBillInfo;//案件台账数据
	private String mReportId;//报案号
	private HeadListView mWorkTimeList;
	/**
	 * Row views for labour-fee items, filled by initFitsData; initWorkTime later inserts a header
	 * row at index 0.
	 */
	private List<Object> mWorkTimeListData = new ArrayList<Object>();
	private HeadListView mCaseInfoList;
	private HeadListView mFitsList;
	/**
	 * Row views for part items, filled by initFitsData; initFitsList later inserts a header row at
	 * index 0.
	 */
	private List<Object> mFitsListData = new ArrayList<Object>();
	private HeadListView mAccountInfoList;
	private HeadListViewAdapter mAccountInfoListAdapter;
	private TextView mTitalAmountTxt;
	private LinearLayout mBtnLayout;
	private Button mConfirmBtn;
	private Button mCancelBtn;
	TextView mPayStatustxt;
	/**
	 * Stays null until a bank is picked in BankList, so the modify-account button uses null to
	 * mean "no bank chosen yet".
	 */
	HashMap<String, Object> mBankHashMap;
	/**
	 * Looked up only when pay_status is 1 and confirm_results is empty, so it can stay null;
	 * confirmClaimResults checks for null before reading its visibility.
	 */
	LinearLayout mAccountLayout;
	LinearLayout mPayInfoLayout;		
	
	/**
	 * These three values are the pay_status codes that initView switches on;
	 * receiveSetBankAccountInfo writes PAYSTATUS_NOPAY back into the bill map.
	 */
	private final int PAYSTATUS_LACK = 1;//未录信息
	private final int PAYSTATUS_NOPAY = 2;//未赔付	
	private final int PAYSTATUS_PAY = 3;//已赔付
	
	/**
	 * Static hand-off slot for the bill map, read once in onCreate and cast to PAHashMap, so the
	 * caller must put the map here before starting the activity.
	 */
	public static Object CASEDAMAGEBILLCONTENT=null;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppISKill returns true, onCreate returns right after super, before the layout, the
		// fields and the views are set up.
		if(CSSApplication.AppISKill(CompensateResult.this)){
			return;
		}
		mContext = this;
		mLayoutInflater = LayoutInflater.from(mContext);
		setContentView(R.layout.main_compensateresult);
		
		mDamageBillInfo = (PAHashMap<String,Object>)CASEDAMAGEBILLCONTENT;
	    mReportId = getIntent().getStringExtra("report_id");

		initView();
	}
	
	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) this.findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_compensateresult_titlebar_centerTxt);
	}
	
	/**
	 * Order matters: initFitsData must run before initFitsList and initWorkTime, because it fills
	 * the row lists that those two give a header and an adapter.
	 */
	public void initView() {
		initTitleBar();
	    initCaseInfo();
	    initFitsData();
	    initFitsList();
	    initWorkTime();
		initAccountInfoList();
		mConfirmBtn = (Button)this.findViewById(R.id.main_compensateresult_confirmBtn);
		mConfirmBtn.setOnClickListener(ConfirmBtnOnClickListener);
		mCancelBtn = (Button)this.findViewById(R.id.main_compensateresult_cancelBtn);
		mCancelBtn.setOnClickListener(CancelBtnOnClickListener);
		mTitalAmountTxt = (TextView)this.findViewById(R.id.main_compensateresult_worktimeInfo_totalAmount);
		String totalAmount  = G.isStringEmptyOrNull(mDamageBillInfo.getStringBykey("total_amount"));
		mTitalAmountTxt.setText(String.format(getString(R.string.main_compensateresult_worktimeInfo_format), totalAmount));
		String confirm_results = getIntent().getStringExtra("confirm_results");
		String survey_staff_tel_number = getIntent().getStringExtra("survey_staff_tel_number");
		// The staff phone number is formatted into the prompt text only when the extra is
		// non-empty; otherwise the prompt keeps its text from the layout.
		if(!survey_staff_tel_number.equals("")){
			String number = String.format(getString(R.string.main_compensateresult_promptTxt_text), survey_staff_tel_number);
			TextView promptTxt = (TextView)this.findViewById(R.id.main_compensateresult_promptTxt);
			promptTxt.setText(number);
		}
		// The confirm and cancel buttons become visible only when the confirm_results extra is the
		// empty string.
		if(confirm_results.equals("")){
			mBtnLayout = (LinearLayout)this.findViewById(R.id.main_compensateresult_btnLayout);
			mBtnLayout.setVisibility(View.VISIBLE);
		}
		
		mPayInfoLayout = (LinearLayout)this.findViewById(R.id.main_compensateresult_payInfoLayout);
		mPayStatustxt = (TextView)this.findViewById(R.id.main_compensateresult_payStatustxt);
		// pay_status is parsed from its string form. Any value other than 1, 2 or 3 matches no
		// case and leaves both layouts as the XML sets them. For example "2" shows the pay info
		// layout with the not-yet-paid text.
		int pay_status = Integer.valueOf(mDamageBillInfo.getStringBykey("pay_status")).intValue();
		switch(pay_status){
		case PAYSTATUS_LACK:
			if(confirm_results.equals("")){
				mAccountLayout = (LinearLayout)this.findViewById(R.id.main_compensateresult_accountLayout);
				mAccountLayout.setVisibility(View.VISIBLE);
			}
			break;
		case PAYSTATUS_NOPAY:
			mPayInfoLayout.setVisibility(View.VISIBLE);
			mPayStatustxt.setText(R.string.main_compensateresult_payStatustxt_nopay_text);
			break;
		case PAYSTATUS_PAY:
			mPayInfoLayout.setVisibility(View.VISIBLE);
			mPayStatustxt.setText(R.string.main_compensateresult_payStatustxt_pay_text);
			break;
		}
	}

	/**
	 * Builds four label rows in a fixed order: car mark, report time, the report id from the
	 * intent, and partner name. After the adapter is set, the list view is passed to
	 * G.setListViewHeightBasedOnChildren.
	 */
	public void initCaseInfo() {
		mCaseInfoList = (HeadListView) this.findViewById(R.id.main_compensateresult_caseInfoList);
		List<Object> list = new ArrayList<Object>();
		String car_mark = G.isStringEmptyOrNull(mDamageBillInfo.getStringBykey("car_mark"));
		String report_time = G.isStringEmptyOrNull(mDamageBillInfo.getStringBykey("report_time"));
		String partner_name = G.isStringEmptyOrNull(mDamageBillInfo.getStringBykey("partner_name"));
		LableItem reportMark_Item = new LableItem(mContext,
				R.string.main_compensateresult_caseInfo_reportMark,
				car_mark);
		list.add(reportMark_Item);

		LableItem reportTime_Item = new LableItem(mContext,
				R.string.main_compensateresult_caseInfo_reportTime,
				report_time);
		list.add(reportTime_Item);
		
		LableItem reportID_Item = new LableItem(mContext,
				R.string.main_compensateresult_caseInfo_reportID,
				mReportId);
		list.add(reportID_Item);
		
		LableItem partnerName_Item = new LableItem(mContext,
				R.string.main_compensateresult_caseInfo_partnerName,
				partner_name);
		list.add(partnerName_Item);
		
		HeadListViewAdapter adapter = new HeadListViewAdapter(mContext,
				list, mCaseInfoList.isHeadExist());
		
		mCaseInfoList.setAdapter(adapter);
		G.setListViewHeightBasedOnChildren(mCaseInfoList);		
	}
	
    /**
     * Sorts each fits_info entry by fits_type: "2" or "4" becomes a labour row through
     * getWorkTimeItem, and any other type becomes a part row through getFitsItem. A missing list
     * counts as empty. For example, entries of types 1, 2 and 4 give one part row and two labour
     * rows.
     */
    public void initFitsData() {
	    List<PAHashMap<String,Object>> fits_info_list = mDamageBillInfo.getListByKey("/fits_info_list/", "fits_info");
	    if(fits_info_list == null) {
	    	fits_info_list = new ArrayList<PAHashMap<String,Object>>();
	    }
	    for(int i=0; i<fits_info_list.size(); i++) {
	    	PAHashMap<String,Object> fits_info=fits_info_list.get(i);
	    	Bundle bundle = new Bundle();
	    	bundle.putString("fits_name", G.isStringEmptyOrNull(fits_info.getStringBykey("fits_name")));
	    	bundle.putString("fits_price", G.isStringEmptyOrNull(fits_info.getStringBykey("fits_price")));
	    	bundle.putString("fits_count", G.isStringEmptyOrNull(fits_info.getStringBykey("fits_count")));
	    	bundle.putString("fits_mark", G.isStringEmptyOrNull(fits_info.getStringBykey("fits_mark")));
	    	String fits_type = fits_info.getStringBykey("fits_type");
	    	if(fits_type.equals("2") || fits_type.equals("4")) {//工时费
	    		View v = getWorkTimeItem(bundle);
	    		mWorkTimeListData.add(v);
	    	}else {
	           	View v = getFitsItem(bundle);
	           	mFitsListData.add(v);
	    	}	    	
	    }	
	}	
	
	/**
	 * A header row built from string resources goes in at index 0 only when at least one part row
	 * exists, so an empty table gets no header.
	 */
	public void initFitsList() {
		mFitsList = (HeadListView) this.findViewById(R.id.main_compensateresult_fitsList);
		if(mFitsListData.size()>0) {
			Bundle headBundle = new Bundle();
			headBundle.putString("fits_name", getString(R.string.main_compensateresult_fitsInfo_fitsName)); 
			headBundle.putString("fits_price", getString(R.string.main_compensateresult_fitsInfo_fitsPrice));
			headBundle.putString("fits_count", getString(R.string.main_compensateresult_fitsInfo_fitsCount)); 	
			headBundle.putString("fits_mark", getString(R.string.main_compensateresult_fitsInfo_fitsMark)); 			
			LinearLayout head = (LinearLayout)getFitsItem(headBundle);
			mFitsListData.add(0,head);
		}		
		HeadListViewAdapter adapter = new HeadListViewAdapter(mContext, mFitsListData, mFitsList.isHeadExist());
		mFitsList.setAdapter(adapter);
		G.setListViewHeightBasedOnChildren(mFitsList);
	}	
	
	/**
	 * Inflates the parts row layout and writes name, price and count from the bundle into its
	 * first three children. This relies on those children being TextViews in that order.
	 */
	public View getFitsItem(Bundle b) {
		LinearLayout view=(LinearLayout)mLayoutInflater.inflate(R.layout.ui_headlistview_item_fitsinfo, null);
		TextView view0=(TextView)view.getChildAt(0);
		TextView view1=(TextView)view.getChildAt(1);
		TextView view2=(TextView)view.getChildAt(2);
		view0.setText(b.getString("fits_name"));
		view1.setText(b.getString("fits_price"));
		view2.setText(b.getString("fits_count"));
		
		return view;
	}
	
	/**
	 * Same header-then-adapter pattern as initFitsList, but a labour row has only name and price
	 * columns.
	 */
	public void initWorkTime() {
		mWorkTimeList = (HeadListView) this.findViewById(R.id.main_compensateresult_workTimeList);
		if(mWorkTimeListData.size()>0) {
			Bundle headBundle = new Bundle();
			headBundle.putString("fits_name", getString(R.string.main_compensateresult_worktimeInfo_worktimeName)); 
			headBundle.putString("fits_price", getString(R.string.main_compensateresult_worktimeInfo_worktimePrice)); 			
			LinearLayout head = (LinearLayout)getWorkTimeItem(headBundle);
			mWorkTimeListData.add(0,head);
		}		
		HeadListViewAdapter adapter = new HeadListViewAdapter(mContext, mWorkTimeListData, mWorkTimeList.isHeadExist());
		mWorkTimeList.setAdapter(adapter);
		G.setListViewHeightBasedOnChildren(mWorkTimeList);
	}	
	
	/**
	 * Inflates the labour row layout and writes name and price into its first two children, which
	 * must be TextViews.
	 */
	public View getWorkTimeItem(Bundle b) {
		LinearLayout view=(LinearLayout)mLayoutInflater.inflate(R.layout.ui_headlistview_item_worktimeinfo, null);
		TextView view1=(TextView)view.getChildAt(0);
		TextView view2=(TextView)view.getChildAt(1);
		view1.setText(b.getString("fits_name"));
		view2.setText(b.getString("fits_price"));
		
		return view;
	}	

	/**
	 * The account list has three rows at fixed positions: 0 holds the insured name plus the modify
	 * button, 1 holds the bank name chooser, and 2 holds the account number field. onItemClick,
	 * onActivityResult and the modify button depend on these positions.
	 */
	public void initAccountInfoList() {
		mAccountInfoList = (HeadListView) this.findViewById(R.id.main_compensateresult_accountInfoList);
		List<Object> list = new ArrayList<Object>();
		Button modifyAccountBtn = new Button(mContext);	
		modifyAccountBtn.setBackgroundResource(R.drawable.button_selector);	
		modifyAccountBtn.setText(R.string.main_compensateresult_accountInfoTitle_text);
		modifyAccountBtn.setPadding(8, 3, 8, 5);
		modifyAccountBtn.setTextColor(Color.WHITE);
		modifyAccountBtn.setOnClickListener(ModifyAccountBtnOnClickListener);
		String accountName = mDamageBillInfo.getStringBykey("insured_name");
		LableItem accountNameItem = new LableItem(mContext,
				R.string.main_collecttaskinfo_accountInfoList_accountName,
				accountName);
		accountNameItem.addView(modifyAccountBtn);
		list.add(accountNameItem);

		LableItem bankNameItem = new LableItem(mContext,
				R.string.main_collecttaskinfo_accountInfoList_bankName, R.string.main_collecttaskinfo_accountInfoList_hintBankName);
		bankNameItem.showImage();
		list.add(bankNameItem);
		
		LinearLayout bankAccountItem = (LinearLayout)mLayoutInflater.inflate(R.layout.ui_headlistview_item_accountinfo, null);
		
		// Child 1 of the inflated account row is the EditText that the modify button later reads
		// through adapter item 2; BankAccountWatcher is attached to it.
		EditText edit = (EditText)bankAccountItem.getChildAt(1);
		edit.addTextChangedListener(new BankAccountWatcher(edit)); 
		list.add(bankAccountItem);
		
	    mAccountInfoListAdapter = new HeadListViewAdapter(mContext,
				list, mAccountInfoList.isHeadExist());
		
		mAccountInfoList.setAdapter(mAccountInfoListAdapter);
		G.setListViewHeightBasedOnChildren(mAccountInfoList);
		mAccountInfoList.setOnItemClickListener(mAccountInfoListOnItemClickListener);
	}	
	
	AdapterView.OnItemClickListener mAccountInfoListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only a click on the row whose id is 1 opens BankList; the chosen bank comes back in
			// onActivityResult under REQUEST_BANK.
			if (id == 1){
				Intent intent = new Intent(mContext, BankList.class);
				startActivityForResult(intent, REQUEST_BANK);				
			}
		}
	};		
	
	View.OnClickListener ModifyAccountBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// strID stays -1 when no error dialog is needed. A bank must be chosen first. The
			// account text is trimmed and its spaces removed, so "6222 0201" becomes "62220201".
			// If the result is empty or equals the hint string, an error is shown; otherwise the
			// account is sent with region code "-1" and the insured name.
			int strID=-1;
			if(mBankHashMap != null) {
				LinearLayout lLayout = (LinearLayout) mAccountInfoListAdapter.getItem(2);
				EditText view = (EditText)lLayout.getChildAt(1);
				String bank_account = view.getText().toString().trim().replace(" ","");
				if(getString(R.string.main_collecttaskinfo_accountInfoList_hintBankAccount).equals(bank_account) || bank_account.equals("") ) {
					strID = R.string.main_collecttaskinfo_submitVerify_bankAccountError;
				}else if(bank_account.equals("")) {
					strID = R.string.main_collecttaskinfo_submitVerify_bankAccountError;
				}else {
					String bank_type_code = mBankHashMap.get("bank_type_code").toString();
					String region_code = "-1";
					String client_name = mDamageBillInfo.getStringBykey("insured_name");
				    NetWork mNetWork = new NetWork(CompensateResult.this);
				    mNetWork.setBankAccountInfo(mReportId, bank_account, bank_type_code, region_code, client_name);
				}
			}else {
				strID = R.string.main_collecttaskinfo_submitVerify_bankName;
			}
			if(strID!=-1)
			    TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, strID);
		}
	};	
	
	View.OnClickListener ConfirmBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirmClaimResults("1");
		}
	};
	
	View.OnClickListener CancelBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirmClaimResults("2");
		}
	};
	
	/**
	 * results is "1" for confirm and "2" for cancel, and it is passed as the third argument, while
	 * the second argument is always "1". No request is sent until the user taps the positive
	 * button.
	 */
	public void confirmClaimResults(final String results) {	
		 AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		 alert.setTitle(R.string.tipsdialog_title); 
		 alert.setNegativeButton(R.string.tipsdialog_Negative, null);	    
		 alert.setPositiveButton(R.string.tipsdialog_positive,	new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
				 NetWork mNetWork = new NetWork(CompensateResult.this);
				 mNetWork.confirmClaimResults(mReportId, "1", results);	 
		     }
		  });
		  String message;	 
		  if(results.equals("1")) {
			 message = getString(R.string.main_compensateresult_confirmDialog_confirmClaim_message);			 
			 // While the account form is still visible, a confirm shows the no-account message
			 // instead of the usual confirm message.
			 if(mAccountLayout != null && mAccountLayout.getVisibility() == View.VISIBLE )
				 message = getString(R.string.main_compensateresult_confirmDialog_noAccount_message);
		  }else {
		     message = getString(R.string.main_compensateresult_confirmDialog_cancelClaim_message);			 
		  }
		  alert.setMessage(message);
	
		  alert.show();		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK is handled. The bank name and code are stored in mBankHashMap, and the
    	// name is written into child 1 of the LableItem at adapter position 1.
    	if(resultCode == RESULT_OK)
    	{   
    		Bundle bundle = data.getExtras(); 
    		switch(requestCode)
    		{
    			case REQUEST_BANK:
    				mBankHashMap = new HashMap<String, Object>();
      				String bankName = bundle.getString("bank_type_name");
    				mBankHashMap.put("bank_type_name", bankName);
    				mBankHashMap.put("bank_type_code", bundle.getString("bank_type_code"));
					LableItem bankNameItem =(LableItem) mAccountInfoListAdapter.getItem(1);
					TextView bankNametextView = (TextView) bankNameItem.getChildAt(1);
    				bankNametextView.setText(bankName);
      				break;    			
    		}
        }     	

    }	
	
	/**
	 * Receives the messages posted by response() and passes each method tag to its handler; both
	 * confirm tags share receiveConfirmClaimResults.
	 */
	Handler mResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case NetWork.SETBANKACCOUNTINFO:
				receiveSetBankAccountInfo(msg.obj);
				break;
			case NetWork.CONFIRMCLAIMRESULTS_CONFIRM:
				receiveConfirmClaimResults(msg.obj,msg.what);
				break;
			case NetWork.CONFIRMCLAIMRESULTS_CANCEL:
				receiveConfirmClaimResults(msg.obj,msg.what);
				break;
			}
			
		}
	};
	
   @Override
   public void response(int status, Object obj, int urlHashCode, int methodtag) {
		// Forwards only the three known method tags, with the result object as msg.obj. status and
		// urlHashCode are not read, and for any other tag the obtained message is never sent.
		Message msg = mResponseHandler.obtainMessage();
		switch (methodtag) {
			case NetWork.SETBANKACCOUNTINFO:
				msg.what = methodtag;
				msg.obj = obj;
				msg.sendToTarget();
				break;
			case NetWork.CONFIRMCLAIMRESULTS_CONFIRM:
				msg.what = methodtag;
				msg.obj = obj;
				msg.sendToTarget();
				break;		
			case NetWork.CONFIRMCLAIMRESULTS_CANCEL:
				msg.what = methodtag;
				msg.obj = obj;
				msg.sendToTarget();
				break;				
		}  	   
   }		
	
   /**
    * Code "00" means the account was saved. The form is hidden, the unpaid status is shown, and
    * pay_status in the local map is set to PAYSTATUS_NOPAY. Code "02" shows the dialog that
    * returns to the main screen, and any other code shows a generic service error.
    */
   public void receiveSetBankAccountInfo(Object obj) {
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) obj;
		String code = paMap.getStringBykey("/packet/code");
		if (code.equals("00")) {			
			mAccountLayout.setVisibility(View.GONE);
			mPayInfoLayout.setVisibility(View.VISIBLE);
			mPayStatustxt.setText(R.string.main_compensateresult_payStatustxt_nopay_text);
			mDamageBillInfo.put("pay_status", PAYSTATUS_NOPAY);
			TipsDialog.showDialog(
					mContext,
					TipsDialog.TIPSDIALOG_ALERT,
					R.string.main_compensateresult_accountInfoDialog_settingSucc_message);
		} else if (code.equals("02")) {//失效
			TipsDialog
					.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT_JUMPMAIN,
							R.string.main_takepicguide_getreportstatus_02);
		} else {
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
					R.string.network_service_error);
		}
	}   
   
   /**
    * On code "00" the activity opens ServiceRating with the same report_id and finishes itself.
    * Code "02" is handled the same way as in receiveSetBankAccountInfo. Any other code shows the
    * server's /packet/error text when it is non-empty, or else the generic service error.
    */
   public void receiveConfirmClaimResults(Object obj, int confirm_result) {
	   PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) obj;
	   String code = paMap.getStringBykey("/packet/code");
	   if (code.equals("00")) {		   	 
	         Intent intent = new Intent(mContext, ServiceRating.class);
	         intent.putExtra("report_id",mReportId);
	         startActivity(intent);
	         finish(); 
		} else if (code.equals("02")) {//失效
			TipsDialog
					.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT_JUMPMAIN,
							R.string.main_takepicguide_getreportstatus_02);
		} else {
			String tips = paMap.getStringBykey("/packet/error");
			if (tips == null || tips.equals("")) {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
						R.string.network_service_error);
			} else {
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
						tips);
			}
		}
   }   


}
