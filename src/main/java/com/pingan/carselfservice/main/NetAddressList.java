/*
 * Shows service outlets in three list views, switched by a segmented control, and lets the user
 * search them within a chosen city. The select-city button holds the chosen city as its text and
 * its phone code as its tag. That code comes from the device location, the province picker or the
 * nearby button, and it must be present before any query runs. Queries go through
 * NetAddressNetHelper. Results arrive in response(), which forwards them to mResponseHandler so
 * the receive methods can parse the packet and fill or refresh each list's adapter.
 * searchHistoryMap keeps the last keyword typed for each segment tag.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.NetAddressListClaimsOutletsAdapter;
import com.pingan.carselfservice.adapter.NetAddressListPartnerAdapter;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.net.NetAddressNetHelper;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.SegmentalLayout;
import com.pingan.carselfservice.ui.SegmentalLayout.ISelectedChangeListener;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetAddressList extends Activity implements HttpDataHandler {
	private final String TAG = getClass().getSimpleName();
	private ListView mClaimsOutletsList;
	private ListView mQuickClaimsCenterList;
	private ListView mPartnerList;
	private EditText mSearchEdit;
	private Button mSelectCityBtn;
	private Button mSearchBtn;
	private Button mNearbySearchBtn;
	private SegmentalLayout mSegmentalLayout;
	private Context mContext;
	private final int REQUEST_CODE_CITY = 2;//搜索城市返回的code
	private NetAddressListClaimsOutletsAdapter mClaimsOutletsListAdapter;
	private NetAddressListClaimsOutletsAdapter mQuickClaimsCenterListAdapter;
	private NetAddressListPartnerAdapter mPartnerListAdapter;
	/**
	 * Starts from the intent extra "netaddressTag" and is overwritten on every segment change;
	 * setCityTag and onActivityResult use it as the key into searchHistoryMap.
	 */
	private String mCurrnetNetTag = "";//当前打开的的网点类型:快速理赔中心 ，理赔网点，合作伙伴
	/**
	 * Maps a segment tag to its last keyword. The value can be the "current location" placeholder
	 * text, which is turned into an empty keyword before any query.
	 */
	private HashMap<String, String> searchHistoryMap = new HashMap<String, String>();
	/**
	 * Created anew by each requestLocation call; the location listener only acts while this dialog
	 * is still showing.
	 */
	private ProgressDialog mProgressDialog;
	private NetAddressNetHelper mNetAddressNetHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this returns true, onCreate ends before the layout and helper exist, which is why
		// onPause checks mNetAddressNetHelper for null.
		if (CSSApplication.AppISKill(this)) {
			return;
		}
		setContentView(R.layout.main_netaddresslist);
		mContext = this;
		// The helper is built with this activity, which is also the HttpDataHandler whose response
		// method receives network results.
		mNetAddressNetHelper = new NetAddressNetHelper(this);
		initView();
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_netaddresslist_titlebar_centerTxt);
	}

	public void initView() {
		initTitleBar();
		mSearchEdit = (EditText) findViewById(R.id.main_netaddresslist_searchEdit);
		mSearchEdit.setOnFocusChangeListener(mSearchEditOnFocusChangeListener);
		mSelectCityBtn = (Button) findViewById(R.id.main_netaddresslist_selectCityBtn);
		mSelectCityBtn.setOnClickListener(mSelectCityBtnOnClickListener);
		mSearchBtn = (Button) findViewById(R.id.main_netaddresslist_searchBtn);
		mSearchBtn.setOnClickListener(mSearchBtnOnClickListener);
		mNearbySearchBtn = (Button) findViewById(R.id.main_netaddresslist_nearbySearchBtn);
		mNearbySearchBtn.setOnClickListener(mNearbySearchBtnOnClickListener);
		

		mQuickClaimsCenterList = (ListView) findViewById(R.id.main_netaddresslist_quickClaimsCenterList);
		mClaimsOutletsList = (ListView) findViewById(R.id.main_netaddresslist_claimsOutletsList);
		mPartnerList = (ListView) findViewById(R.id.main_netaddresslist_partnerList);
		mSegmentalLayout = (SegmentalLayout) findViewById(R.id.main_netaddresslist_segmentalLayout);
		mCurrnetNetTag = getIntent().getStringExtra("netaddressTag");
		mSegmentalLayout.setOnSelectedChangeListener(mSegmentalLayoutISelectedChangeListener);
		
	// 检查当前城市是否定位到了
		if(BaiduLocation.LOCAITON_SUCCESS){
			String cityName=BaiduLocation.instance().LOCAITON_CITY;
			// The city is filled in before the initial segment is selected, so selection handling
			// finds a city tag; without one the listener only shows the choose-city alert.
			setCityTag(cityName);
		}
		mSegmentalLayout.setSelected(mCurrnetNetTag);
	}

	/**
	 * A null list becomes an empty one, so the adapter always gets a list. Each call builds a new
	 * adapter; receiveGetPartnerLl calls this only for the first result and refreshes later
	 * results with setData.
	 */
	public void setPartnerListAdapter(List<PAHashMap<String, Object>> partnerData) {
		List<PAHashMap<String, Object>> listdata = partnerData;
		if (listdata == null) {
			listdata = new ArrayList<PAHashMap<String, Object>>();
		}
		mPartnerListAdapter = new NetAddressListPartnerAdapter(mContext, listdata, R.layout.main_netaddresslist_adapter_item);

		mPartnerList.setAdapter(mPartnerListAdapter);
	}

	/**
	 * Same null handling as the partner list; this adapter is created on the first claims-outlets
	 * result.
	 */
	public void setClaimsOutletsListAdapter(List<PAHashMap<String, Object>> data) {
		List<PAHashMap<String, Object>> listdata = data;
		if (listdata == null) {
			listdata = new ArrayList<PAHashMap<String, Object>>();
		}
		mClaimsOutletsListAdapter = new NetAddressListClaimsOutletsAdapter(mContext, listdata, R.layout.main_netaddresslist_adapter_item);
		mClaimsOutletsList.setAdapter(mClaimsOutletsListAdapter);
	}

	/**
	 * Reuses the claims-outlets adapter class and item layout for the quick claims center list.
	 */
	public void setQuickClaimsCenterListAdapter(List<PAHashMap<String, Object>> data) {
		List<PAHashMap<String, Object>> listdata = data;
		if (listdata == null) {
			listdata = new ArrayList<PAHashMap<String, Object>>();
		}
		mQuickClaimsCenterListAdapter = new NetAddressListClaimsOutletsAdapter(mContext, listdata, R.layout.main_netaddresslist_adapter_item);
		mQuickClaimsCenterList.setAdapter(mQuickClaimsCenterListAdapter);
	}

	/** searchedit获取焦点监听 **/
	OnFocusChangeListener mSearchEditOnFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The placeholder is cleared on focus so the user types into an empty box; any real
			// keyword already typed is kept.
			if (hasFocus) {
				String text = mSearchEdit.getText().toString().trim();
				String searchText = getString(R.string.main_netaddresslist_searchEdit_currentLocation);
				if (text.equals(searchText)) {
					mSearchEdit.setText("");
				}

			}

		}
	};
	/** segmentallayout的按钮点击事件监听 **/
	ISelectedChangeListener mSegmentalLayoutISelectedChangeListener = new ISelectedChangeListener() {
		@Override
		public void selectedChange(Button btn) {
			// The button's tag is the segment name compared below, so every segment button needs a
			// non-null tag.
			String tag = btn.getTag().toString();
				mCurrnetNetTag=tag;
			// All three lists are hidden first, so after the branches below at most one list is
			// visible.
			mQuickClaimsCenterList.setVisibility(View.GONE);
			mClaimsOutletsList.setVisibility(View.GONE);
			mPartnerList.setVisibility(View.GONE);
			Object buttonTag = mSelectCityBtn.getTag();
			String area_code="";
			// Without a city the alert is shown but the lists are still switched; only the queries
			// below are skipped.
			if (buttonTag == null) {// buttonTag==null表示没有城市被选择。
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_netaddresslist_searchBtndialog_confirmMmessage);
				mSelectCityBtn.requestFocusFromTouch();
				Log.d(TAG, "没有选择城市，或者默认城市没有选择");
			} else {
				area_code=mSelectCityBtn.getTag().toString();
			}
			// The keyword comes from this tab's history and not from the edit box, which still
			// shows the previous tab's text at this point.
			String keyword=searchHistoryMap.containsKey(tag)?searchHistoryMap.get(tag):"";
			// 占位的"当前位置"不是搜索关键字
			if (keyword.equals(getString(R.string.main_netaddresslist_searchEdit_currentLocation))) {
				keyword = "";
			}
			String cityName=mSelectCityBtn.getText().toString().trim();
			if (tag.equals("Partner")) {
				mPartnerList.setVisibility(View.VISIBLE);
				// The query runs only on the first visit to the tab with a city set; later visits
				// show the loaded list, and the search button refreshes it.
				if(mPartnerListAdapter==null&&buttonTag!=null){//buttonTag==null时，说明cityTag没有数据，网点信息就没有更新的必要了，因为在搜索按钮那个地方也做了判断。
					mNetAddressNetHelper.getPartnerLl(area_code, keyword, cityName);
				}
			}else if (tag.equals("ClaimsOutlets")) {
				mClaimsOutletsList.setVisibility(View.VISIBLE);
				if(mClaimsOutletsListAdapter==null&&buttonTag!=null){//buttonTag==null时，说明cityTag没有数据，网点信息就没有更新的必要了，因为在搜索按钮那个地方也做了判断。
				mNetAddressNetHelper.queryClaimsOutlets(area_code, keyword, cityName);
				}
			}
			// A first visit seeds the history with "" (search all). For example, after setCityTag
			// stores the placeholder under "Partner", switching to "ClaimsOutlets" shows an empty
			// box. Switching back shows the placeholder again while the query keyword stays "".
			String searchTex="";//默认搜索全部。
			if (searchHistoryMap.containsKey(tag)) {
				searchTex = searchHistoryMap.get(tag);
			} else {
				searchHistoryMap.put(tag, searchTex);
			}
			mSearchEdit.setText(searchTex);// 根据tag来搜索内容，

		}
	};
	/** 选择城市的点击事件监听 **/
	OnClickListener mSelectCityBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The chosen city comes back in onActivityResult under REQUEST_CODE_CITY.
			Intent intent = new Intent(mContext, ProvinceList.class);
			startActivityForResult(intent, REQUEST_CODE_CITY);
		}

	};
	/** 搜索按钮的点击事件监听 **/
	OnClickListener mSearchBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String searchText = mSearchEdit.getText().toString().trim();
			String currentLocationText = getString(R.string.main_netaddresslist_searchEdit_currentLocation);
			// The placeholder means "search everything", so it is sent as an empty keyword.
			if (searchText.equals(currentLocationText)) {
				searchText = "" ;
			}
			Object buttonTag = mSelectCityBtn.getTag();
			if (buttonTag == null) {// buttonTag==null表示没有城市被选择。
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_netaddresslist_searchBtndialog_confirmMmessage);
				mSelectCityBtn.requestFocusFromTouch();
				Log.d(TAG, "没有选择城市，或者默认城市没有选择");
			} else {
				hideInputNoFocus();
				// The query type follows the selected segment, not mCurrnetNetTag.
				String tag = mSegmentalLayout.getSelectedTag().toString();
				String area_code=mSelectCityBtn.getTag().toString();
				String keyword=searchText;
				String cityName=mSelectCityBtn.getText().toString().trim();
				if (tag.equals("Partner")) {
					mNetAddressNetHelper.getPartnerLl(area_code, keyword,cityName);
				}else if (tag.equals("ClaimsOutlets")) {
					mNetAddressNetHelper.queryClaimsOutlets(area_code, keyword,cityName);
				}

				// The keyword is saved under the tab, so switching away and back restores the box
				// text.
				searchHistoryMap.put(tag, searchText);
				mSearchEdit.setText(searchText);// 根据tag来搜索内容，
				
				
			}
			
		}
	};
	/** 搜索附近搜索按钮的监听**/
	OnClickListener mNearbySearchBtnOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideInputNoFocus();
			// A city from an earlier successful fix is reused at once; otherwise a fresh fix is
			// requested behind a progress dialog.
			if(BaiduLocation.LOCAITON_SUCCESS){
				String cityName=BaiduLocation.instance().LOCAITON_CITY;
				setCityTag(cityName);
				}else {
					requestLocation();
				}
		}
	};
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and the receive methods can update views.
	 */
	Handler mResponseHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.what holds the connectID set in response; each NetWork constant selects the
			// parser for that request.
			switch (msg.what) {
			case NetWork.GETPARTNERLL:
				receiveGetPartnerLl(msg.obj);
				break;
			case NetWork.QUERYCLAIMSOUTLETS:
				receiveQueryClaimsOutletsOrQuickClaimsCenter(msg.obj, "ClaimsOutlets");
				break;
			case NetWork.QUERYQUICKCLAIMSCENTER:
				receiveQueryClaimsOutletsOrQuickClaimsCenter(msg.obj, "QuickClaimsCenter");
				break;
			case NetWork.RESERVATEREPAIRSHOPSERVICE:
				receiveReservateRepairShopService(msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * @param cityName   城市名称
	 */
	public void setCityTag(String cityName) {
		HashMap<String, Object> cityMap = CityManager.instance().init(mContext).queryCityInfo(cityName);
		if (cityMap != null) {
			String phoneCode = cityMap.get("phone_code").toString();
			mSelectCityBtn.setText(cityName);
			mSelectCityBtn.setTag(phoneCode);
			String searchText = getString(R.string.main_netaddresslist_searchEdit_currentLocation);
			searchHistoryMap.put(mCurrnetNetTag, searchText);
			mSearchEdit.setText(searchText);
		}
	}

	/**
	 * 获取当前的地址信息
	 */
	public void requestLocation() {
		// A new dialog is built each time, and a new listener replaces whatever listener the
		// BaiduLocation instance held.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.location_baidulocation_Progress_meassage));
		mProgressDialog.show();
		BaiduLocation.instance().setBDLocationListener(new MyLocationListenner());
		BaiduLocation.instance().requestLocation();
	}

	/**
	 * 百度地图获取地址信息监听器
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// A callback that arrives after the dialog has been dismissed, for example cancelled
			// by the user, is ignored.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				// 获取定位结果
				if (!BaiduLocation.LOCAITON_SUCCESS) {
					TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.location_getlocation_fail);
					return;
				} else {
					setCityTag(BaiduLocation.instance().LOCAITON_CITY);
				}
			}

		}

		/**
		 * Not used for anything in this screen.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * The keyboard is hidden through whichever view holds focus. The search box then loses focus,
	 * so its focus listener fires again the next time it is touched.
	 */
	private void hideInputNoFocus() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mSearchEdit.clearFocus();
	}

	/**
	 * Listeners are unregistered when leaving the screen; the null check covers the early return
	 * in onCreate.
	 */
	protected void onPause() {
		if(mNetAddressNetHelper!=null){
			mNetAddressNetHelper.unRegisterListeners();
		}
		
		super.onPause();
	}

	/**
	 * 赋值给textview 和edittext
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. The "info" extra must be a HashMap holding both "city_name"
		// and "phone_code".
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case REQUEST_CODE_CITY:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> cityInfoHashMap = (HashMap<String, Object>) data.getExtras().getSerializable("info");
				String cityName = cityInfoHashMap.get("city_name").toString();
				String phoneCode = cityInfoHashMap.get("phone_code").toString();
				mSelectCityBtn.setText(cityName);
				mSelectCityBtn.setTag(phoneCode);
				// A manually picked city clears the current tab's keyword to "" instead of storing
				// the placeholder that setCityTag uses.
				searchHistoryMap.put(mCurrnetNetTag, "");
				mSearchEdit.setText("");
				
				break;
			default:
				break;
			}

	}

	@Override
	public void response(int stafe, Object data, int urlHashCode, int connectID) {
		Message msg=mResponseHandler.obtainMessage();
		msg.what=connectID;
		msg.obj=data;
		msg.sendToTarget();
	}

	public void receiveGetPartnerLl(Object data) {
		PAHashMap<String, Object> maps = (PAHashMap<String, Object>) data;
		// "00" is the success code. Any other code shows the server's "/packet/error" text, or a
		// generic network message when that text is missing or empty.
		String code = maps.getStringBykey("/packet/code");
		if (code.equals("00")) {
			List<PAHashMap<String, Object>> partnerData = maps.getListByKey("packet/partner_info_list",
					"partner_info");
			// An empty list replaces a null one, so a result with no partners clears previously
			// shown rows.
			if (partnerData == null) {
				partnerData = new ArrayList<PAHashMap<String, Object>>();
			}
			if (mPartnerListAdapter == null) {
				setPartnerListAdapter(partnerData);
			} else {
				mPartnerListAdapter.setData(partnerData);
				mPartnerListAdapter.notifyDataSetChanged();
			}
		} else {
			String tips=maps.getStringBykey("/packet/error");
			if(tips!=null&&!tips.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
			
		}

	}
	
	/**
	 * netTag picks the adapter; any value other than "ClaimsOutlets" updates the quick claims
	 * center list.
	 */
	public void receiveQueryClaimsOutletsOrQuickClaimsCenter(Object obj,String netTag) {
		PAHashMap<String, Object> maps = (PAHashMap<String, Object>) obj;
		String code = maps.getStringBykey("/packet/code");
		if (code.equals("00")) {
			// Both outlet kinds share the "packet/service_info_list" path with "service_info"
			// items.
			List<PAHashMap<String, Object>> data = maps.getListByKey("packet/service_info_list",
					"service_info");
			if (data == null) {
				data = new ArrayList<PAHashMap<String, Object>>();
			}
			if(netTag.equals("ClaimsOutlets")){
				if (mClaimsOutletsListAdapter == null) {
					setClaimsOutletsListAdapter(data);
				} else {
					mClaimsOutletsListAdapter.setData(data);
					mClaimsOutletsListAdapter.notifyDataSetChanged();
				}
			}else if (mQuickClaimsCenterListAdapter == null) {
				setQuickClaimsCenterListAdapter(data);
			} else {
				mQuickClaimsCenterListAdapter.setData(data);
				mQuickClaimsCenterListAdapter.notifyDataSetChanged();
			}
		} else {
			String tips=maps.getStringBykey("/packet/error");
			if(tips!=null&&!tips.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
			
		}

	}

	
	/**
	 * On success this uses the TIPSDIALOG_ALERT_FINICHACTIVITY dialog type instead of the plain
	 * alert used for errors.
	 */
	public void receiveReservateRepairShopService(Object obj) {
		PAHashMap<String, Object> paMap = (PAHashMap<String, Object>) obj;
		String code = paMap.getStringBykey("/packet/code");
		if (code.equals("00")) {
			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT_FINICHACTIVITY, R.string.main_netaddress_reservateDialog_successMessage);
		} else {
			String tips=paMap.getStringBykey("/packet/error");
			if(tips!=null&&!tips.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}
			
		}
	
	}

}
