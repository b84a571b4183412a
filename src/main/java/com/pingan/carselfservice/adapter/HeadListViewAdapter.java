/*
 * Wraps the given layout ids or views in HeadListViewItem rows once, at construction. It then
 * hands the same row objects back, setting each one's background by position so the list looks
 * like one rounded group. When a header exists, the first row continues the header's group, so its
 * top corners stay square.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.ui.HeadListView;

import java.util.ArrayList;
import java.util.List;

public class HeadListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<View> mViews;

	private LayoutInflater mIinflate = null;
	private boolean mHeaderExist = false;

	// 内部信息类型界面
	private int mRound = R.drawable.ui_headlistview_item_round_selector; // 当只有一项时
	private int mNotRound = R.drawable.ui_headlistview_item_roundnot_selector; // 这个listview中间项，为直角
	private int mTopRound = R.drawable.ui_headlistview_item_roundtop_selector; // listview顶项，上部为圆角
	private int mBottomRound = R.drawable.ui_headlistview_item_roundbottom_selector; // listview底项，下部为圆角

	/**
	 *
	 * @param _ctx
	 * @param _views 从左向右，从上向下添加
	 * @param _header true 有header
	 */
	public HeadListViewAdapter (Context _ctx, List<Object> _views, boolean _header){
		mContext = _ctx;
		// mContext must be assigned first, because initViews passes it to each HeadListViewItem.
		mViews = initViews(_views);
		mHeaderExist = _header;
		mIinflate = LayoutInflater.from(_ctx);
	}
	
	/**
	 *
	 * @param _ctx
	 * @param _views 从左向右，从上向下添加
	 */
	public HeadListViewAdapter (Context _ctx, List<Object> _views, boolean _header
			, int r, int nr, int tr, int br){
		mContext = _ctx;
		mViews = initViews(_views);
		mHeaderExist = _header;
		mIinflate = LayoutInflater.from(_ctx);
		
		// Overrides the default selectors in the order single, middle, top, bottom.
		mRound = r; 
		mNotRound = nr;
		mTopRound = tr; 
		mBottomRound = br; 
	}
	
    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the wrapped content (the wrapper's first child), not the wrapper row itself.
        return ((HeadListView.HeadListViewItem)mViews.get(position)).getChildAt(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and always returns the prebuilt row for this position.
        convertView = mViews.get(position);
        convertView.setBackgroundResource(getBackgroundResId(position));
        return convertView;
    }
    
	/**
	 * Every branch overwrites -1. With no header and 3 rows, positions 0, 1 and 2 get top, middle
	 * and bottom. With a single row it gets round, or bottom when a header exists. With a header
	 * and 3 rows, position 0 gets middle.
	 */
	public int getBackgroundResId(int  position){
		int temp = -1;
		if (position == 0){
			if (mHeaderExist){
				if (position == mViews.size() - 1){
					temp = mBottomRound;
				}else{
					temp = mNotRound;
				}
			}else{
				if (position == mViews.size() - 1){
					temp = mRound;
				}else{
					temp = mTopRound;
				}
			}
		}else{
			if (position == mViews.size() - 1){
				temp = mBottomRound;
			}else{
				temp = mNotRound;
			}
		}
		return temp;
	}
	
	public List<View> initViews(List<Object> list){
		List<View> views = new ArrayList<View>();
		for (Object obj : list) {
			// Only an exact Integer is treated as a layout resource id; every other object is cast
			// to View, which throws for non-views.
			if (obj.getClass().equals(Integer.class)){
				HeadListView.HeadListViewItem item = new HeadListView.HeadListViewItem(mContext, Integer.valueOf(obj.toString()).intValue());
				views.add(item);
			}else{
				HeadListView.HeadListViewItem item = new HeadListView.HeadListViewItem(mContext, (View)obj);
				views.add(item);
			}
		}
		return views;
	}
}
