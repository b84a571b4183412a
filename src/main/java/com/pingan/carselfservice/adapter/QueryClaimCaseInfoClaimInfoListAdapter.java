/*
 * Binds payout rows for a claim: each row shows the "policy_id" and "claim_amount" values in a
 * caller-supplied layout. getBackgroundResId gives each row a rounded-corner selector according to
 * its position and whether a header row comes before the data, so the list reads as one rounded
 * block. Views are recycled through a ViewHolder kept in the view's tag.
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

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 理赔进度 赔款信息（第一行为标题行）
 * 
 */
public class QueryClaimCaseInfoClaimInfoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PAHashMap<String, Object>> mData;
	private LayoutInflater mInflater = null;

	/**
	 * When true, the first data row is not the top of the block, so it gets a square top (see
	 * getBackgroundResId).
	 */
	private boolean mHeadExist = false;

	/**
	 * Four selectors: fully round for a lone row, square for middle rows, round on top for the
	 * first row and round at the bottom for the last row.
	 */
	private int mRound = R.drawable.ui_headlistview_item_round_selector,
			mNotRound = R.drawable.ui_headlistview_item_roundnot_selector,
			mTopRound = R.drawable.ui_headlistview_item_roundtop_selector,
			mBottomRound = R.drawable.ui_headlistview_item_roundbottom_selector;

	private int mResourceID = -1;

	public QueryClaimCaseInfoClaimInfoListAdapter(Context _ctx,
			List<PAHashMap<String, Object>> _data, boolean _headExist,
			int resId) {
		mContext = _ctx;
		mData = _data;
		mHeadExist = _headExist;
		mInflater = LayoutInflater.from(_ctx);
		mResourceID = resId;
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
			convertView = mInflater.inflate(mResourceID, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background is set on every bind, because a recycled view may still carry the shape
		// of the position it showed before.
		HashMap<String, Object> map = mData.get(position);
		holder.text1.setText(map.get("policy_id").toString());
		holder.text2.setText(map.get("claim_amount").toString());
		convertView.setBackgroundResource(getBackgroundResId(position));

		return convertView;
	}

	private class ViewHolder {

		public TextView text1, text2;
	}

	/**
	 * Picks the selector by position: with 3 rows and no header, rows 0, 1 and 2 get top-round,
	 * square and bottom-round; a single row gets fully round. With a header, row 0 is treated as a
	 * middle row, so 3 rows get square, square and bottom-round, and a single row gets
	 * bottom-round.
	 */
	public int getBackgroundResId(int position) {

		int resId;

		// Row 0 being also the last row (size 1) is the one case that differs between header and
		// no header.
		if (position == 0) {

			if (mHeadExist) {

				if (position == mData.size() - 1) {
					resId = mBottomRound;
				} else {
					resId = mNotRound;
				}
			} else {

				if (position == mData.size() - 1) {
					resId = mRound;
				} else {
					resId = mTopRound;
				}

			}

		} else {

			if (position == mData.size() - 1) {
				resId = mBottomRound;
			} else {
				resId = mNotRound;
			}
		}

		return resId;
	}
}
