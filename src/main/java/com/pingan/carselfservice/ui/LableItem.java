/*
 * A horizontal row with a right-aligned label on the left, a value that fills the remaining width,
 * and an arrow image that takes up space while invisible until showImage is called. Texts passed
 * to the three-argument constructor get the shared size and colour style. Texts set later through
 * the setters keep the TextView defaults.
 */
package com.pingan.carselfservice.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.carselfservice.R;

public class LableItem extends LinearLayout {
	
	private Context mContext;
	private TextView leftTxt;
	private TextView rightTxt;
	private ImageView image;
	private int textSizeID =  R.dimen.ui_headlistview_text_textSize;
	
	/**
	 * Set as the view's tag in initView, so callers can find rows by the simple class name
	 * "LableItem".
	 */
	public final String TAG = getClass().getSimpleName();
	
	public LableItem(Context context) {
		super(context);
		initView(context);
	}

	public LableItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * These field initialisers run before the constructor body, so the values the constructor
	 * assigns are still in place when initView reads them.
	 */
	String mLeftText = null;
	String mRightText = null;
	/**
	 * Each argument may be a String or an Integer resource id. Any other type is logged and leaves
	 * that text null, so its TextView gets no text and no style. A null argument throws on
	 * getClass.
	 */
	public LableItem(Context context,Object leftText,Object rightText) {
		super(context);
		if (leftText.getClass().equals(String.class))mLeftText = leftText.toString();
		else if (leftText.getClass().equals(Integer.class))mLeftText = getText(Integer.valueOf(leftText.toString()));
		else Log.d(LableItem.class.toString(), "leftText class type error ");
		
		if (rightText.getClass().equals(String.class))mRightText = rightText.toString();
		else if (rightText.getClass().equals(Integer.class))mRightText = getText(Integer.valueOf(rightText.toString()));
		else Log.d(LableItem.class.toString(), "rightText class type error ");
		initView(context);
	}
	
	public void initView(Context context)
	{
		mContext = context;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setTag(TAG);
		
		leftTxt = new TextView(mContext);
		// Weight 0 lets the label wrap its text, while the right text view's weight 1 takes the
		// rest of the row.
		LinearLayout.LayoutParams leftLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0);
		leftTxt.setLayoutParams(leftLP);
		leftTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		if (mLeftText!=null)
		{
			leftTxt.setText(mLeftText);
			setTextStyle(leftTxt);
		}
		this.addView(leftTxt);
		
		rightTxt = new TextView(mContext);
		LinearLayout.LayoutParams rightLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1);
		// Margins are raw pixels, not density-scaled.
		rightLP.setMargins(5, 0, 5, 0);
		rightTxt.setLayoutParams(rightLP);
		rightTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		if (mRightText!=null)
		{
			rightTxt.setText(mRightText);
			setTextStyle(rightTxt);
		}
		this.addView(rightTxt);
		
		image = new ImageView(mContext);
		image.setImageResource(R.drawable.main_listview_adapter_item_rightlayout_img_selector);
		// INVISIBLE rather than GONE keeps the image's width reserved, so text positions do not
		// shift when showImage reveals it.
		image.setVisibility(View.INVISIBLE);
		this.addView(image);
	}
	
	public TextView getLeftText()
	{
		return leftTxt;
	}
	
	public TextView getRightText()
	{
		return rightTxt;
	}
	
	public void showImage()
	{
		image.setVisibility(View.VISIBLE);
	}
	
	public void setLeftText(int redId)
	{
		setLeftText(getText(redId));
	}
	
	public void setLeftText(String text)
	{
		setTextViewText(leftTxt, text);
	}

	public void setRightText(int redId)
	{
		setRightText(getText(redId));
	}
	
	public void setRightText(String text)
	{
		setTextViewText(rightTxt, text);
	}
	
	/**
	 * getResources works here even inside the constructor, because super(context) has already run.
	 */
	private String getText(int resId)
	{
		return getResources().getString(resId);
	}
	
	private void setTextViewText(TextView txt, String text)
	{
		txt.setText(text);
	}
	
	public TextView getLeftTextView()
	{
		return leftTxt;
	}
	
	public TextView getRightTextView()
	{
		return rightTxt;
	}
	
	public void setTextStyle(TextView txt)
	{
		mContext.getResources().getDimension(textSizeID);
		// getDimensionPixelOffset truncates to a whole pixel (for example 15.6px becomes 15). The
		// size is then applied in PX units, so it is not scaled again.
		float textSize1 = mContext.getResources().getDimensionPixelOffset(textSizeID);
		mContext.getResources().getDimensionPixelSize(textSizeID);
		ColorStateList csl = mContext.getResources().getColorStateList(R.color.ui_headlistview_text_textColor);
		txt.setTextColor(csl);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
		
	}
	
	
}
