/*
 * Shows a searchable list of provinces and their cities, and returns the city the user taps to the
 * calling activity. onCreate has CityManager load the city data, then initView builds the list
 * from getProvinceContainCityList and wires up the search box and the click listener. Typing is
 * debounced: each edit cancels the pending updateListRunnable and reschedules it 500 ms later, and
 * the runnable filters mCityList into the shared clAdapter. Tapping a city row sets RESULT_OK with
 * that row's map and finishes, while province header rows do nothing.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.adapter.CityListAdapter2;
import com.pingan.carselfservice.ui.Titlebar2;
import com.pingan.carselfservice.util.GetPinyin;
import com.pingan.paframe.datahandle.PADataHandler;
import com.pingan.paframe.util.PAHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市
 */
public class CityList2 extends Activity {
	private final String TAG = getClass().getSimpleName();

	private Context mContext;
	private ListView mCityListView;
	private List<HashMap<String, Object>> mCityList;
	private EditText mSearchEdit;
	private CityListAdapter2 clAdapter;
	private Handler mHandler = new Handler();
	/**
	 * Set false before each edit and true after it; updateListRunnable only filters while it is
	 * true, so a run that fires mid-edit does nothing.
	 */
	private boolean isTextChangeFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppISKill returns true the activity returns before setting a layout, so initView
		// and the listeners are never set up.
		if(CSSApplication.AppISKill(this))
			return;
		mContext = this;
		// Loads and caches the city data with this activity as context; the later init call in
		// getData then only replaces the stored context.
		CityManager.instance().init(mContext);
		setContentView(R.layout.main_citylist);
		initView();
	}

	public void initTitleBar() {
		Titlebar2 titlebar = (Titlebar2) this.findViewById(R.id.titleBar);
		titlebar.showLeft();
		titlebar.setCenterText(R.string.main_citylist_titlebar_centerTxt);
	}

	public void initView() {
		this.initTitleBar();
		// mCityList stays the full unfiltered list; the adapter receives filtered lists during
		// search, so clearing the query can hand it back.
		mCityList = getData();
		mSearchEdit = (EditText) findViewById(R.id.main_citylist_searchEdit);
		mSearchEdit.addTextChangedListener(mSearchEditTextWatcher);
		mCityListView = (ListView) findViewById(R.id.citylist_cityListView);
		clAdapter = new CityListAdapter2(mContext, mCityList);
		mCityListView.setAdapter(clAdapter);
		mCityListView.setOnItemClickListener(mCityListViewOnItemClickListener);
	}

	public List<HashMap<String, Object>> getData() {
		CityManager cityManager = CityManager.instance().init(mContext);
		List<HashMap<String, Object>> mList = cityManager.getProvinceContainCityList();
		// A null result means the province list could not be read; an empty list spares the
		// adapter and the search loop from null checks.
		if (mList == null) {
			mList = new ArrayList<HashMap<String, Object>>();
		}
		return mList;
	}

	public PAHashMap<String, Object> getCityMap() {
		String citysString = "";
		InputStream is = getResources().openRawResource(R.raw.citylist);
		PAHashMap<String, Object> data = null;
		if (is != null) {
			BufferedReader reader = null;
			InputStreamReader inputStreamReader = null;
			try {
				inputStreamReader = new InputStreamReader(is);
				reader = new BufferedReader(inputStreamReader);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					sb.append(line);

				is.close();
				citysString = sb.toString();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (!citysString.equals("")) {
			PADataHandler pad = new PADataHandler();
			try {
				pad.parseData(citysString.getBytes());
				data = pad.getObjectMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	// 选择城市
	AdapterView.OnItemClickListener mCityListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			HashMap<String, Object> map = (HashMap<String, Object>) av.getAdapter().getItem(position);
			// Only city rows are selectable; tapping a province header leaves the screen open.
			if (map.get(CityManager.ITEM_TYPE).toString().equals(CityManager.ITEM_TYPE_CITY)) {
				Intent data = new Intent();
				Bundle extras = new Bundle();
				extras.putSerializable(CityManager.CITY_INFO, map);
				data.putExtras(extras);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};

	TextWatcher mSearchEditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			isTextChangeFinish = false;
			// Cancelling here and posting again in afterTextChanged means only the last edit in a
			// burst filters: three keystrokes 200 ms apart run the filter once, 500 ms after the
			// third.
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
			if (isTextChangeFinish) {
				String key = mSearchEdit.getText().toString().trim();
				// A blank or whitespace-only query restores the full list instead of filtering.
				if (!key.equals("")) {
					List<HashMap<String, Object>> mSearchList = new ArrayList<HashMap<String, Object>>();
					String cityEntry = "";
					for (HashMap<String, Object> cityMap : mCityList) {
						// City rows match on their city name and header rows on their province
						// name, so a header can match without its cities and vice versa.
						if (cityMap.get(CityManager.ITEM_TYPE).toString()
								.equals(CityManager.ITEM_TYPE_CITY)) {
							cityEntry = cityMap.get(CityManager.CITY_NAME).toString();
						} else {
							cityEntry = cityMap.get(CityManager.PROVINCE_NAME).toString();
						}
						// 含中文
						if (cityEntry.contains(key)) {
							mSearchList.add(cityMap);
						} else {
							// 获取城市或省名的拼音首字母
							String headChar = GetPinyin.getPinYinHeadChar(cityEntry);
							if (headChar.contains(key)) {
								mSearchList.add(cityMap);
							} else {
								// 获取城市或省名的完整拼音
								String quanPing = GetPinyin.getPingYin(cityEntry);
								if (quanPing.contains(key)) {
									mSearchList.add(cityMap);
								}
							}
						}
					}
					clAdapter.updateData(mSearchList);
				} else {
					clAdapter.updateData(mCityList);
				}
				Log.d(TAG, "isTextChangeFinish:" + key);// 输出最终文本
			}
		}
	};
}
