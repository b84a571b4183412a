/*
 * Shows the province list from CityManager and lets the user pick one. A tap opens CityList with
 * that province's city entries, and when CityList returns RESULT_OK its result intent is passed
 * straight back to this Activity's caller. The search box is debounced: beforeTextChanged cancels
 * any pending updateListRunnable and afterTextChanged posts it again after 500 ms, so typing three
 * letters within half a second runs the filter once, after the last one. mProvinceList stays the
 * full list; filtering only hands new lists to the adapter.
 */
package com.pingan.carselfservice.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.ProvinceListAdapter;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.carselfservice.util.GetPinyin;
import com.pingan.paframe.datahandle.PADataHandler;
import com.pingan.paframe.util.PAHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProvinceList extends Activity{
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private ListView mCityListView;
	private List<PAHashMap<String, Object>> mProvinceList;
	/**
	 * Never assigned, so it keeps Java's default 0; the same value starts CityList and matches its
	 * result.
	 */
	private int REQUEST_CODE_CITY;
	private EditText mSearchEdit;
	private Handler mHandler=new Handler();
	private ProvinceListAdapter mPrevinceListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!CSSApplication.AppISKill(this)){
			mContext=this;
			setContentView(R.layout.main_citylist);
			initView();
		}
	}
	
	public void initTitleBar(){
		Titlebar2 titlebar2=(Titlebar2) findViewById(R.id.titleBar);
		titlebar2.showLeft();
		titlebar2.setCenterText(R.string.main_provincelist_titlebar_centerTxt);
	}
	
	public void initView(){
		initTitleBar();
		mProvinceList=getData();
		mSearchEdit=(EditText)findViewById(R.id.main_citylist_searchEdit);
		mSearchEdit.addTextChangedListener(mSearchEditTextWatcher);
		mSearchEdit.setHint(R.string.main_provincelist_searchEdit_hint);
		mCityListView=(ListView)findViewById(R.id.citylist_cityListView);
		mPrevinceListAdapter=new ProvinceListAdapter(mContext, mProvinceList);
		mCityListView.setAdapter(mPrevinceListAdapter);		
		mCityListView.setOnItemClickListener(mProvinceListViewOnItemClickListener);		
	}
	
	AdapterView.OnItemClickListener mProvinceListViewOnItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			// The row is read from the adapter by position, so it comes from the filtered list
			// currently shown, not from mProvinceList.
			PAHashMap<String, Object> provinceMap=(PAHashMap<String, Object>)((Adapter)parent.getAdapter()).getItem(position);
			List<PAHashMap<String, Object>> city_info_list=(List<PAHashMap<String, Object>>) provinceMap.getListByKey("/province_info/city_info_list/", "city_info");
			Intent intent_cittList=new Intent(mContext, CityList.class);
			// The cities go as a parcelable ArrayList extra, together with the province's
			// "province_name" value.
			intent_cittList.putParcelableArrayListExtra("city_info_list", (ArrayList) city_info_list);
			intent_cittList.putExtra("province_name", provinceMap.getStringBykey("province_name"));
			startActivityForResult(intent_cittList, REQUEST_CODE_CITY);
		}
	};
	
	
	public List<PAHashMap<String, Object>> getData(){
		// A null from getProvinceList becomes an empty list, so the adapter and the filter loop
		// always get a list.
		CityManager cityManager=CityManager.instance().init(mContext);				
		List<PAHashMap<String, Object>> data=cityManager.getProvinceList();
		if(data==null){
			data=new ArrayList<PAHashMap<String,Object>>();			
		}
		return data;
	}
	
	public PAHashMap<String, Object> getCityMap(){
		// Reads the raw citylist resource line by line into one string with the line breaks
		// dropped, then parses its bytes with PADataHandler; returns null when the text is empty
		// or either step throws.
		String citysString="";
		InputStream is=getResources().openRawResource(R.raw.citylist);
		PAHashMap<String, Object> data=null;
		if(is!=null){
			try {
				BufferedReader reader=new BufferedReader(new InputStreamReader(is));
				StringBuilder sb=new StringBuilder();
				String line="";
				while ((line=reader.readLine())!=null) {
					sb.append(line);
				}
				is.close();
				citysString=sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(!citysString.equals("")){
			PADataHandler pad=new PADataHandler();
			try {
				pad.parseData(citysString.getBytes());
				data=(PAHashMap<String, Object>) pad.getObjectMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==REQUEST_CODE_CITY){
				// Forwards CityList's data unchanged and closes, so the chosen city goes to
				// whoever started this screen.
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		}
	}
	/**
	 * Set false when an edit starts and true once it ends; the runnable filters only while it is
	 * true.
	 */
	private boolean isTextChangeFinish=false;
	TextWatcher mSearchEditTextWatcher=new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			isTextChangeFinish=false;
			mHandler.removeCallbacks(updateListRunnable);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			isTextChangeFinish=true;
			mHandler.postDelayed(updateListRunnable, 500);
		}
	};
	
	Runnable updateListRunnable=new Runnable() {
		@Override
		public void run() {
			if(isTextChangeFinish){
                
                // An empty or all-space key restores the full list instead of filtering.
                String key=mSearchEdit.getText().toString().trim();
                
                if(!key.equals("")){
                    List<PAHashMap<String, Object>> newList=new ArrayList<PAHashMap<String,Object>>();
                    // A province matches when its name contains the key, else when the
                    // GetPinyin.getPinYinHeadChar string contains it, else when the getPingYin
                    // string does; the continue and the else chain add each province at most once,
                    // and matches keep their original order.
                    for(PAHashMap<String, Object> cityMap : mProvinceList){
                        String s=cityMap.get("province_name").toString();
                        if(s.contains(key)){
                            newList.add(cityMap);
                            continue;
                        }
                        String headChar = GetPinyin.getPinYinHeadChar(s);
                        if(headChar.contains(key)){
                            newList.add(cityMap);
                        }else {
                           String quanPing = GetPinyin.getPingYin(s);
                           if(quanPing.contains(key)){
                               newList.add(cityMap);
                           }
                        }
                    }
                    mPrevinceListAdapter.updateData(newList);
                }else{
                    mPrevinceListAdapter.updateData(mProvinceList);
                }
                
				// Logs the key after each filter run, for both the filtered and the restored list.
				Log.d(TAG, "isTextChangeFinish:"+key);
			}
		}
	};
}
