/*
 * Shows a list of rescue-type rows, each a checkbox labelled from the row map's "salvation_type"
 * entry, and keeps each row's checked state in that same map under "checked" so it survives view
 * recycling. getView binds a new or recycled row, restores the stored state and wires two
 * handlers. Checking or unchecking a row writes back into the map, and a change on the last row
 * also opens a confirmation dialog whose positive button starts a phone call. Tapping a row's
 * right area opens RoadRescueExplain with that row's type and remark in a bundle, and
 * getBackgroundResId picks a rounded-corner selector by position.
 */
package com.pingan.carselfservice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.RoadRescueExplain;
import com.pingan.paframe.util.PAHashMap;

import java.util.HashMap;
import java.util.List;

public class RoadRescueAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;

	private Context mContext;
	private boolean mHeadExist = false;
	private List<PAHashMap<String, Object>> mData = null;
	private int mRound = R.drawable.ui_headlistview_item_round_selector;
	private int mNotRound = R.drawable.ui_headlistview_item_roundnot_selector;
	private int mTopRound = R.drawable.ui_headlistview_item_roundtop_selector;
	private int mBottomRound = R.drawable.ui_headlistview_item_roundbottom_selector;
	/**
	 * Layout inflated for every row; it must contain views with the ids checkbox, image, text2 and
	 * rightLayout, because getView uses them without null checks.
	 */
	private int mResourceID = -1;

	public RoadRescueAdapter(Context _ctx,
			List<PAHashMap<String, Object>> _data, boolean _headExist,
			int resId) {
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
	 * 某个位置的救援类型信息
	 */
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * ListView中某个Item的ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The last row gets its own view type so its view is recycled only for other last rows;
		// getView hides that row's image and swaps its checkbox button, and nothing later restores
		// them.
		return position == mData.size() - 1 ? 1 : 0;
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

			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.rightLayout = convertView.findViewById(R.id.rightLayout);
			// 将控件存放到holder对象中
			// 增加关联关系
			convertView.setTag(holder);
		} else {
			holder = (RoadRescueAdapter.ViewHolder) convertView.getTag();
		}
		// 得到数据
		final HashMap<String, Object> map = mData.get(position);
		// 为Item View中所有的控件赋值
		holder.checkbox.setText(map.get("salvation_type")
				.toString());

		// Last-row only: the text is cleared, the image removed from layout and the checkbox shown
		// with a different button drawable.
		if (position == mData.size() - 1) {
			holder.text2.setText("");
			holder.image.setVisibility(View.GONE);
			holder.checkbox.setButtonDrawable(R.drawable.checkbox_no_btn);

		}
		// "checked" must hold a Boolean; a missing value unboxes to a NullPointerException, and
		// "salvation_type" above must be non-null because toString is called on it.
		boolean tempCheck = (Boolean) map.get("checked");
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(tempCheck);
		// The previous listener is cleared and this one attached after setChecked, so restoring
		// this row's stored state triggers no listener.
		holder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Stored in the shared row map so the next bind restores it; the dialog
						// opens on both checking and unchecking the last row.
						map.put("checked", isChecked);
						if (position == mData.size() - 1) {
							showDialog();
						}
					}
				});

		holder.rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RoadRescueExplain.class);
				Bundle bundle = new Bundle();
				// Reads the row by the position captured at bind time, so the extras reflect the
				// map's contents when the click happens.
				PAHashMap<String, Object> paMap = mData.get(position);
				String salvation_type = paMap
						.getStringBykey("salvation_type");
				String salvation_remark = paMap
						.getStringBykey("salvation_remark");
				bundle.putString("salvation_type",
						salvation_type);
				bundle.putString("salvation_remark",
						salvation_remark);
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);

			}
		});

		// 动态设置背景
		convertView.setBackgroundResource(getBackgroundResId(position));
		// 返回convertView
		return convertView;
	}

	/**
	 * 保存Item View 中显示的内容
	 */
	private class ViewHolder {
		public TextView text1;
		public ImageView image;
		public TextView text2;
		public View rightLayout;
		public CheckBox checkbox;

	}

	public void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.tipsdialog_title);
		dialog.setMessage(R.string.main_roadrescue_dialog_message);
		dialog.setPositiveButton(R.string.tipsdialog_positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// ACTION_CALL dials at once rather than opening the dialer, which requires
						// the CALL_PHONE permission; the cast requires mContext to be an Activity.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri
								.parse("tel:95511"));
						((Activity) mContext).startActivity(intent);
					}
				});
		dialog.setNegativeButton(R.string.tipsdialog_Negative,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Example without a head and three rows: positions 0, 1, 2 get top, not-round and bottom
	 * selectors; a single row gets the fully round one. With mHeadExist set, row 0 is treated like
	 * a middle row, or gets the bottom selector if it is the only row.
	 */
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
