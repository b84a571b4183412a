/*
 * Thin subclass of Titlebar that exposes its showLeftButton, showRightButton and
 * setRightButtonText under shorter names; each method only forwards its argument to the parent.
 */
package com.pingan.carselfservice.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 各界面布局中的标题栏 (titleBar)：即 Titlebar，左按钮默认关闭当前 Activity，
 * 另提供界面调用的 showLeft / showRight / setRightText。
 */
public class Titlebar2 extends Titlebar
{
	public Titlebar2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** 显示左按钮，保留默认的关闭动作 */
	public void showLeft()
	{
		showLeftButton();
	}

	/** 显示左按钮，并以 listener 代替默认的关闭动作 */
	public void showLeft(OnClickListener listener)
	{
		showLeftButton(listener);
	}

	public void showRight(OnClickListener listener)
	{
		showRightButton(listener);
	}

	public void setRightText(int resid)
	{
		setRightButtonText(resid);
	}
}
