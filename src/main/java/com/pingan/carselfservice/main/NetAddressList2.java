/*
 * Shows two lists of service locations, partners and claims outlets, in one screen and switches
 * between them with a segmented control. A segment change hides both lists. If no area code is
 * known yet, it shows a spinner and asks BaiduLocation for a fix. Otherwise it clears the tab's
 * list and sends the matching NetWork query. MyLocationListenner and onActivityResult fill the
 * shared mAreaCode, mLongitude and mLatitude, then query for the tab in mCurrnetNetTag. Replies
 * come in through response, which posts them to mResponseHandler; the receive methods check the
 * packet code and fill or refresh the matching adapter.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.NetAddressListClaimsOutletsAdapter;
import com.pingan.carselfservice.adapter.NetAddressListPartnerAdapter;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.net.NetWork;
import com.pingan.carselfservice.ui.SegmentalLayout;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.paframe.util.PAHashMap;
import com.pingan.paframe.util.http.HttpDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*网点数据显示*/
public class NetAddressList2  extends Activity implements HttpDataHandler{
	private final String TAG = this.getClass().getSimpleName();
	
	private Context mContext;
	private ListView mClaimsOutletsList;
	private ListView mPartnerList;
	private SegmentalLayout mSegmentalLayout;
	private String mCurrnetNetTag="";
	private BaiduLocation mBaiduLocation;
	private NetWork mNetWork;
	
	private NetAddressListClaimsOutletsAdapter mClaimsOutletsListAdapter;
	private NetAddressListPartnerAdapter  mPartnerListAdapter;
	
	private final int REQUEST_CODE_CHOOSELOCATION=102;
	private String mAreaCode="";
	private String mLongitude="";
	private String mLatitude="";
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppISKill reports true, nothing below runs, so the layout, NetWork, BaiduLocation
		// and every view field stay unset.
		if(!CSSApplication.AppISKill(this)){
			setContentView(R.layout.main_netaddresslist2);
			mContext=NetAddressList2.this;
			mNetWork=new NetWork(NetAddressList2.this);
			// MyLocationListenner looks up city info through CityManager, so it is initialised
			// here, before any location request can be made.
			CityManager.instance().init(mContext);
			mBaiduLocation=BaiduLocation.instance();

			initView();
		}
	}
	public void initTitleBar(){
		Titlebar2 titlebar2=(Titlebar2)findViewById(R.id.titleBar);
		titlebar2.showLeft();
		titlebar2.setCenterText(R.string.main_netaddresslist_titlebar_centerTxt);
		titlebar2.showRight(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		titlebar2.setRightText(R.string.main_netaddresslist_titlebar_rightTxt);
	}
	public void initView(){
		initTitleBar();
		mClaimsOutletsList=(ListView)findViewById(R.id.main_netaddresslist_claimsOutletsList);
		mPartnerList=(ListView)findViewById(R.id.main_netaddresslist_partnerList);
		mSegmentalLayout=(SegmentalLayout)findViewById(R.id.main_netaddresslist_segmentalLayout);
		// selectedChange and the location callbacks compare this tag against "Partner" and
		// "ClaimsOutlets".
		mCurrnetNetTag=getIntent().getStringExtra("netaddressTag");
		mSegmentalLayout.setOnSelectedChangeListener(mSegmentalLayoutISelectedChangeListener);
		
		mProgressDialog=new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.location_baidulocation_Progress_meassage));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		// This runs last, after the listener is attached and the progress dialog is built, because
		// selectedChange uses both.
		mSegmentalLayout.setSelected(mCurrnetNetTag);
	}	
	SegmentalLayout.ISelectedChangeListener mSegmentalLayoutISelectedChangeListener=new SegmentalLayout.ISelectedChangeListener() {
		@Override
		public void selectedChange(Button btn) {
			String tag =btn.getTag().toString();
			mCurrnetNetTag=tag;
			// Both lists are hidden first, and only the list that matches the tag is shown again
			// below.
			mPartnerList.setVisibility(View.GONE);
			mClaimsOutletsList.setVisibility(View.GONE);
			
			// An empty area code means no location has been resolved yet. For example, on first
			// open with tag "Partner", the spinner shows and, once the fix arrives,
			// MyLocationListenner calls getPartnerLl itself.
			if(mAreaCode.equals("")){
				mProgressDialog.show();
				mBaiduLocation.setBDLocationListener(new MyLocationListenner());
				mBaiduLocation.requestLocation();
			}else{
				if(tag.equals("Partner")){ 
					mPartnerList.setVisibility(View.VISIBLE);
					// An empty adapter clears the old rows while the request is pending, and it
					// makes the adapter non-null, so the reply takes the setData path.
					setPartnerListAdapter(null);     
					getPartnerLl(mLongitude, mLatitude, mAreaCode);
				}else{ 
					if(tag.equals("ClaimsOutlets")){
						setClaimsOutletsListAdapter(null);
						mClaimsOutletsList.setVisibility(View.VISIBLE);
						queryClaimsOutlets(mLongitude, mLatitude, mAreaCode);
					}
				}
			}
		}
	};

