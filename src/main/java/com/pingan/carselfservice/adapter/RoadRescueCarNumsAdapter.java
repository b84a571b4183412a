/*
 * Shows car plates two per row as radio buttons, from a list of rows each holding one or two
 * CarMarkInfo entries. The selection lives in the adapter as a row and column index, not in the
 * views. A click records its button's coordinates through mOnClickListener and calls
 * notifyDataSetChanged, so every visible row is rebound and only the recorded button stays
 * checked, giving one selection across all rows. getSelectItem returns the chosen CarMarkInfo, or
 * null before any choice; a list of one row with one plate is selected automatically during
 * binding.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.CarMarkInfo;

import java.util.List;

public class RoadRescueCarNumsAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;

	private Context mContext;
	private boolean mHeadExist = false;
	private List<List<CarMarkInfo>> mData = null;
	private int mRound = R.drawable.ui_headlistview_item_round_selector;
	private int mNotRound = R.drawable.ui_headlistview_item_roundnot_selector;
	private int mTopRound = R.drawable.ui_headlistview_item_roundtop_selector;
	private int mBottomRound = R.drawable.ui_headlistview_item_roundbottom_selector;
	private int mResourceID = -1;
	/**
	 * -1 means nothing selected; row and column are set together, either by a click or by the
	 * single-plate default.
	 */
	private int mSelectedRowIndex = -1;
	private int mSelectedColumnIndex = -1;

	public RoadRescueCarNumsAdapter(Context _ctx,
			List<List<CarMarkInfo>> _data, boolean _headExist, int resId) {
		mContext = _ctx;
		mData = _data;
		mHeadExist = _headExist;
		mInflater = LayoutInflater.from(_ctx);
		mResourceID = resId;
	}

	/**
	 * ListView中所有Item的个数
	 */
	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * 某个位置的车牌信息
	 */
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Only the row index is tested because both indices are always set together; they are
	 * positions from the time of selection, so they refer to whatever mData holds at those
	 * positions now.
	 */
	public CarMarkInfo getSelectItem() {
		if (mSelectedRowIndex != -1)
			return mData.get(mSelectedRowIndex).get(mSelectedColumnIndex);
		else
			return null;
	}

	/**
	 * ListView中某个Item的ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 定义Item View中所有的UI控件
		ViewHolder holder = null;
		if (convertView == null) {
			// 创建Item View的对象
			holder = new ViewHolder();
			// 通过XML文件定义的View，创建View对象
			convertView = mInflater.inflate(mResourceID, null);

			holder.radioButton1 = (RadioButton) convertView
					.findViewById(R.id.radiobutton1);
			holder.radioButton2 = (RadioButton) convertView
					.findViewById(R.id.radiobutton2);
			// 将控件存放到holder对象中
			// 增加关联关系
			convertView.setTag(holder);
		} else {
			holder = (RoadRescueCarNumsAdapter.ViewHolder) convertView.getTag();
		}

		// New listeners are created on every bind so a recycled view reports its current position,
		// not the position it was built for.
		holder.radioButton1.setOnClickListener(new mOnClickListener(position, 0));
		holder.radioButton2.setOnClickListener(new mOnClickListener(position, 1));

		// Made visible again because a recycled view may come from a one-plate row that hid it;
		// car.get(0) requires every row to hold at least one plate.
		holder.radioButton2.setVisibility(View.VISIBLE);
		List<CarMarkInfo> car = mData.get(position);
		holder.radioButton1.setText(car.get(0).carMark);
		if (car.size() == 2){
			holder.radioButton2.setText(car.get(1).carMark);
		}
		else
			holder.radioButton2.setVisibility(View.GONE);
			
		// 只有一个车牌时默认选中
		if ((mData.size() == 1) && (car.size() == 1)){
			mSelectedRowIndex = 0;
			mSelectedColumnIndex = 0;
			holder.radioButton1.setChecked(true);
		}
		else
			holder.radioButton1.setChecked(false);
		// Both buttons start unchecked (apart from the single-plate default) and the stored
		// selection is applied after, so a recycled view never keeps an old check.
		holder.radioButton2.setChecked(false);

		if (position == mSelectedRowIndex) {
			if (mSelectedColumnIndex == 0) {
				holder.radioButton1.setChecked(true);
			} else {
				holder.radioButton2.setChecked(true);
			}
		}
		
		convertView.setBackgroundResource(getBackgroundResId(position));
		// 返回convertView
		return convertView;
	}

	/**
	 * 保存Item View 中显示的内容
	 */
	private class ViewHolder {
		public RadioButton radioButton1;
		public RadioButton radioButton2;
	}

	/**
	 * 监听RadioButton被点击,点击后刷新View
	 *
	 */
	private class mOnClickListener implements View.OnClickListener {
		private int rowIndex;
		private int columnIndex;

		public mOnClickListener(int _rowIndex, int _columnIndex) {
			rowIndex = _rowIndex;
			columnIndex = _columnIndex;
		}

		@Override
		public void onClick(View v) {
			// Example: rows [[A, B], [C]] and C clicked give row 1, column 0; the rebind then
			// leaves both buttons of row 0 unchecked and checks the first button of row 1.
			mSelectedColumnIndex = columnIndex;
			mSelectedRowIndex = rowIndex;
			notifyDataSetChanged();
		}

	}

	public int getBackgroundResId(int position) {
		int resId;
		// 动态设置背景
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
