/*
 * Backs a list of provinces: each row reuses the city row layout and shows the row map's
 * "province_name" value, and updateData replaces the list, such as after a search, and asks the
 * list to redraw.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.paframe.util.PAHashMap;

import java.util.List;

/**
 * 省份列表：每行显示 province_name
 */
public class ProvinceListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PAHashMap<String, Object>> mData;

	public ProvinceListAdapter(Context ctx, List<PAHashMap<String, Object>> _data) {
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
	 * 搜索后替换显示的省份
	 */
	public void updateData(List<PAHashMap<String, Object>> _data) {
		mData = _data;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_citylist_adapter_city, null);
		}
		TextView text1 = (TextView) convertView.findViewById(R.id.text1);
		// String.valueOf turns whatever value the map holds into text, so a non-string province
		// name still displays.
		text1.setText(String.valueOf(mData.get(position).get("province_name")));
		return convertView;
	}
}
