/*
 * Feeds a grid of service-point categories. Each cell inflates the grid item layout, shows the
 * drawable whose id is stored under "resId" and picks its label from the "tag" value.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.carselfservice.R;

import java.util.HashMap;
import java.util.List;

/**
 * 服务网点九宫格：每格显示 resId 的图片和 tag 对应的名称
 */
public class NetAddressGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> mData;

	public NetAddressGridAdapter(Context ctx, List<HashMap<String, Object>> _data) {
		mContext = ctx;
		mData = _data;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_netaddress_grid_item, null);
		}
		// The "resId" entry must hold an Integer drawable id, because the next line casts and
		// unboxes it for setImageResource.
		HashMap<String, Object> map = mData.get(position);
		((ImageView) convertView.findViewById(R.id.image1)).setImageResource((Integer) map.get("resId"));
		// Only the exact string "Partner" picks the partner label; any other tag, a missing one
		// included, falls to the claims-outlets label, and calling equals on the literal avoids a
		// null dereference.
		int textId = "Partner".equals(map.get("tag")) ? R.string.main_netaddresslist_segmental_PartnerBtn_text
				: R.string.main_netaddresslist_segmental_ClaimsOutletsBtn_text;
		((TextView) convertView.findViewById(R.id.text1)).setText(textId);
		return convertView;
	}
}