// Get Partner position info
	public void getPartnerLl(String lng,String lat,String area_code){
		// The agent type and the last NetWork argument are sent as empty strings.
		String agent_type_id="";
		mNetWork.getPartnerLl(lng, lat, agent_type_id, area_code, "");
	}
    public void setPartnerListAdapter(List<PAHashMap<String, Object>> data){
    	// A null list becomes an empty one, so the adapter always gets a list.
    	if(data==null){
    		data=new ArrayList<PAHashMap<String,Object>>();
    	}
    	// Each call builds a new adapter that replaces the previous one. The receive methods reuse
    	// it through setData once it exists.
    	mPartnerListAdapter=new NetAddressListPartnerAdapter(mContext, data, R.layout.main_netaddresslist_adapter_item);
    	mPartnerList.setAdapter(mPartnerListAdapter); 
    	mPartnerList.setVisibility(View.VISIBLE);
    }
	
// Query Claims Outlets
	public void queryClaimsOutlets(String lng,String lat,String area_code){
		mNetWork.queryClaimsOutlets(lng, lat, area_code, "");
	}
    public void setClaimsOutletsListAdapter(List<PAHashMap<String, Object>> data){
    	if(data==null){
    		data=new ArrayList<PAHashMap<String,Object>>();
    	}
    	mClaimsOutletsListAdapter=new NetAddressListClaimsOutletsAdapter(mContext, data, R.layout.main_netaddresslist_adapter_item);
    	mClaimsOutletsList.setAdapter(mClaimsOutletsListAdapter); 
    	mClaimsOutletsList.setVisibility(View.VISIBLE);
    }
	
	
	
	
	/*接收数据时，区分，并且处理数据*/
    Handler mResponseHandler=new Handler(){
    	public void handleMessage(android.os.Message msg) {	
    		// msg.what holds the connectID set in response. Any ID other than the two handled here
    		// is ignored.
    		switch(msg.what){
			case NetWork.GETPARTNERLL:
				receiveGetPartnerLl(msg.obj);
				break;
			case NetWork.QUERYCLAIMSOUTLETS:
				receiveQueryClaimsOutletsOrQuickClaimsCenter(msg.obj, "ClaimsOutlets");
				break;
    		}
    			
    		super.handleMessage(msg);
    	};
    };	

    protected void onPause() {
    	// Removing the listener on pause stops location results from reaching this activity while
    	// it is not in front.
    	mBaiduLocation.removeBDLocationListener();
    	super.onPause();
    };	
    protected void onResume() {
    	super.onResume();
    	// A showing spinner means a location request was still pending when the activity paused,
    	// so the listener is attached again and the request repeated.
    	if(mProgressDialog!=null&&mProgressDialog.isShowing()){
    		mBaiduLocation.setBDLocationListener(new MyLocationListenner());
    		mBaiduLocation.requestLocation();
    	}
    }
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only an OK result for REQUEST_CODE_CHOOSELOCATION is used. Its phone_code, longitude and
    	// latitude extras replace the located values, and any tag other than "Partner" queries
    	// claims outlets.
    	if(resultCode==Activity.RESULT_OK){ 
			if(requestCode==REQUEST_CODE_CHOOSELOCATION){
				mAreaCode=data.getStringExtra("phone_code");
				mLongitude=data.getStringExtra("longitude");
				mLatitude=data.getStringExtra("latitude");
				if(mCurrnetNetTag.equals("Partner")){
					getPartnerLl(mLongitude, mLatitude, mAreaCode);
				}else{
					queryClaimsOutlets(mLongitude, mLatitude, mAreaCode);
				}
			}
    	}
    }
    
    
    
	@Override
	public void response(int stafe, Object data,int urlHashCode,int connectID) {
		// The reply is posted to mResponseHandler, which was created during activity construction
		// on the main thread, so parsing and list updates run on that thread.
		Message msg = mResponseHandler.obtainMessage();
		msg.what = connectID;
		msg.obj = data;
		msg.sendToTarget(); 
	}
	public void receiveGetPartnerLl(Object data){
		PAHashMap<String, Object> maps=(PAHashMap<String, Object>)data;
		// Code "00" means success. Any other code shows the /packet/error text, or the generic
		// network error string when that text is null or empty.
		if(maps.getStringBykey("/packet/code").equals("00")){
			List<PAHashMap<String, Object>> partnerData=maps.getListByKey("packet/partner_info_list", "partner_info");
			// A missing partner list is treated as an empty one, so the list is cleared.
			if(partnerData==null){
				partnerData=new ArrayList<PAHashMap<String,Object>>();
			}
			// The adapter can still be null when the request came from the location callback or
			// onActivityResult and no earlier selectedChange built one. setPartnerListAdapter
			// shows the list, so it is hidden again if the user is on the other tab.
			if(mPartnerListAdapter==null){
				setPartnerListAdapter(partnerData);
				if(!"Partner".equals(mCurrnetNetTag)){
					mPartnerList.setVisibility(View.GONE);
				}
			}else{
				mPartnerListAdapter.setData(partnerData);
				mPartnerListAdapter.notifyDataSetChanged();
			}
		}else{
			String tips=maps.getStringBykey("/packet/error");
			if(tips==null||tips.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}
		}
	}
	
	/**
	 * Only netTag "ClaimsOutlets" updates a list. Any other tag still parses a successful packet
	 * but changes nothing on screen.
	 */
	public void receiveQueryClaimsOutletsOrQuickClaimsCenter(Object obj,String netTag){
		PAHashMap<String, Object> maps=(PAHashMap<String, Object>)obj;
		if(maps.getStringBykey("/packet/code").equals("00")){
			List<PAHashMap<String, Object>> data=maps.getListByKey("packet/service_info_list", "service_info");
			if(data==null){
				data=new ArrayList<PAHashMap<String,Object>>();
			}
			if(netTag.equals("ClaimsOutlets")){
				if(mClaimsOutletsListAdapter==null){
					setClaimsOutletsListAdapter(data);
					if(!"ClaimsOutlets".equals(mCurrnetNetTag)){
						mClaimsOutletsList.setVisibility(View.GONE);
					}
				}else{
					mClaimsOutletsListAdapter.setData(data);
					mClaimsOutletsListAdapter.notifyDataSetChanged();
				}
			}
		}else{
			String tips=maps.getStringBykey("/packet/error");
			if(tips==null||tips.equals("")){
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.network_service_error);
			}else{
				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, tips);
			}
		}
	}
	
	
	
	
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        	// The callback acts only while the spinner is showing, that is, for a request started
        	// by selectedChange or onResume. A later callback after dismissal is ignored.
        	if(mProgressDialog.isShowing()){
        		mProgressDialog.dismiss();
        		if(!BaiduLocation.LOCAITON_SUCCESS){
        			TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.location_getlocation_fail);
        		}else{
        			String cityName = BaiduLocation.instance().LOCAITON_CITY;
        			HashMap<String, Object> cityInfo=CityManager.instance().queryCityInfo(cityName);
        			// An unknown city leaves mAreaCode empty, so the next segment change tries to
        			// locate again.
        			if(cityInfo==null||cityInfo.size()==0){
        				TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.location_getlocation_fail);
        				return;
        			}
        			
        			// The city's phone_code serves as the area code for both queries, and the
        			// coordinates come from the last fix BaiduLocation recorded.
        			mAreaCode=cityInfo.get("phone_code").toString();
        			mLongitude=BaiduLocation.instance().LOCAITON_LONITUDE;
        			mLatitude=BaiduLocation.instance().LOCAITON_LATITUDE;
        			
        			if(mCurrnetNetTag.equals("Partner")){
        				getPartnerLl(mLongitude, mLatitude, mAreaCode);
        			}else{
        				queryClaimsOutlets(mLongitude, mLatitude, mAreaCode);
        			}
        		}
        	}
        }
        /**
         * POI results are not used by this screen.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
	

}
