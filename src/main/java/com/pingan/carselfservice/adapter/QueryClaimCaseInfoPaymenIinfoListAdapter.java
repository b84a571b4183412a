/*
 * Binds payment records (client name, pay amount, bank account, payment status) to rows, masking
 * the bank account's middle characters. It also offers getBackgroundResId, which chooses one of
 * four rounded-corner drawables for a position based on whether it is first, last or both, and on
 * whether a header sits above the list.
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
 * 理赔进度
 * 
 * 
 */
public class QueryClaimCaseInfoPaymenIinfoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PAHashMap<String, Object>> mData;
	private LayoutInflater mInflater = null;

	private boolean mHeadExist = false;

	/**
	 * Drawables for a lone row, a middle row, a top row and a bottom row.
	 */
	private int mRound = R.drawable.ui_headlistview_item_round_selector,
			mNotRound = R.drawable.ui_headlistview_item_roundnot_selector,
			mTopRound = R.drawable.ui_headlistview_item_roundtop_selector,
			mBottomRound = R.drawable.ui_headlistview_item_roundbottom_selector;

	/**
	 * -1 until the constructor stores the row layout id.
	 */
	private int mResourceID = -1;

	public QueryClaimCaseInfoPaymenIinfoListAdapter(Context _ctx,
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
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = mData.get(position);
		holder.text1.setText(map.get("client_name").toString());
		holder.text2.setText(map.get("pay_amount").toString());
		String bank_account = map.get("client_bank_account").toString();
		// Only the first and last four characters stay readable; e.g. "1234567890123456" becomes
		// "1234********3456". Values shorter than 8 are shown unmasked, and exactly 8 leaves an
		// empty middle, so nothing is masked.
		if (bank_account.length() >= 8) {
			String leftStr = bank_account.substring(0, 4);
			String centerStr = bank_account.substring(4, bank_account.length()- 4);
			String rightStr = bank_account.substring(bank_account.length() - 4, bank_account.length());
			String tempStr = "";
			for (int i = 0; i < centerStr.length(); i++) {
				tempStr += "*";
			}
			bank_account = leftStr + tempStr + rightStr;
		}
		holder.text3.setText(bank_account);
		holder.text4.setText(map.get("paymentstatus").toString());

		return convertView;
	}

	/**
	 * ViewHolder类
	 */
	private class ViewHolder {

		public TextView text1, text2, text3, text4;
	}

	/**
	 * 该方法不建议复写,复写了之和重写条目的setBackground方法
	 */
	public int getBackgroundResId(int position) {

		int resId;

		// With a header above, the first data row is not the top edge, so it gets the middle or
		// bottom drawable. Without a header, a single row is fully round and otherwise gets the
		// top drawable.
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

			// All later rows get the bottom drawable if last and the middle drawable otherwise;
			// e.g. three rows without a header get top, middle, bottom.
			if (position == mData.size() - 1) {
				resId = mBottomRound;
			} else {
				resId = mNotRound;
			}
		}

		return resId;
	}
}
