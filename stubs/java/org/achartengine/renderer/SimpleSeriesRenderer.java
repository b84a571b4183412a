// Stand-in for AChartEngine's SimpleSeriesRenderer: keeps how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Paint;

public class SimpleSeriesRenderer {
	/**
	 * Starts at 0 (transparent); AChartEngine's default series colour is blue.
	 */
	private int mColor;
	private boolean mDisplayChartValues;
	private float mChartValuesTextSize = 10;
	private Paint.Align mChartValuesTextAlign = Paint.Align.CENTER;

	public void setColor(int color) {
		mColor = color;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		mChartValuesTextAlign = align;
	}
}
