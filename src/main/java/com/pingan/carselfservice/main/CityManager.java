/*
 * Loads the city data from the citylist raw resource once, keeps it in a process-wide singleton,
 * and derives flat row lists from it for the city picker. init must run before the other methods,
 * because it stores the Context that getCityMap uses and fills mMapList, which getProvinceList
 * dereferences. getProvinceContainCityList and getCityList walk the province and city maps and
 * write PROVINCE_NAME (and ITEM_TYPE) into the city maps they return. When location has succeeded,
 * the located city is looked up through queryCityInfo and placed at the top under its own header.
 */
package com.pingan.carselfservice.main;

import android.content.Context;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.location.BaiduLocation;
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
 * 城市管理类，含获取定位城市信息
 */
public class CityManager {
	private final static String PROVINCE_INFO_NODE = "/packet/province_info_list";
	private final static String PROVINCE_INFO_NODE_CHILD = "province_info";
	public static final String CITY_NAME = "city_name";
	public static final String PROVINCE_NAME = "province_name";
	public static final String CITY_INFO = "info";
	public static final String CITY_PHONE_CODE = "phone_code";
	public static final String ITEM_TYPE = "item_type";
	public static final String ITEM_TYPE_PROVINCE = "item_type_province";
	public static final String ITEM_TYPE_CITY = "item_type_city";
	/**
	 * Parsed resource tree; stays null if loading fails, in which case the next init tries again.
	 */
	private PAHashMap<String, Object> mMapList;
	private Context mContext;
	private static CityManager mInstance = null;

	private CityManager() {
	}

	public static CityManager instance() {
		if (mInstance == null) {
			mInstance = new CityManager();
		}
		return mInstance;
	}

	/**
	 * The context is replaced on every call, but the resource is parsed only while mMapList is
	 * null.
	 */
	public CityManager init(Context ctx) {
		mContext = ctx;
		if (mMapList == null) {
			mMapList = getCityMap();
		}
		return mInstance;
	}

	public List<PAHashMap<String, Object>> getProvinceList() {
		// Callers read PROVINCE_NAME and the nested city_info list from each entry returned here.
		return mMapList.getListByKey(PROVINCE_INFO_NODE, PROVINCE_INFO_NODE_CHILD);
	}

	public List<HashMap<String, Object>> getCityList() {
		List<HashMap<String, Object>> cityMaplist = null;
		List<PAHashMap<String, Object>> province_info_list = getProvinceList();
		if (province_info_list != null) {
			cityMaplist = new ArrayList<HashMap<String, Object>>();
			// Any exception, such as a province lacking a name or city list, ends the walk
			// silently and the cities gathered so far are still returned.
			try {
				// 获取省份列表并遍历，查找出所有城市的信息
				for (int i = 0; i < province_info_list.size(); i++) {
					List<PAHashMap<String, Object>> city_info_list = province_info_list.get(i)
							.getListByKey("/province_info/city_info_list/", "city_info");
					for (int j = 0; j < city_info_list.size(); j++) {
						HashMap<String, Object> city_info = city_info_list.get(j);
						// 给这个城市添加上所属省份名字
						String province_name = province_info_list.get(i).get(PROVINCE_NAME).toString();
						city_info.put(PROVINCE_NAME, province_name);
						cityMaplist.add(city_info);
					}
				}
			} catch (Exception e) {
			}
		}
		return cityMaplist;
	}

	public List<HashMap<String, Object>> getProvinceContainCityList() {
		List<HashMap<String, Object>> dataList = null;
		List<PAHashMap<String, Object>> province_info_list = getProvinceList();
		if (province_info_list != null) {
			dataList = new ArrayList<HashMap<String, Object>>();
			try {
				for (int i = 0; i < province_info_list.size(); i++) {
					List<PAHashMap<String, Object>> city_info_list = province_info_list.get(i)
							.getListByKey("/province_info/city_info_list/", "city_info");
					// 加入省份
					HashMap<String, Object> province_info = new HashMap<String, Object>();
					province_info.put(PROVINCE_NAME, province_info_list.get(i).get(PROVINCE_NAME));
					province_info.put(ITEM_TYPE, ITEM_TYPE_PROVINCE);
					dataList.add(province_info);
					// 加入省份下城市
					for (int j = 0; j < city_info_list.size(); j++) {
						HashMap<String, Object> city_info = city_info_list.get(j);
						String province_name = province_info_list.get(i).get(PROVINCE_NAME)
								.toString();
						// 给城市数据添加所属省份名
						city_info.put(PROVINCE_NAME, province_name);
						// 给城市数据添加type，方便listview显示
						city_info.put(ITEM_TYPE, ITEM_TYPE_CITY);
						dataList.add(city_info);
					}
				}
			} catch (Exception e) {
			}
			// Both inserts go to index 0, so the header added second ends up first: [header,
			// located city, P1, c1, ...]. The located city also still appears under its own
			// province.
			if (BaiduLocation.LOCAITON_SUCCESS) { // 如果定位成功，获取城市信息加到开头，如果定位失败，不显示
				String cityname = BaiduLocation.instance().LOCAITON_CITY;
				HashMap<String, Object> city_info = queryCityInfo(cityname);
				// If the located name matches no city, neither the header nor the city is added.
				if (city_info != null) {
					dataList.add(0, city_info);
					HashMap<String, Object> province_info = new HashMap<String, Object>();
					province_info.put(PROVINCE_NAME,
							mContext.getString(R.string.main_citylist_location_province_name2));
					province_info.put(ITEM_TYPE, ITEM_TYPE_PROVINCE);
					dataList.add(0, province_info);
				}
			}
		}
		return dataList;
	}

	/**
	 * 获取指定城市信息
	 * 
	 * @param cityName 城市名
	 * @return 城市信息，未找到时为 null
	 */
	public HashMap<String, Object> queryCityInfo(String cityName) {
		try {
			// Walks the flat list from getCityList comparing names exactly; the first match wins.
			List<HashMap<String, Object>> city_info_list = getCityList();
			for (int i = 0; i < city_info_list.size(); i++) {
				HashMap<String, Object> city_info = city_info_list.get(i);
				String name = city_info.get(CITY_NAME).toString();
				// A null cityName, or a city lacking CITY_NAME, throws here and is swallowed, so
				// the method returns null.
				if (cityName.equals(name)) {

					// ITEM_TYPE is set so the result is shown and clickable as a city row when
					// placed in the picker list.
					city_info.put(ITEM_TYPE, ITEM_TYPE_CITY);
					return city_info;

				}
			}
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Reads the whole resource as text, joining lines without separators, and hands it to
	 * PADataHandler; returns null if no text was read or parsing throws.
	 */
	private PAHashMap<String, Object> getCityMap() {
		String citysString = "";
		InputStream is = mContext.getResources().openRawResource(R.raw.citylist);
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
				// getBytes and the InputStreamReader above both use the platform default charset.
				pad.parseData(citysString.getBytes());
				data = pad.getObjectMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
