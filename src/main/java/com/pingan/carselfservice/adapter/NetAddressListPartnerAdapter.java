/*
 * Fills list rows from string-keyed maps, each holding a partner's name, straight-line distance,
 * contact mobile and address, and reuses inflated rows through a ViewHolder kept as the row's tag.
 * Each bind also tags both buttons with that row's map, so the single shared click listeners can
 * recover the clicked record. The appointment listener sends the map's partner_id and UserInfo's
 * reportMobile to NetAddressNetHelper. setData swaps the backing list and redraws it, and the
 * Context is cast to NetAddressList on booking, so it must be that activity.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.NetAddressList;
import com.pingan.carselfservice.main.UserInfo;
import com.pingan.carselfservice.net.NetAddressNetHelper;
import com.pingan.paframe.util.PAHashMap;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 网点地址列表partner（合伙修理厂）Adapter
 * 
 * 
 */
public class NetAddressListPartnerAdapter extends BaseAdapter {

	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;
	private int mResourceID;
	LayoutInflater mIinflate = null;
	private List<PAHashMap<String, Object>> mData;

	public NetAddressListPartnerAdapter(Context ctx,
			List<PAHashMap<String, Object>> _data, int resID) {
		this.mContext = ctx;
		this.mResourceID = resID;
		mIinflate = LayoutInflater.from(ctx);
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
		ViewHolder holder = null;
		// The map is read before the reuse branch because both branches bind from it; every key
		// read below must be present, or toString throws NullPointerException.
		HashMap<String, Object> map = mData.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent ignores the row layout's root layout params.
			convertView = mIinflate.inflate(mResourceID, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);

			holder.buttonLayout = convertView
					.findViewById(R.id.main_netaddresslist_adapteritem_buttonlayout);
			holder.appointmentBtn = holder.buttonLayout
					.findViewById(R.id.main_netaddresslist_adapteritem_appointmentBtn);
			// The appointment button is hidden only here, when the row is first built; no later
			// bind changes it, so recycled rows keep it hidden too.
			holder.appointmentBtn.setVisibility(View.GONE);
			holder.mapBtn = holder.buttonLayout
					.findViewById(R.id.main_netaddresslist_adapteritem_mapBtn);

			holder.appointmentBtn.setOnClickListener(appointmentBtnOnClickListener);
			holder.mapBtn.setOnClickListener(mapBtnOnClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are reset on every bind because a recycled row still carries the map of the
		// position it showed before.
		holder.appointmentBtn.setTag(map);
		holder.mapBtn.setTag(map);

		holder.text1.setText(map.get("partner_name").toString());
		// The distance value is shown followed by a suffix string resource.
		String text2 = map.get("straight_line_distance").toString()
				+ mContext
						.getResources()
						.getString(
								R.string.main_netaddresslist_adapter_item_Txt2_rightText);
		holder.text2.setText(text2);
		holder.text4.setText(map.get("detail_address").toString());

		String text3 = map.get("contact_mobile").toString();
		holder.text3.setText(map.get("contact_mobile").toString());
		View text3Parent = (View) holder.text3.getParent();
		// The row is made visible first, because a recycled row may have been hidden for an
		// earlier record.
		text3Parent.setVisibility(View.VISIBLE);
		// The contact row is hidden when the number is empty or is an 11-digit number starting
		// with 1. Other values show it.
		if (text3.equals("")) {
			text3Parent.setVisibility(View.GONE);
		} else {
			// For example, "10000000000" (a 1 followed by ten digits) matches and hides the row,
			// while a 12-digit value or one with a dash does not.
			String reg = "^(1[0-9]{10})$";
			if (text3.matches(reg)) {
				text3Parent.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private class ViewHolder {

		public TextView text1, text2, text3, text4;
		
		public View buttonLayout, appointmentBtn, mapBtn;
	}
	
	/**
	 * A single listener is shared by every row; it relies on the map tag set during binding.
	 */
	View.OnClickListener appointmentBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
			String contact_telephone = UserInfo.instance().reportMobile;
			String partner_id = map.get("partner_id").toString();
			NetAddressList mNetAddressList = (NetAddressList) mContext;
			NetAddressNetHelper netAddressNetHelper = new NetAddressNetHelper(
					mNetAddressList);
			netAddressNetHelper.reservateRepairShopService(partner_id, contact_telephone);

		}
	};
	
	View.OnClickListener mapBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * notifyDataSetChanged makes the list call getView again against the new list.
	 */
	public void setData(List<PAHashMap<String, Object>> data) {
		this.mData = data;
		notifyDataSetChanged();
	};
	
	private HashMap<String, Object> mCityInfoMap;
	public void setCityInfo(HashMap<String, Object> map) {
		this.mCityInfoMap = map;
	}
}
