/*
 * Shows a list of partner records in which at most one row is marked as selected. mSelectPosition
 * starts at -1, so no row matches until setSelectedPosition is called. Each getView call first
 * repaints the content and mark layouts with the selected or unselected drawables, then fills the
 * name, formatted distance, contact mobile and address. Rows are reused through a ViewHolder
 * stored as the view's tag.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.paframe.util.PAHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 合伙伙伴列表Adapter
 * 
 * 
 */
public class PartnerListAdapter extends BaseAdapter {

	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;
	private int mResourceID;
	LayoutInflater mIinflate = null;
	private List<PAHashMap<String, Object>> mData;
	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int mSelectPosition = -1;

	public PartnerListAdapter(Context ctx,
			ArrayList<PAHashMap<String, Object>> data, int resID) {
		mContext = ctx;
		mResourceID = resID;
		mIinflate = LayoutInflater.from(ctx);
		mData = data;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mIinflate.inflate(mResourceID, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);

			holder.mapBtn = (Button) convertView.findViewById(R.id.mapBtn);
			
			holder.markLayout = (LinearLayout) convertView.findViewById(R.id.markLayout);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background is set on every bind, so a recycled row never keeps the selection look of
		// the position it showed before.
		setPartnerItemBackground(position, holder);//改变选中效果
		
		HashMap<String, Object> map = mData.get(position);
		holder.text1.setText(map.get("partner_name").toString());
		String format = mContext.getResources().getString(
				R.string.main_partnerlist_adapter_item_Txt2_text);
		String straight_line_distance = map.get("straight_line_distance")
				.toString();
		// The distance string, e.g. "3.2", fills the placeholder in the format resource; a missing
		// straight_line_distance key throws on toString above.
		String text2Str = String.format(format, straight_line_distance);
		holder.text2.setText(text2Str);
		holder.text3.setText(map.get("contact_mobile").toString());
		holder.text4.setText(map.get("detail_address").toString());

		holder.mapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	/**
	 * ViewHolder类
	 */
	public class ViewHolder {

		public TextView text1, text2, text3, text4;

		public Button mapBtn;
		
		public LinearLayout markLayout;
		
		public RelativeLayout contentLayout;

	}

	/**
	 * Compares the given position with mSelectPosition and applies the matching selected or
	 * unselected drawable pair to both layouts; a null holder is skipped.
	 */
	public void setPartnerItemBackground(int Position, ViewHolder holder) {
		if (holder != null) {
			if (mSelectPosition == Position) {
				holder.contentLayout.setBackgroundResource(R.drawable.main_partnerlist_adapteritem_leftlayout_selected_selector);
				holder.markLayout.setBackgroundResource(R.drawable.main_partnerlist_adapteritem_rightlayout_selected_selector);
			} else {
				holder.contentLayout.setBackgroundResource(R.drawable.main_partnerlist_adapteritem_leftlayout_noselected_selector);
				holder.markLayout.setBackgroundResource(R.drawable.main_partnerlist_adapteritem_rightlayout_noselected_selector);
			}
		}
	}

	/**
	 * Stores the new selection and calls notifyDataSetChanged, so the visible rows are rebound and
	 * both the old and new selected rows repaint.
	 */
	public void setSelectedPosition(int Position) {
		mSelectPosition = Position;
		notifyDataSetChanged();
	}

}
