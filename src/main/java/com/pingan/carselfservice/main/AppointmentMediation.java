/*
 * Lets the user book a mediation appointment for the injury case passed in as the "map" extra, or
 * phone that case's survey contact. The appointment list picks a date through a DatePickerDialog
 * and a city through ProvinceList. The city's name is kept as text and its phone code as the
 * view's tag. The collect list holds editable name and mobile fields, prefilled from the case and
 * from UserInfo. The submit button validates all of these and hands them to
 * NetWork.initInjuredClaim. The reply arrives in response(), is posted to mResponseHandler and
 * ends in receiveInitInjuredClaim, which shows either success or the server's error text.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.HeadListViewAdapter;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.HeadListView;
import com.pingan.carselfservice.ui.LableItem;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Passes itself to NetWork at submit time; response() is the HttpDataHandler callback that
 * receives the reply.
 */
public class AppointmentMediation extends Activity implements HttpDataHandler{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	private HeadListView mAppointmentList;
	private HeadListViewAdapter mAppointmentListAdapter;
	private HeadListView mCollectList;
	private HeadListViewAdapter mCollectListAdapter;
	private Button mAppointmentBtn;
	private Button mIntimateBtn;
	private CheckBox mRequirementCheckbox;
	
	private EditText reservationNameEdit;
	private EditText reservationTelephoneEdit;
	/**
	 * After a pick, its tag holds mCalendar; its text is what submit checks to see whether a date
	 * was chosen.
	 */
	private TextView reservationTimeTxt;
	/**
	 * Its tag starts as "-1" and becomes the chosen city's phone_code, which submit sends as the
	 * area code.
	 */
	private TextView reservationPlaceTxt;
	
	
	/**
	 * Request code for the ProvinceList launch; onActivityResult only handles results carrying it.
	 */
	public static final int REQUEST_BANKAREA = 1;
	
	/**
	 * Case data read under the keys insured_name, injure_survey_user_tel and report_id; it stays
	 * null unless onCreate runs its setup branch.
	 */
	private HashMap<String,Object> mInjureCaseInfoMap;
	
