/*
 * Binds the claim-progress list: each row shows report id, policy id, car plate, incident time and
 * case status, each as a string resource label followed by the value under a camelCase key. Row
 * views are recycled through a ViewHolder in the view's tag, and setText builds every labelled
 * line.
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
 * 理赔进度列表：每行显示报案号、保单号、车牌号、出险时间和案件状态
 */
public class QueryClaimCaseListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PAHashMap<String, Object>> mData;
	private LayoutInflater mInflater;
	private int mResourceID = -1;

	public QueryClaimCaseListAdapter(Context ctx, List<PAHashMap<String, Object>> _data, int resID) {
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
		// A new view is inflated and its five TextViews cached only when there is none to recycle;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(mResourceID, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);
			holder.text5 = (TextView) convertView.findViewById(R.id.text5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PAHashMap<String, Object> map = mData.get(position);
		// All five fields are rewritten on every bind, so a recycled row shows nothing from its
		// previous row.
		setText(holder.text1, R.string.main_queryclaimcaselist_adapter_item_text1, map, "reportId");
		setText(holder.text2, R.string.main_queryclaimcaselist_adapter_item_text2, map, "policyId");
		setText(holder.text3, R.string.main_queryclaimcaselist_adapter_item_text3, map, "carMark");
		setText(holder.text4, R.string.main_queryclaimcaselist_adapter_item_text4, map, "reportTime");
		setText(holder.text5, R.string.main_queryclaimcaselist_adapter_item_text5, map, "caseStatus");
		return convertView;
	}

	/**
	 * 标签 + 值；行中没有该项时只留空值
	 */
	private void setText(TextView text, int labelId, PAHashMap<String, Object> map, String key) {
		// A null value becomes an empty string, so a missing field shows only the label, e.g. the
		// status label followed by nothing.
		String value = map.getStringBykey(key);
		text.setText(mContext.getString(labelId) + (value == null ? "" : value));
	}

	private class ViewHolder {
		public TextView text1, text2, text3, text4, text5;
	}
}
