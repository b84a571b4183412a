/*
 * Feeds a grid with one cell per entry of the names array. Each cell shows the image at the same
 * index, the name, and a count badge looked up by name in a map. Callers fill that map through
 * getContainItems, and the grid reads it each time a cell is bound.
 */
package cw.cex.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页功能模块的九宫格适配器：图标、名称，以及按名称显示的角标数字
 */
public class MyGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mNames;
	/**
	 * Read by the same position as mNames, so it must be at least as long; getCount looks only at
	 * mNames.length.
	 */
	private int[] mImgIds;
	/** 角标：模块名称 → 显示的数字 */
	private Map<String, String> mContainItems = new HashMap<String, String>();

	public MyGridViewAdapter(Context context, String[] names, int[] imgIds) {
		mInflater = LayoutInflater.from(context);
		mNames = names;
		mImgIds = imgIds;
	}

	/**
	 * Returns the live map, not a copy, so an entry put here shows on the cell whose name equals
	 * the key the next time that cell is bound.
	 */
	public Map<String, String> getContainItems() {
		return mContainItems;
	}

	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is; every view below is set again, so nothing from its
		// old position survives.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.ItemImage)).setImageResource(mImgIds[position]);
		((TextView) convertView.findViewById(R.id.ItemText)).setText(mNames[position]);
		TextView count = (TextView) convertView.findViewById(R.id.msgCount);
		String badge = mContainItems.get(mNames[position]);
		// The badge is hidden for no entry, an empty value, or "0"; for example "3" shows 3 and
		// "0" hides the badge.
		if (TextUtils.isEmpty(badge) || "0".equals(badge)) {
			count.setVisibility(View.GONE);
		} else {
			count.setText(badge);
			count.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
