/*
 * Binds material-supplement case rows into a list whose row layout comes from the caller. Each row
 * shows three labelled values: report id, car plate and incident time, each as a string resource
 * label followed by the map value. Row views are recycled through a ViewHolder stored in the
 * view's tag, so the three TextViews are found only once per inflated view.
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
 * 材料补充案件列表：每行显示报案号、车牌号和出险时间
 */
public class MaterialSupplementListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PAHashMap<String, Object>> mData;
	private LayoutInflater mInflater;
	/**
	 * Layout id of each row; it stays -1 only until the constructor stores the caller's value, so
	 * inflation always uses the caller's layout.
	 */
	private int mResourceID = -1;

	public MaterialSupplementListAdapter(Context ctx, List<PAHashMap<String, Object>> _data, int resID) {
		mContext = ctx;
		mData = _data;
		mResourceID = resID;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated only when there is none to recycle; the holder set as its tag is
		// what the else branch reads back, so every inflated view must get its tag here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(mResourceID, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each bind, so a recycled view never keeps text from the row
		// it showed before.
		PAHashMap<String, Object> map = mData.get(position);
		holder.text1.setText(mContext.getString(R.string.main_queryclaimcaselist_adapter_item_text1) + map.get("report_id"));
		holder.text2.setText(mContext.getString(R.string.main_queryclaimcaselist_adapter_item_text3) + map.get("car_mark"));
		holder.text3.setText(mContext.getString(R.string.main_queryclaimcaselist_adapter_item_text4) + map.get("report_time"));
		return convertView;
	}

	private class ViewHolder {
		public TextView text1, text2, text3;
	}
}