	private final String TAG = this.getClass().getSimpleName();
	
	
	public AppointmentMediation() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup runs only when AppISKill returns false; otherwise no layout is set and every view
		// field stays null.
		boolean isKill = CSSApplication.AppISKill(this);
		if(!isKill)
		{
			setContentView(R.layout.main_appointmentmediation);
			
			mContext = this;
			
			mLayoutInflater = LayoutInflater.from(mContext);
			
			Intent mIntent = getIntent();
			mInjureCaseInfoMap = (HashMap<String,Object>)mIntent.getSerializableExtra("map");

			// Runs after mInjureCaseInfoMap is assigned, because initCollectList reads the case
			// name from it.
			initView();
		}
	}
	
	public void initTitleBar()
	{
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_appointmentmediation_titlebar_centerTxt);
		
	}
	public void initView(){
		
		initTitleBar();
		
		mAppointmentList = (HeadListView) findViewById(R.id.main_appointmentmediation_appointmentList);
		mAppointmentList.setOnItemClickListener(mHeadListViewOnItemClickListener);
		
		initAppointmentList();
		
		mCollectList = (HeadListView) findViewById(R.id.main_appointmentmediation_collectList);
		mCollectList.setOnItemClickListener(mHeadListViewOnItemClickListener);
		
		initCollectList();
		
		mAppointmentBtn = (Button) findViewById(R.id.main_appointmentmediation_appointmentBtn);
		mAppointmentBtn.setOnClickListener(mAppointmentBtnOnClickListener);
		
		mIntimateBtn = (Button) findViewById(R.id.main_appointmentmediation_intimateBtn);
		mIntimateBtn.setOnClickListener(mIntimateBtnOnClickListener);
		
		mRequirementCheckbox = (CheckBox) findViewById(R.id.main_appointmentmediation_requirement_checkbox);
		
	}
	
	public void initAppointmentList(){
		
		List<Object> list = new ArrayList<Object>();
		
		
		// Each LableItem gets a tag so the shared click listener can tell the rows apart; their
		// right-hand text views are kept in fields so later callbacks can update them.
		LableItem timeItem = new LableItem(mContext,R.string.main_appointmentmediation_reservationTime_text,"");
		timeItem.setTag(LISTITEMTAG_RESERVATIONTIME);
		reservationTimeTxt = timeItem.getRightText();
		reservationTimeTxt.setHint(R.string.main_appointmentmediation_reservationTime_hint);
		timeItem.showImage();
		list.add(timeItem);
		
		LableItem placeItem = new LableItem(mContext,R.string.main_appointmentmediation_reservationPlace_text,"");
		placeItem.setTag(LISTITEMTAG_RESERVATIONPLACE);
		reservationPlaceTxt = placeItem.getRightText();
		// Placeholder until a city is picked. The city text only becomes non-empty in
		// onActivityResult, which replaces this tag at the same time, so submit never sends it.
		reservationPlaceTxt.setTag("-1");
		reservationPlaceTxt.setHint(R.string.main_appointmentmediation_reservationPlace_hint);
		placeItem.showImage();
		list.add(placeItem);
		
		mAppointmentListAdapter = new HeadListViewAdapter(mContext,list,mAppointmentList.isHeadExist());
		mAppointmentList.setAdapter(mAppointmentListAdapter);
		
		G.setListViewHeightBasedOnChildren(mAppointmentList);
	}
	
	public void initCollectList(){
		
		// The case map must hold insured_name, since toString is called on the value directly.
		String reservationName = mInjureCaseInfoMap.get("insured_name").toString();
		String reservationTelephone = UserInfo.instance().reportMobile;

		
		List<Object> list = new ArrayList<Object>();
		
		LinearLayout reservationNameItem = (LinearLayout) mLayoutInflater.inflate(R.layout.ui_headlistview_item_edittext, null);
		TextView reservationNameItemTxt = (TextView) reservationNameItem.findViewById(R.id.textview);
		reservationNameItemTxt.setText(R.string.main_appointmentmediation_reservationName_text);
		reservationNameEdit = (EditText) reservationNameItem.findViewById(R.id.edittext);
		reservationNameEdit.setHint(R.string.main_appointmentmediation_reservationName_hint);
		reservationNameEdit.setText(reservationName);
		list.add(reservationNameItem);
		
		LinearLayout reservationTelephoneItem = (LinearLayout) mLayoutInflater.inflate(R.layout.ui_headlistview_item_edittext, null);
		TextView reservationTelephoneItemTxt = (TextView) reservationTelephoneItem.findViewById(R.id.textview);
		reservationTelephoneItemTxt.setText(R.string.main_appointmentmediation_reservationTelephone_text);
		reservationTelephoneEdit = (EditText) reservationTelephoneItem.findViewById(R.id.edittext);
		reservationTelephoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Number-only keyboard capped at 11 characters; submit still validates the number before
		// sending.
		reservationTelephoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		reservationTelephoneEdit.setText(reservationTelephone);
		reservationTelephoneEdit.setHint(R.string.main_appointmentmediation_reservationTelephone_hint);
		list.add(reservationTelephoneItem);
		
		mCollectListAdapter = new HeadListViewAdapter(mContext,list,mCollectList.isHeadExist());
		mCollectList.setAdapter(mCollectListAdapter);
		G.setListViewHeightBasedOnChildren(mCollectList);
		
	}
	
	/**
	 * Shared by both lists; it reacts only to the tagged appointment rows.
	 */
	AdapterView.OnItemClickListener mHeadListViewOnItemClickListener = new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			HeadListView.HeadListViewItem item = (HeadListView.HeadListViewItem) view;
			View child = item.getChildAt(0);
			
			// Only the two LableItem rows from initAppointmentList carry these tags; an untagged
			// row, such as the collect list's, or any other tag value does nothing.
			Object childTag = child.getTag();
			if(!(childTag instanceof Integer)){
				return;
			}
			int tag = (Integer) childTag;
			
			switch(tag){
			case LISTITEMTAG_RESERVATIONTIME:
				// The picker opens on mCalendar's date, so reopening it shows the last chosen or
				// adjusted date.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						mContext,
						reservationTimeOnDateSetListener,
						mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.setTitle(R.string.main_appointmentmediation_datePickerDialog_title);
				datePickerDialog.show();
				break;
			case LISTITEMTAG_RESERVATIONPLACE:
				// The result comes back through onActivityResult with REQUEST_BANKAREA.
				Intent intent = new Intent(mContext,ProvinceList.class);
				startActivityForResult(intent,REQUEST_BANKAREA);
				break;
			}
			
		}
		
	};
	/**
	 * Chosen reservation date. It starts at the current moment, so the picker first opens on
	 * today; submit formats it as yyyy-MM-dd.
	 */
	private Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
	/**
	 * Row tags set in initAppointmentList and matched in the item click listener.
	 */
	private final int LISTITEMTAG_RESERVATIONTIME = 1;
	private final int LISTITEMTAG_RESERVATIONPLACE = 2;
	
	DatePickerDialog.OnDateSetListener reservationTimeOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			Calendar systemCalendar = Calendar.getInstance(Locale.CHINA);
			// Both values divided by 86,400,000 count whole days since the epoch. Picking tomorrow
			// gives a difference of 1, which is below 3, so the date is replaced; picking three
			// days out gives 3 and is kept.
			long sysTime = systemCalendar.getTimeInMillis();
			long setTime = mCalendar.getTimeInMillis();
			// a reservation less than three days ahead is moved to three days from today
			if((setTime/(24*3600*1000)-sysTime/(24*3600*1000))<3){
				// A fresh Calendar replaces mCalendar. Calendar's default lenient mode carries
				// day-of-month overflow into the next month: day 30 + 3 in a 31-day month becomes
				// the 2nd of the following month.
				mCalendar = Calendar.getInstance();
				int dar = systemCalendar.get(Calendar.DAY_OF_MONTH)+3;
				mCalendar.set(Calendar.DAY_OF_MONTH, dar);
			}
			// The shown text uses the resource's format. The value sent on submit is formatted
			// separately from mCalendar.
			String dateFormat =getString(R.string.main_appointmentmediation_reservationTimeTxt_dateFormat);
			SimpleDateFormat date = new SimpleDateFormat(dateFormat);
			reservationTimeTxt.setText(date.format(mCalendar.getTime()));
			reservationTimeTxt.setTag(mCalendar);
		}
	};
	
	
	View.OnClickListener mIntimateBtnOnClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			// The case map must hold this key. The message is formatted before the empty check,
			// which then swaps in the fallback number and its own message.
			String injure_survey_user_tel = mInjureCaseInfoMap.get("injure_survey_user_tel").toString();
			String message = String.format(mContext.getString(
					R.string.main_personinjure_adapteritem_mediateBtn_callInjure),injure_survey_user_tel);
			if(injure_survey_user_tel == null||injure_survey_user_tel.equals("")){
				injure_survey_user_tel = mContext.getString(R.string.phone_95511);
				message = mContext.getString(R.string.main_personinjure_adapteritem_mediateBtn_call95511);
			}
			
			final String tel = injure_survey_user_tel;
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(message);
			// A null listener means Cancel just closes the dialog.
			dialog.setNegativeButton(R.string.tipsdialog_Negative,null);
			dialog.setPositiveButton(R.string.main_personinjure_adapteritem_callDialog_positive, new AlertDialog.OnClickListener(){
				
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL places the call directly instead of opening the dialer.
					Intent phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + tel));
					mContext.startActivity(phoneIntent);
				}
				
			});
			dialog.show();
			
			
		}
		
	};
	
	
	View.OnClickListener mAppointmentBtnOnClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			
			// -1 means no error. The checks run in order (checkbox, date, city, name, mobile), and
			// only the first failure is reported.
			int errorId = -1;
			boolean requirement = mRequirementCheckbox.isChecked();
			String report_id = mInjureCaseInfoMap.get("report_id").toString();
			String reservation_city_name = reservationPlaceTxt.getText().toString().trim();
			String reservation_area_code = reservationPlaceTxt.getTag().toString();
			String reservation_initiate_name = reservationNameEdit.getText().toString().trim();
			
			String reservation_telephone = reservationTelephoneEdit.getText().toString().trim();
			// The display text only signals that a date was picked; the value actually sent is
			// mCalendar reformatted as yyyy-MM-dd.
			String time =  reservationTimeTxt.getText().toString();
			if(!time.equals("")){
				SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
				time = date.format(mCalendar.getTime());
			}
			
			String reservation_time = time;

			if(!requirement){
				errorId = R.string.main_appointmentmediation_appointmentDialog_requirementMessage;
			}else if (reservation_time.equals("")) {
				errorId = R.string.main_appointmentmediation_appointmentDialog_reservationTime_nullMessage;
			} else if (reservation_city_name.equals("")) {
				errorId = R.string.main_appointmentmediation_appointmentDialog_reservationPlace_nullMessage;
			} else if (reservation_initiate_name.equals("")) {
				errorId = R.string.main_appointmentmediation_appointmentDialog_reservationInitiateName_nullMessage;
			} else if (!G.verifyMobileNo(reservation_telephone)) {
				errorId = R.string.main_appointmentmediation_appointmentDialog_reservationTelephone_lenghtMessage;
			}

			if (errorId != -1) {
				
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, errorId);
				
			} else {
				
				NetWork netWork = new NetWork(AppointmentMediation.this);
				netWork.initInjuredClaim(report_id, reservation_initiate_name, reservation_telephone, reservation_area_code, reservation_time);

			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; on RESULT_OK the returned intent is expected to carry
		// extras.
		if(resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			switch(requestCode)
			{
			case REQUEST_BANKAREA:
				// ProvinceList's "info" map must contain city_name and phone_code.
				HashMap<String,Object> cityInfoHashMap = (HashMap<String,Object>)bundle.getSerializable("info");
				String cityName = cityInfoHashMap.get("city_name").toString();
				String phoneCode = cityInfoHashMap.get("phone_code").toString();
				reservationPlaceTxt.setText(cityName);
				reservationPlaceTxt.setTag(phoneCode);
				break;
			}
		}
	}

	/**
	 * Created during activity construction, so messages run on that thread's looper, where
	 * receiveInitInjuredClaim can show dialogs.
	 */
	Handler mResponseHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case NetWork.INITINJUREDCLAIM:
				receiveInitInjuredClaim(msg.obj);
				break;
			}
			
		}
		
	};
	
	@Override
	public void response(int status, Object data, int urlHashCode, int connectId) {
		
		// A message is obtained for every reply but sent only for INITINJUREDCLAIM; other
		// connection ids and the status value are dropped.
		Message msg = mResponseHandler.obtainMessage();
		msg.obj = data;
		if(connectId == NetWork.INITINJUREDCLAIM){
			
			msg.what = NetWork.INITINJUREDCLAIM;
			msg.sendToTarget();
		}
	}
	
	public void receiveInitInjuredClaim(Object data){
		// The reply is read by path keys; "/packet/code" equal to "00" counts as success.
		PAHashMap<String,Object> paMap = (PAHashMap<String,Object>)data;
	
		if(paMap.getStringBykey("/packet/code").equals("00")){
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			// Not cancelable, so the only way out is the button, which opens Main with
			// FLAG_ACTIVITY_CLEAR_TOP and clears any activities stacked above an existing Main.
			dialog.setCancelable(false);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(R.string.main_appointmentmediation_appointmentDialog_successMessage);
			dialog.setPositiveButton(R.string.tipsdialog_positive, new AlertDialog.OnClickListener(){
				
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mContext,Main.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
			});
			
			dialog.show();
			
		}else{
			// Anything other than "00" shows the server's "/packet/error" text in an alert.
			String error = paMap.getStringBykey("/packet/error");
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, error);
		}
		
		
	}
	
}
