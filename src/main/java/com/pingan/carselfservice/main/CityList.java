/*
 * City picker screen. It receives a list of city maps and a province name through intent extras
 * and shows them in a searchable list. Tapping a city adds province_name to that city's map,
 * returns it as the "info" extra with RESULT_OK, and finishes. Search is debounced: each edit
 * cancels the pending updateListRunnable and posts it again 500 ms later, and the runnable filters
 * by city name, pinyin initials or full pinyin.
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
import com.pingan.carselfservice.adapter.CityListAdapter;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.carselfservice.util.GetPinyin;
import com.pingan.paframe.util.PAHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CityList extends Activity
	{
	
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private List<PAHashMap<String, Object>> mCityList;
	private String mProvinceName;
	private ListView mCityListView;
	private EditText mSearchEdit;
	
	
	private CityListAdapter clAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built only when AppISKill returns false.
		if(!CSSApplication.AppISKill(this)){
			mContext = this;
			setContentView(R.layout.main_citylist);
			initView();
		}
		
	}
	
	public void initTitleBar(){
		Titlebar2 titlebar = (Titlebar2)findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_citylist_titlebar_centerTxt);
	}
	
	@SuppressWarnings("unchecked")
	public void initView(){
		initTitleBar();
		// The caller must supply "city_info_list" as a serializable list of maps with a
		// "city_name" entry. mCityList is kept unchanged as the source for every search.
		mCityList = (List<PAHashMap<String, Object>> ) getIntent().getSerializableExtra("city_info_list");
		mProvinceName = getIntent().getStringExtra("province_name");
		
		mSearchEdit = (EditText)findViewById(R.id.main_citylist_searchEdit);
		mSearchEdit.addTextChangedListener(mSearchEditTextWatcher);
		mSearchEdit.setHint(R.string.main_citylist_searchEdit_hint);
		
		mCityListView = (ListView)findViewById(R.id.citylist_cityListView);
		clAdapter = new CityListAdapter(mContext,mCityList);
		mCityListView.setAdapter(clAdapter);
		mCityListView.setOnItemClickListener(mCityListViewOnItemClickListener);
	}
	
	
	AdapterView.OnItemClickListener mCityListViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Adapter adapter = parent.getAdapter();
			// The clicked item is the adapter's own map, so put writes province_name into that
			// object before it is returned.
			HashMap<String, Object> map = (HashMap<String, Object>)adapter.getItem(position);

			map.put("province_name", mProvinceName);
			
			Intent data = new Intent();
			Bundle extras = new Bundle();
			extras.putSerializable("info", map);
			data.putExtras(extras);
			setResult(Activity.RESULT_OK,data);
			finish();
		}
	};
	
	private Handler mHandler = new Handler();
	/**
	 * Set to false before each edit and to true after it; the runnable acts only when it is true.
	 */
	private boolean isTextChangeFinish = false;
	TextWatcher mSearchEditTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			isTextChangeFinish = false;
			// Typing "ab" quickly posts a run 500 ms after "a", then cancels it on "b" and posts
			// again, so only one filter pass runs, 500 ms after the last key.
			mHandler.removeCallbacks(updateListRunnable);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			isTextChangeFinish = true;
			mHandler.postDelayed(updateListRunnable, 500);
		}
	};
	
	Runnable updateListRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty trimmed key restores the full mCityList.
            if(isTextChangeFinish){
                String key = mSearchEdit.getText().toString().trim();
                if(!key.equals("")){
                	List<PAHashMap<String, Object>> newList = new ArrayList<PAHashMap<String,Object>>();
                	// Each city is tested first on its name, then on its pinyin initials, then on
                	// its full pinyin. The first match adds one copy, so no city appears twice.
                	// contains is case-sensitive.
                	for(HashMap<String, Object> cityMap:mCityList){
                		String s = cityMap.get("city_name").toString();
                		if(s.contains(key)){
                			newList.add(copyMap(cityMap));
                		}else{
                			String headChar = GetPinyin.getPinYinHeadChar(s);
                			if(headChar.contains(key)){
                				newList.add(copyMap(cityMap));
                			}else{
                				String quanPing = GetPinyin.getPingYin(s);
                				if(quanPing.contains(key)){
                					newList.add(copyMap(cityMap));
                				}
                			}
                		}
                		
                	}
                	clAdapter.updateData(newList);
                }else{
                	clAdapter.updateData(mCityList);
                }
                
                
                
                Log.d(TAG, "isTextChangeFinish:"+key);
            }
            
        }
    };
    
    /**
     * Shallow copy into a PAHashMap: the keys and value objects are shared with the source map.
     */
    public PAHashMap<String, Object> copyMap(HashMap<String, Object> cityMap){
    	PAHashMap<String, Object> map = new PAHashMap<String, Object>();
    	Set<String> keySet = cityMap.keySet();
    	for(String key : keySet){
    		map.put(key, cityMap.get(key));
    	}
    	return map;
    }
}
