/*
 * A Gallery subclass that adds nothing; it only provides the XML inflation constructor.
 */
package com.pingan.carselfservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 拍照引导的步骤画廊 (main_takepicguide_gallery)；照片格子把滑动事件转给它的 onTouchEvent。
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery
{
	public MyGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
