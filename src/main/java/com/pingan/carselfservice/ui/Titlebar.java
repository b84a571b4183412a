/*
 * A title bar inflated from a fixed layout, with centre text and a left and right button that
 * callers configure by resource id or string. By default the left button finishes the hosting
 * activity. The setter and show methods that take a listener replace that behaviour. Whether each
 * button starts visible depends on the inflated layout; the show methods only make it VISIBLE.
 */
package com.pingan.carselfservice.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.carselfservice.R;


public class Titlebar extends RelativeLayout{

	private TextView centerText;
	private Button leftBtn;
	private Button rightBtn;
	private Context mContext;
	
	public Titlebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public Titlebar(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView()
	{
		// Attaching to this lets the findViewById lookups below find the children.
		LayoutInflater.from(mContext).inflate(R.layout.ui_titlebar,this,true);
		centerText = (TextView)findViewById(R.id.titlebar_center_text);
		leftBtn = (Button)findViewById(R.id.titlebar_leftBtn);
		rightBtn = (Button)findViewById(R.id.titlebar_rightBtn);
		
		// Default back behaviour; the context must be an Activity when the button is clicked, or
		// the cast fails.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
	}
	
	public void setLeftButton(int resId,int textRes)
	{
		leftBtn.setBackgroundResource(resId);
		leftBtn.setText(textRes); 
	}
	
	public void setLeftButton(int resId,String text)
	{
		leftBtn.setBackgroundResource(resId);
		leftBtn.setText(text); 
	}
	
	public void setLeftButtonBackground(int resId)
	{
		leftBtn.setBackgroundResource(resId); 
	}
	
	public void setLeftButtonText(int resid)
	{
		leftBtn.setText(resid); 
	}
	
	public void setLeftButtonText(String text)
	{
		leftBtn.setText(text); 
	}
	
	public void setCenterText(int resid)
	{
		centerText.setText(resid); 
	}
	
	public void setCenterText(String text)
	{
		centerText.setText(text); 
	}
	
	public void setRightButton(int resId,int textRes)
	{
		rightBtn.setBackgroundResource(resId);
		rightBtn.setText(textRes); 
	}
	
	public void setRightButtonBackground(int resId)
	{
		rightBtn.setBackgroundResource(resId); 
	}
	
	
	public void setRightButtonText(int resid)
	{
		rightBtn.setText(resid); 
	}
	
	public void setRightButtonText(String text)
	{
		rightBtn.setText(text); 
	}
	
	/**
	 * Replaces the default finish listener.
	 */
	public void setLeftButtonListen(OnClickListener listener)
	{
		leftBtn.setOnClickListener(listener);
	}
	
	public void setRightButtonListen(OnClickListener listener)
	{
		rightBtn.setOnClickListener(listener);
	}
	
	public void showLeftButton()
	{
		showButton(leftBtn);
	}
	
	public void showLeftButton(OnClickListener listener)
	{
		showButton(leftBtn, listener);
	}
	
	public void showRightButton()
	{
		showButton(rightBtn);
	}
	
	public void showRightButton(OnClickListener listener)
	{
		showButton(rightBtn, listener);
	}
	
	
	private void showButton(Button btn)
	{
		btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Makes the button visible and replaces any earlier listener in one call; for the left button
	 * this also removes the default finish.
	 */
	private void showButton(Button btn, View.OnClickListener listener)
	{
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(listener);
	}
}
