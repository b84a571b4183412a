/*
 * Lists the user's claim cases from the shared DATALIST response, leaving out cases whose status
 * is 4, and handles a tapped case by its status. Status 2 offers to call the survey staff, status
 * 1 initialises TaskManage and opens TaskGuide if external storage is mounted, and status 3
 * requests the damage bill through NetWork. Replies arrive in response(), are posted to
 * responseHandler and are dispatched to the receive methods. A case-list reply replaces DATALIST
 * and rebuilds the adapter. A damage-bill reply opens CompensateResult with the report id, confirm
 * results and staff number stored at tap time, or shows the failure cause.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.TaskListAdapter;
import com.pingan.carselfservice.global.ExternalStorageState;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.List;

public class TaskList extends Activity implements HttpDataHandler{
	/**
	 * Static, so the last case-list response outlives this activity; setListAdapter reads it and
	 * receiveGetCaseLl replaces it.
	 */
	public static Object DATALIST = null;
	
	private final String TAG = this.getClass().getSimpleName();
	private ListView 	mList;
	private View		mListEmptyView;
	private Context 	mContext;	
	private String 		mReportId;
	
	private String mConfirmResults = "";
	private String mSurveyStaffTelNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(CSSApplication.AppISKill(this))
		return;
		setContentView(R.layout.main_tasklist);
		
		mContext = TaskList.this;		
		getIntent().getStringExtra("report_mobile");	
		initView();
	}
	
	public void initView(){
		initTitleBar();
		mList = (ListView)findViewById(R.id.main_tasklist_list);
		mList.setOnItemClickListener(mListOnItemClickListener);
		mListEmptyView = findViewById(R.id.main_tasklist_list_emptyview);
		// The empty view shows whenever the adapter has no rows, for example when DATALIST is
		// still null.
		mList.setEmptyView(mListEmptyView);
		setListAdapter();
	}
	
	public void initTitleBar(){
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_tasklist_titlebar_centerTxt);
	  	// The left button is registered again here with a listener that opens Main through a new
	  	// Intent.
	  	titlebar.showLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskList.this, Main.class);
				startActivity(intent);
			}
	  	});
	}
	
	
	public void setListAdapter(){
		
		List<PAHashMap<String, Object>> list = null;
		if(DATALIST != null){
			// A null DATALIST, or a response without this list, leaves list null, which becomes an
			// empty list below.
			list = (List<PAHashMap<String, Object>>) ((PAHashMap)DATALIST).getListByKey("map/packet/case_info_list","case_info");
		}
		if(list == null)
			list = new ArrayList<PAHashMap<String, Object>>();	
		
		/*删除处理完毕的任务*/
		if(list.size()!=0){
			// Finished cases are first collected and then removed together, because removing
			// during the for-each loop would throw ConcurrentModificationException.
			List<PAHashMap<String, Object>> deletelist = new ArrayList<PAHashMap<String, Object>>();
			for (PAHashMap<String, Object> pas : list) {
				String dealstate = pas.get("case_deal_status").toString();
				if(dealstate.equals(String.valueOf(4))){
					deletelist.add(pas);
				}
			}
			list.removeAll(deletelist);		
		}
		
		TaskListAdapter adapter = new TaskListAdapter(mContext, list, R.layout.ui_listview_adapter_item);
		mList.setAdapter(adapter);
		
		mList.setFooterDividersEnabled(true);
		
	}
	
	/**
	 * The positive button dials with android.intent.action.CALL, which places the call directly
	 * and needs the CALL_PHONE permission; the negative button only closes the dialog.
	 */
	public void porcessCilck(String message,final String mobile){
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.tipsdialog_title);
		alert.setNegativeButton(R.string.tipsdialog_Negative, null);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.main_tasklist_tipsdialog_process_negative, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", 
						Uri.parse("tel:" + mobile));
				startActivity(phoneIntent);
			}});
		alert.show();
	}
	
	
	/**
	 * ListView的Item点击事件处理函数
	 */
	AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View parentview,int position, long id) {
			
			// Cleared on every tap, so values from an earlier status-3 tap cannot reach a later
			// bill reply.
			mConfirmResults = "";
			mSurveyStaffTelNumber = "";
			
			Adapter adapter = parent.getAdapter();
			@SuppressWarnings("unchecked")
			PAHashMap<String, Object> itemData = (PAHashMap<String, Object>)adapter.getItem(position);
			int itemstate = Integer.valueOf(itemData.getStringBykey("case_deal_status"));
			// Kept in a field because the damage-bill reply arrives later and needs the id.
			mReportId = itemData.getStringBykey("report_id");
			Intent intent = new Intent();	
			switch(itemstate){
			case 2:
				String mobile = itemData.getStringBykey("survey_staff_tel_number");
				String mobilede = TaskList.this.getString(R.string.phone_95511);
				// Example: a null or empty staff number leaves the phone_95511 string resource as
				// the number that is shown and dialled.
				if(mobile!=null && !mobile.equals(""))mobilede = mobile;
				String message = String.format(TaskList.this.getString(R.string.main_tasklist_tipsdialog_process),mobilede);
				porcessCilck(message, mobilede);
				break;
			case 1:
				// 非外部存储卡存在时不可查勘
				if (ExternalStorageState.IsSdcardMounted()) {
					// TaskManage must be initialised with this case before TaskGuide starts,
					// because its onStart reads the stage from getLocalTaskInfo.
					TaskManage.instance().init(mContext, itemData);
					intent.setClass(mContext, TaskGuide.class);
					startActivity(intent);
				} else {
					TipsDialog.showDialog(mContext,TipsDialog.TIPSDIALOG_ALERT_SDCARDNOTAVAILABLE);
				}
				break;
			// Cases with status 4 were dropped in setListAdapter, so this branch does nothing.
			case 4:
			
				break;
				
			case 3:
				// Saved for the asynchronous reply, which forwards both as extras to
				// CompensateResult.
				mConfirmResults = itemData.getStringBykey("confirm_results");
				mSurveyStaffTelNumber = itemData.getStringBykey("survey_staff_tel_number");
				NetWork mNetWork = new NetWork(TaskList.this);
				mNetWork.getCaseDamageBillContent(mReportId);
				break;
				
			default:
				break;
			}
			
		}
	};

	

	@Override
	public void response(int state, Object response, int urlHashCode,
			int connectId) {
		// Results are posted to responseHandler, which was created on the thread that built this
		// activity, so the handling runs there. connectId 5 is the damage bill and 1 is the case
		// list. Other ids and state are ignored.
		if(connectId == NetWork.GETCASEDAMAGEBILLCONTENT){
			Message msg = responseHandler.obtainMessage();
			msg.what = NetWork.GETCASEDAMAGEBILLCONTENT;
			msg.obj = response;
			msg.sendToTarget();
		} else if(connectId == NetWork.GETCASELL) {
			Message msg = responseHandler.obtainMessage();
			msg.what = NetWork.GETCASELL;
			msg.obj = response;
			msg.sendToTarget();
		} 
		
	}
	
	Handler responseHandler = new Handler() {     
		@Override    
		public void handleMessage(Message msg) {              
			switch (msg.what) {
			// msg.what carries the connect id set in response(), so each reply reaches its
			// matching receive method.
			case NetWork.GETCASEDAMAGEBILLCONTENT:
				TaskList.this.receiveGetCaseDamageBillContent(msg.obj);
				break;
			case NetWork.GETCASELL:
				TaskList.this.receiveGetCaseLl(msg.obj);
				break;
			}       
		}    
	};
	
	@SuppressWarnings("unchecked")
	public void receiveGetCaseDamageBillContent(Object obj){
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) obj;
		String code = paMap.getStringBykey("/packet/code");
		// "00" is success; any other code shows fail_cause, or the generic network_service_error
		// string when fail_cause is null or empty.
		if(code.equals("00")){
			// The bill list is passed through a static field on CompensateResult rather than an
			// extra, so it must be set before startActivity.
			CompensateResult.CASEDAMAGEBILLCONTENT = paMap.getObjectByKey("/packet/damage_bill_info_list/damage_bill_info");
			Intent intent = new Intent();
			intent.setClass(mContext, CompensateResult.class);
			intent.putExtra("report_id", mReportId);
			intent.putExtra("confirm_results", mConfirmResults);
			intent.putExtra("survey_staff_tel_number", mSurveyStaffTelNumber);
			startActivity(intent);
		}else{
			String code_message = paMap.getStringBykey("/packet/fail_cause");
			if(code_message != null && !code_message.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, code_message);
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}	
		}
		
	}
	
	public void receiveGetCaseLl(Object obj){
		// Replacing the shared response and rebuilding the adapter applies the status-4 filter to
		// the new data.
		TaskList.DATALIST = obj;
		setListAdapter();
	}
	
}
