/*
 * A ListView that starts hidden and becomes visible once it is given an adapter with items, and
 * can carry a header built from a layout resource or from text placed in a default header layout.
 * XML attributes choose the header during construction. setHeadText reuses one header view across
 * calls, while setHeadView adds a new header on every call. The nested item class wraps one view
 * in a padded, vertically centred row with a minimum height.
 */
package com.pingan.carselfservice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.R;

public class HeadListView extends ListView
{
	/**
	 * -1 means no headView attribute was given; getResourceId returns it as the default.
	 */
	private int mHeadResID = -1;
	private View mHeadView;
	private Context mContext;
	
	/**
	 * Set by every setHeadView call, including the one setHeadText makes for the default header.
	 */
	private boolean mHeadExist = false;
	
	public static final int ROUND = R.drawable.ui_headlistview_item_round_selector;
	public static final int TOPROUND = R.drawable.ui_headlistview_item_roundtop_selector;
	public static final int BOTTOMROUND = R.drawable.ui_headlistview_item_roundbottom_selector;
	public static final int NOTROUND = R.drawable.ui_headlistview_item_roundnot_selector;
	
	public HeadListView(Context context)
	{
		super(context);
		this.mContext = context;
		initView(null);
	}
	
	public HeadListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.HeadListView);
		initView(typedArray);
	}
	
	public HeadListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.mContext = context;
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.HeadListView);
		initView(typedArray);
	}
	
	/**
	 * A header layout (headView) wins over header text (headTxt). The text is read only
	 * when no layout is given. The no-argument constructor passes null, so that view gets no
	 * header.
	 */
	private void initView(TypedArray typedArray)
	{
		// The list stays hidden until setAdapter sees at least one item.
		setVisibility(View.GONE);
		if (null != typedArray)
		{
			LayoutInflater.from(mContext);
			mHeadResID = typedArray.getResourceId(R.styleable.HeadListView_headlistview_headView, -1);
			if (mHeadResID != -1)
			{
				setHeadView(mHeadResID);
			} else
			{
				String headTxt = typedArray.getString(R.styleable.HeadListView_headlistview_headTxt);
				if (headTxt != null)
				{
					setHeadText(headTxt);
				}
			}
			typedArray.recycle();
		}
	}
	
	public void setHeadText(int resId)
	{
		this.setHeadText(mContext.getString(resId));
	}
	
	public void setHeadText(String headTxt)
	{
		// Blank or whitespace-only text is ignored, so no header is created for it. headTxt must
		// not be null.
		if (!headTxt.trim().equals(""))
		{
			// The default header is inflated only once; later calls only change its text. If a
			// custom header was set earlier, that view is reused and must hold a TextView tagged
			// "text".
			if (mHeadView == null)
			{
				mHeadView = LayoutInflater.from(mContext).inflate(R.layout.ui_headlistview_head,null);
				this.setHeadView(mHeadView);
			}
			TextView txt =  (TextView)mHeadView.findViewWithTag("text");
			txt.setText(headTxt);
		}
	}
	
	public void setHeadView(int headView)
	{
		View view = LayoutInflater.from(mContext).inflate(headView, null);
		this.setHeadView(view);
	}
	
	public void setHeadView(View headView)
	{
		mHeadView = headView;
		mHeadExist = true;
		// addHeaderView appends, so calling this twice gives the list two headers.
		this.addHeaderView(mHeadView);
		this.setHeaderDividersEnabled(true);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// A zero count leaves visibility as it was, so a list that was shown earlier stays
		// visible. The adapter must not be null.
		int count = adapter.getCount();
		if (count > 0)
		{
			this.setVisibility(View.VISIBLE);
		}
		super.setAdapter(adapter);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}
	
	public boolean isHeadExist()
	{
		return mHeadExist;
	}

	/**
	 * Row container: the AttributeSet constructor adds no child, so a row inflated from XML stays
	 * empty until initView is called.
	 */
	public static class HeadListViewItem extends LinearLayout
	{
		/**
		 * Only a starting value; initView replaces it with the dimension resource before it is
		 * used.
		 */
		private int mPaddings = 5;
		private LayoutInflater inflater;

		private Context mCtx;
		
		public HeadListViewItem(Context context,AttributeSet attrs)
		{
			super(context, attrs);
			mCtx = context;
		}
		
		public HeadListViewItem(Context context,int redId)
		{
			super(context);
			mCtx = context;
			initView(redId);
		}
		
		public HeadListViewItem(Context context,View v)
		{
			super(context);
			mCtx = context;
			initView(v);
		}
		
		public void initView(int resId)
		{
			inflater = LayoutInflater.from(mCtx);
			View v = inflater.inflate(resId, null);
			initView(v);
		}
		
		/**
		 * Each call adds v as one more child, so calling it twice stacks two views. Padding is
		 * horizontal only, and the minimum height keeps short content vertically centred.
		 */
		public void initView(View v)
		{
			mPaddings = mCtx.getResources().getDimensionPixelSize(R.dimen.ui_headlistview_item_paddings);
			this.setOrientation(LinearLayout.VERTICAL);
			this.addView(v);
			this.setPadding(mPaddings,0,mPaddings,0);
			int minHeight = mCtx.getResources().getDimensionPixelSize(R.dimen.ui_headlistview_item_minHeight);
			this.setMinimumHeight(minHeight);
			
			this.setGravity(Gravity.CENTER_VERTICAL);
		}
	}
	
}
