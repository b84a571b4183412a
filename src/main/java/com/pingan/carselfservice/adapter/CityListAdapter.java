/*
 * Backs a list of cities: each row inflates the shared row layout and shows the row map's
 * "city_name" value, and updateData swaps in another list, such as search results, then asks the
 * list to redraw. The stored list is only read through the Map interface, so any map type in it
 * works.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.paframe.util.PAHashMap;
import com.pingan.carselfservice.R;

import java.util.List;
import java.util.Map;

/**
 * 城市列表：每行显示 city_name。行经 Intent 传来后可能只是 HashMap，所以按 Map 读取
 */
public class CityListAdapter extends BaseAdapter {

	private Context mContext;
	private List<? extends Map<String, Object>> mData;

	public CityListAdapter(Context ctx, List<PAHashMap<String, Object>> _data) {
		mContext = ctx;
		mData = _data;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 搜索后替换显示的城市
	 */
	public void updateData(List<PAHashMap<String, Object>> _data) {
		mData = _data;
		notifyDataSetChanged();
	}

	/**
	 * No ViewHolder is kept, so the TextView is looked up again on each bind; a recycled view
	 * simply gets its text overwritten.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_citylist_adapter_city, null);
		}
		TextView text1 = (TextView) convertView.findViewById(R.id.text1);
		// String.valueOf turns whatever value the map holds into text, so a non-string city name
		// still displays.
		text1.setText(String.valueOf(mData.get(position).get("city_name")));
		return convertView;
	}
}
