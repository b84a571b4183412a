/*
 * Lets the user report a roadside rescue: pick one of their cars, tick rescue types, enter a name
 * and mobile number, confirm, and send the order through NetWork. onCreate obtains location
 * consent and a fix from BaiduLocation. initView then fills the car rows from UserInfo and the
 * rescue-type list from the static ROADRESCUEDATA. The submit listener validates input into fields
 * that the confirm dialog reads later, so validation must run first. The network reply reaches
 * response, is posted to mResponseHandler, and receiveCreateSalvationOrderInfo branches on the
 * packet code.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.RoadRescueAdapter;
import com.pingan.carselfservice.adapter.RoadRescueCarNumsAdapter;
import com.pingan.carselfservice.global.DefaultSharedPreferences;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.HeadListView;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 道路救援报案页面
 * 
 */
public class RoadRescue extends Activity implements HttpDataHandler
{
	private Context mContext;
	private UserInfo mUserInfo;
	private EditText mEditText_Name, mEditText_Phone;
	private TextView mTipsTxt;
	private List<PAHashMap<String, Object>> mRoadRescueTypeData;
	/**
	 * Parsed packet holding the rescue-type list; setListAdapter reads it as a PAHashMap, and a
	 * null value yields an empty list.
	 */
	public static Object ROADRESCUEDATA = null;
	private HeadListView mCarNumsList, mList;
	private RoadRescueCarNumsAdapter mAdapter;
	private Button mButton;
	private ProgressDialog mProgressDialog = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// ADJUST_PAN pans the window to keep the focused name or phone field visible instead of
		// resizing the layout.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// 防止系统被杀死时，再次启动界面会出现界面重叠现象
		if (!CSSApplication.AppISKill(this))
		{
			this.setContentView(R.layout.main_roadrescue);
			mContext = this;
			mUserInfo = UserInfo.instance();
			
			// 判断是否弹出定位窗口框
			if(!DefaultSharedPreferences.getIsAllowLocation(mContext))
			{
				DefaultSharedPreferences.showLocationDialog(mContext,
						R.string.main_roadrescue_location_message, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								DefaultSharedPreferences.setIsAllowLocation(mContext);
								if(BaiduLocation.LOCAITON_SUCCESS)
								{
									mLongitude = BaiduLocation.instance().LOCAITON_LONITUDE;
									mLatitude = BaiduLocation.instance().LOCAITON_LATITUDE;
								}
								BaiduLocation.instance().requestLocation();
							}
						});
			}
			else
			{
				if(BaiduLocation.LOCAITON_SUCCESS)
				{
					mLongitude = BaiduLocation.instance().LOCAITON_LONITUDE;
					mLatitude = BaiduLocation.instance().LOCAITON_LATITUDE;
				}
				BaiduLocation.instance().requestLocation();
			}
			// initView runs without waiting for the dialog answer, so on the consent branch
			// mLongitude is still "0" when initView checks it.
			initView();
		}
	}
	
	private void initView()
	{
		initTitleBar();
		mTipsTxt =(TextView)findViewById(R.id.main_roadrescue_tipsTxt);
		mEditText_Name = (EditText) findViewById(R.id.main_roadrescue_textname);
		mEditText_Phone = (EditText) findViewById(R.id.main_roadrescue_phonetext);
		mList = (HeadListView) findViewById(R.id.main_roadrescue_list);
		mList.setOnItemClickListener(mListOnItemClickListener);

		mCarNumsList = (HeadListView) findViewById(R.id.main_roadrescue_carnums_list);
		String mCarNumsListTitle = getString(R.string.main_roadrescue_carnums_textview);// 车牌号
		String certificateNo = UserSetting.replaceCertificateNo(mUserInfo.certificateNo);// 证件号
		// The head joins the plate title and the certificate number from
		// UserSetting.replaceCertificateNo with a full-width space.
		mCarNumsList.setHeadText(mCarNumsListTitle + "　" + certificateNo);

		mButton = (Button) findViewById(R.id.main_roadrescue_submitBtn);
		mButton.setOnClickListener(new mButtonOnClickListener());

		// 设置车牌列表列表适配器
		setCarListAdapter();
		// 设置道路救援列表适配器
		setListAdapter();
		
		SharedPreferences roadPreferences = mUserInfo.getUserPreferences();
		String name = roadPreferences.getString("user_preferences_roadrescue_name", "");// 报案人姓名
		String phone = roadPreferences.getString("user_preferences_roadrescue_phone", "");// 报案人手机
		// A phone saved after an earlier successful report wins; only when none is stored does the
		// profile's reportMobile fill the field.
		if(phone.equals(""))
			phone = mUserInfo.reportMobile;
		
		mEditText_Phone.setText(phone);
		mEditText_Name.setText(name);
		
		// A longitude other than "0" means a fix was copied in onCreate, so the tip switches to
		// the location text.
		if(!mLongitude.equals("0"))
			mTipsTxt.setText(R.string.main_roadrescue_tipsTxt_location);
	}
	
	/**
	 * 判断Gps是否开启
	 */
	public void isGpsOpen()
	{
		LocationManager myLocationManager_test = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean GPS_status = myLocationManager_test
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// The dialog appears only when the GPS provider is off. Its positive button opens location
		// settings with RESULTCODE_LOCATION_SETTINGS, so onActivityResult can check again.
		if (!GPS_status)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle(R.string.tipsdialog_title);
			alert.setMessage(R.string.main_roadrescue_gpsDialog_message);
			alert.setCancelable(false);
			alert.setPositiveButton(
							R.string.main_roadrescue_gpsDialog_positive,
							
							new DialogInterface.OnClickListener()
							{
								// 提醒打开GPS
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// 设置完成后返回到原来的界面
									startActivityForResult(intent,
											RESULTCODE_LOCATION_SETTINGS);
								}
							});

			alert.setNegativeButton(
							R.string.main_roadrescue_gpsDialog_negative,
							null);
			alert.show();
		}
	}
	
	/**
	 * 提交结果弹窗，拨打95511
	 * @param message
	 */
	public void submitFialDialog(String message) 
	{

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.tipsdialog_title);
		alert.setMessage(message);
		alert.setNegativeButton(R.string.tipsdialog_Negative,null);
		alert.setPositiveButton(
						R.string.main_roadrescue_submitDialog_positiveCall,

						new DialogInterface.OnClickListener()
						{
							// 拨打95511
							public void onClick(DialogInterface dialog,int whichButton)
							{
								// The number comes from the phone_95511 string resource, and
								// ACTION_CALL dials it directly, which needs the call-phone
								// permission.
								Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+mContext.getString(R.string.phone_95511)));
								startActivity(phoneIntent);
							}
						});
		alert.show();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * 弹窗，拨打95511
	 * */
	public void showDialog()
	{

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.tipsdialog_title);
		dialog.setMessage(R.string.main_roadrescue_dialog_message);

		dialog.setPositiveButton(R.string.main_roadrescue_dialog_positive,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						// Unlike submitFialDialog, this number is written in the code rather than
						// read from resources.
						intent.setData(Uri.parse("tel:" + "95511"));
						startActivity(intent);
					}
				});
		dialog.setNegativeButton(R.string.tipsdialog_Negative,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 标题栏文字设置
	 */
	private void initTitleBar()
	{
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_roadrescue_titlebar_contertext);
	}

	/**
	 * 设置车牌列表适配器
	 */
	public void setCarListAdapter()
	{
		UserInfo userInfo = UserInfo.instance();
		List<CarMarkInfo> carList = userInfo.getCarMarkList();
		List<List<CarMarkInfo>> list = new ArrayList<List<CarMarkInfo>>();
		// Cars are grouped two per row: i is advanced inside the loop to take the second car, and
		// an odd last car gets a row alone. For example, 5 cars give rows [0,1], [2,3], [4], and 0
		// cars give no rows.
		for (int i = 0; i < carList.size(); i++)
		{
			List<CarMarkInfo> markinfoList = new ArrayList<CarMarkInfo>();
			markinfoList.add(carList.get(i));
			i++;
			if (i != carList.size())
				markinfoList.add(carList.get(i));
			list.add(markinfoList);
		}
		mAdapter = new RoadRescueCarNumsAdapter(mContext, list,	mCarNumsList.isHeadExist(),R.layout.main_roadrescue_carnums_list);
		mCarNumsList.setAdapter(mAdapter);
		G.setListViewHeightBasedOnChildren(mCarNumsList);
	}
	
	/**
	 * 设置道路救援列表适配器
	 */
	public void setListAdapter()
	{
		// 获取道路救援列表
		List<PAHashMap<String, Object>> data = null;
		
		// 从服务器获取的数据
		if (ROADRESCUEDATA != null)
			data = ((PAHashMap<String, Object>) ROADRESCUEDATA).getListByKey("map/packet/road_salvation_list", "road_salvation_info");
		
		// A null ROADRESCUEDATA or a null list lookup becomes an empty list, so the adapter and
		// the submit loop always get a list.
		if (data == null)
			data = new ArrayList<PAHashMap<String, Object>>();
		
		// The "other" entry is appended only when at least one type was received, so an empty list
		// stays empty. It has an empty code, and the submit loop recognises it by its display
		// text, not by its code.
		if(data.size()>0)
		{
			// 新增一项其他
			PAHashMap<String, Object> paMap = new PAHashMap<String, Object>();
			paMap.put("salvation_type", getString(R.string.main_roadrescue_salvation_type_other));
			paMap.put("salvation_code", "");
			paMap.put("salvation_remark", "");
			data.add(paMap);
			
			// Every entry, including "other", starts unchecked; the submit loop casts this flag to
			// Boolean, so each entry needs it.
			for (int i = 0; i < data.size(); i++)
				data.get(i).put("checked", false);
		}
		
		mRoadRescueTypeData = data;
		
		// 设置适配器
		RoadRescueAdapter adapter = new RoadRescueAdapter(mContext,
				mRoadRescueTypeData, mList.isHeadExist(),R.layout.main_roadrescue_list);
		mList.setAdapter(adapter);
		G.setListViewHeightBasedOnChildren(mList);
	}
	
	AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Position 0 never opens the dialog. With an adapter count of n, only position n-1
			// calls showDialog; for example, a count of 4 reacts only at position 3.
			if (position != 0)
			{
				int parentCount = parent.getAdapter().getCount() - 1;

				// 点击"其他",弹出窗口
				if (parentCount == position)
					showDialog();
			}

		}
	};

	/**
	 * Coordinates are kept as strings, and "0" stands for no fix; they are sent as they are when
	 * no location was obtained.
	 */
	private String mLongitude = "0";
	private String mLatitude = "0";
	private CarMarkInfo mCarMarkInfo;
	private String report_name;
	private String report_telephone;
	private StringBuffer salvation_code;
	/**
	 * 创建救援订单按钮事件
	 * 
	 */
	protected void createSalvationOrderInfo() 
	{
		// isSumbit is cleared each time the dialog is built and set on the first positive click,
		// so one confirmation sends one request.
		isSumbit = false;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.tipsdialog_title);
		alert.setMessage(R.string.main_roadrescue_confirmSubmitDialog_message);
		alert.setNegativeButton(R.string.tipsdialog_Negative, null);
		alert.setPositiveButton(
						R.string.tipsdialog_positive,

						new DialogInterface.OnClickListener()
						{
							// 提交
							public void onClick(DialogInterface dialog, int whichButton)
							{
								if(!isSumbit)
								{
									isSumbit = true;
									
									// 已经开启定位服务，获得当前经纬度坐标
									if(DefaultSharedPreferences.getIsAllowLocation(mContext))
									{
										if(BaiduLocation.LOCAITON_SUCCESS)
										{
											mLongitude = BaiduLocation.instance().LOCAITON_LONITUDE;
											mLatitude = BaiduLocation.instance().LOCAITON_LATITUDE;
										}
									}
									else
									{
										mLongitude = "0";
										mLatitude = "0";
									}
									// Precondition: mButtonOnClickListener has already set
									// mCarMarkInfo, salvation_code, report_name and
									// report_telephone before this dialog was shown.
									String car_mark = mCarMarkInfo.carMark;
									String certificateNo = UserInfo.instance().certificateNo;
									String policy_ids = mCarMarkInfo.policyIds;
									// NetWork gets this activity as its HttpDataHandler, so the
									// reply comes back through response.
									NetWork netWork = new NetWork(RoadRescue.this);
									netWork.createSalvationOrderInfo(car_mark, salvation_code.toString(),mLongitude, mLatitude, report_name,report_telephone,certificateNo,policy_ids);
								}
							}
						});
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// On return from location settings, a fresh fix is requested only if GPS is now on. The
		// coordinates themselves are picked up later, at confirm time.
		if(requestCode == RESULTCODE_LOCATION_SETTINGS)
		{
			boolean GPS_status = ((LocationManager) getSystemService(
					Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(GPS_status)
			{
				BaiduLocation.instance().requestLocation();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Request code that pairs the settings screen started in isGpsOpen with the check in
	 * onActivityResult.
	 */
	private final int RESULTCODE_LOCATION_SETTINGS = 1;
	private boolean isSumbit = false;
	
	/**
	 * 点击道路救援的提交按钮
	 * 
	 */
	private class mButtonOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// 获取被点击的车牌号
			CarMarkInfo carMark = mAdapter.getSelectItem();
			if (carMark == null)
			{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_roadrescue_modifyCarNumDialog_errorMessage);
				return;
			}

			mCarMarkInfo = carMark;
			
			salvation_code = new StringBuffer();
			
			// 获取救援类型
			for (int i=0;i<mRoadRescueTypeData.size();i++)
			{
				PAHashMap<String, Object> map = mRoadRescueTypeData.get(i);
				
				boolean b =  (Boolean) map.get("checked");
				if(b)
				{
					String salvation_type = map.get("salvation_type").toString();
					if (!salvation_type.equals(getString(R.string.main_roadrescue_salvation_type_other)))
					{
						if (!salvation_code.toString().equals(""))
						salvation_code.append(",");
						
						salvation_code.append(map.get("salvation_code").toString());
					}
				}
			}
			
			// 救援类型获取失败，弹出提示框提示
			if (salvation_code.length() == 0)
			{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT,
						R.string.main_roadrescue_modifyCheckBoxDialog_errorMessage);
				return;
			}
			
			report_name = mEditText_Name.getText().toString();
			
			if (report_name.equals("") || report_name.equals(null))
			{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_roadrescue_modifyNameDialog_errorMessage);
				return;
			}
			
			report_telephone = mEditText_Phone.getText().toString();

			// 对输入的手机号进行验证
			if (report_telephone.equals(""))
			{
				TipsDialog.showDialog(mContext,TipsDialog.TIPSDIALOG_ALERT,R.string.main_roadrescue_modifyMobilePhoneDialog_null_errorMessage);
				return;
			}
			
			if (!G.verifyMobileNo(report_telephone))
			{
				TipsDialog.showDialog(mContext,TipsDialog.TIPSDIALOG_ALERT,R.string.main_userSetting_modifyMobilePhoneDialog_errorMessage);
				return;
			}
			
			// All checks passed; the request is sent only after the user confirms the next dialog.
			createSalvationOrderInfo();
		}

	}

	// mResponseHandler为子线程接收数据处理器
	Handler mResponseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// data is the object that response received from the network layer, passed through
			// unchanged.
			final Object data = msg.obj;

			switch (msg.what)
			{
			case NetWork.CREATESALVATIONORDERINFO:
				receiveCreateSalvationOrderInfo(data);
				break;
			}
		}
	};
	
	public void receiveCreateSalvationOrderInfo(Object data)
	{
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) data;
		// "00" means success; "03" shows the server's error text with a button that calls 95511;
		// any other code just shows the error text.
		String code = paMap.getStringBykey("/packet/code");
		//00：成功
		if(code.equals("00"))
		{
			//存储用户输入的手机号和姓名
			String name = mEditText_Name.getText().toString().trim();
			String phone = mEditText_Phone.getText().toString().trim();
			SharedPreferences.Editor edit = mUserInfo.getUserPreferencesEdit();
			edit.putString("user_preferences_roadrescue_name", name);
			edit.putString("user_preferences_roadrescue_phone", phone);
			edit.commit();
			// 设置返回值为OK，表示提交成功
			setResult(RESULT_OK,getIntent());
			// 弹出窗口提示 
			TipsDialog.showDialog(mContext,TipsDialog.TIPSDIALOG_ALERT_FINICHACTIVITY,R.string.main_roadrescue_dialogsuccess_message);
		}
		//弹出提示用户拨打95511窗口
		else
			if(code.equals("03"))
			{
				final String error = paMap.getStringBykey("/packet/error");
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
				alertBuilder.setMessage(error);
				alertBuilder.setTitle(R.string.tipsdialog_title);
				alertBuilder.setNegativeButton(R.string.tipsdialog_Negative,null);
				
				alertBuilder.setPositiveButton(R.string.tipsdialog_call,new DialogInterface.OnClickListener() 
				{									
					public void onClick(DialogInterface dialog, int which) 
					{
						G.call(mContext,getString(R.string.phone_95511));
					}
				});
				//显示错误消息
				alertBuilder.show();
			}
			else
			{
				String error = paMap.getStringBykey("/packet/error");
				TipsDialog.showDialog(mContext,TipsDialog.TIPSDIALOG_ALERT,error);
			}
	}
	
	@Override
	public void response(int state, Object data, int urlHashCode, int connectId)
	{
		Message msg = mResponseHandler.obtainMessage();
		// Every response is posted as 28, whatever state or urlHashCode is. The Handler moves the
		// handling onto the main thread, so the dialogs and views are touched only there.
		msg.what = NetWork.CREATESALVATIONORDERINFO;
		msg.obj = data;
		msg.sendToTarget();
	}
}
