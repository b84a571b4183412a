// Stand-in for AChartEngine's XYMultipleSeriesRenderer: keeps the axes, labels, colours and series renderers of a chart.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> mSeriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> mXTextLabels = new HashMap<Double, String>();
	/**
	 * The axis limits start at 0 here; in AChartEngine an unset limit holds a sentinel, and the
	 * chart then fits that axis to the data.
	 */
	private double mXAxisMin;
	private double mXAxisMax;
	private double mYAxisMin;
	private double mYAxisMax;
	private boolean mShowLegend = true;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
	private boolean mPanX = true;
	private boolean mPanY = true;
	private double[] mPanLimits;
	private double[] mZoomLimits;
	private boolean mZoomX = true;
	private boolean mZoomY = true;
	private boolean mShowGrid;
	private int mAxesColor;
	private int mLabelsColor;
	private int mBackgroundColor;
	private int mGridColor;
	private double mBarSpacing;
	private int[] mMargins;
	private int mMarginsColor;
	private String mXTitle = "";
	private String mYTitle = "";
	private int mXLabelsColor;
	private final Map<Integer, Integer> mYLabelsColors = new HashMap<Integer, Integer>();
	private boolean mInScroll;
	/**
	 * These text sizes start at 0 here, while AChartEngine gives each a non-zero default size.
	 */
	private float mLabelsTextSize;
	private float mAxisTitleTextSize;
	private float mChartTitleTextSize;
	private float mLegendTextSize;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mSeriesRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mSeriesRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mSeriesRenderers.size();
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public String getXTextLabel(Double x) {
		return mXTextLabels.get(x);
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public void setPanEnabled(boolean x, boolean y) {
		mPanX = x;
		mPanY = y;
	}

	public void setPanLimits(double[] limits) {
		mPanLimits = limits;
	}

	public void setZoomLimits(double[] limits) {
		mZoomLimits = limits;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		mZoomX = x;
		mZoomY = y;
	}

	public void setShowGrid(boolean show) {
		mShowGrid = show;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColors.put(scale, color);
	}

	public void setInScroll(boolean inScroll) {
		mInScroll = inScroll;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}
}
