/*
 * A segmented control built from the Buttons of an inflated layout, where the selected button is
 * disabled and every other button is enabled. Selection changes from a click or from setSelected
 * by tag; both notify the optional listener first and then record the selected button. The
 * layout's first child must be a LinearLayout whose children are all Buttons.
 */
package com.pingan.carselfservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pingan.carselfservice.R;

public class SegmentalLayout extends LinearLayout
{
	private Context mContext;
	private LinearLayout mController;
	private ISelectedChangeListener mISelectedChangeListener;
	private Object selectedObj;
	/**
	 * Read once at inflation; buttons added later are neither wired nor searched.
	 */
	private int mChildCount = 0;
	
	public SegmentalLayout(Context context)
	{
		super(context);
		this.mContext = context;
		initView();
	}
	
	public SegmentalLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	public SegmentalLayout(Context context, ISelectedChangeListener l)
	{
		super(context);
		this.mContext = context;
		this.mISelectedChangeListener = l;
		initView();
	}
	
	private void initView()
	{
		LayoutInflater.from(mContext).inflate(R.layout.ui_segmentallayout, this, true);
		// Inflating with this as root and attachToRoot true makes the layout's root the first
		// child.
		mController = (LinearLayout) this.getChildAt(0);
		mChildCount = mController.getChildCount();
		for (int i = 0; i < mChildCount; i++)
		{
			Button btn = (Button) mController.getChildAt(i);
			btn.setOnClickListener(buttonOnClickListener);
		}
	}
	
	public void setSelected(String tag)
	{
		Button selectBtn = null;
		for (int i = 0; i < mChildCount; i++)
		{
			Button btn = (Button) mController.getChildAt(i);
			// Every button must carry a tag. If several tags match, the last matching button wins.
			String btnTag = btn.getTag().toString();
			if (btnTag != null && btnTag.equals(tag))
			{
				selectBtn = btn;
			}
			btn.setEnabled(true);
		}
		// An unknown tag leaves every button enabled, keeps the previous selection, and sends no
		// callback.
		if (selectBtn != null)
		{
			selectBtn.setEnabled(false);
			
			if (mISelectedChangeListener != null)
			{
				mISelectedChangeListener.selectedChange(selectBtn);
			}
			// Updated after the callback, so getSelected inside the listener still returns the
			// previous button. The same order holds for clicks.
			selectedObj = selectBtn;
		}
	}
	
	public Object getSelected()
	{
		return this.selectedObj;
	}
	
	/**
	 * Call only after a selection exists; before that selectedObj is null.
	 */
	public Object getSelectedTag()
	{
		return ((View) selectedObj).getTag();
	}
	
	android.view.View.OnClickListener buttonOnClickListener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			for (int i = 0; i < mChildCount; i++)
			{
				((Button) mController.getChildAt(i)).setEnabled(true);
			}
			
			// A disabled button shows the selected state and cannot be clicked again until another
			// segment is chosen.
			v.setEnabled(false);
			
			if (mISelectedChangeListener != null)
			{
				mISelectedChangeListener.selectedChange((Button) v);
			}
			selectedObj = v;
		}
	};
	
	public void setOnSelectedChangeListener(ISelectedChangeListener l)
	{
		this.mISelectedChangeListener = l;
	}
	
	public interface ISelectedChangeListener
	{
		public void selectedChange(Button btn);
	}
	
}
