/*
 * Builds an AChartEngine bar chart view from one value array per series title. getNormalBarChart
 * sends the data through getBarDataset, which rounds each value to two decimals with
 * DecimalFormat2. It sends the axis settings through getBarRenderer, then hands dataset and
 * renderer to ChartFactory. The only state is the Context kept from construction, which is read
 * for colors and dp-to-pixel sizes. The renderer holds exactly one series renderer, pans
 * horizontally only and has zoom turned off.
 */
package cw.cex.ui.dbo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cwits.cex.module.R;

import cw.cex.ui.util.DensityUtil;

import java.math.BigDecimal;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 普通柱状图
 */
public class NormalBarChart {

    private Context mContext = null;

    public NormalBarChart(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 显示柱状图
     *
     * @param xLabelMaxLimits   label的最大限制的范围
     * @param ylabelMaxLimits 保留的
     */
    public View getNormalBarChart(List<double[]> y, String[] titles, double xAxisMin, double yAxisMin, double xAxisMax, double yAxisMax, int xLabels, int yLabels, double xLabelMaxLimits, double ylabelMaxLimits, double XlabelMinLimits, double yLabelMinLimits, String XTitle, String YTitle, String[] mXTextLabels) {
        // Builds a new dataset and renderer on every call, so each returned View stands alone;
        // BarChart.Type.DEFAULT draws series side by side rather than stacked.
        return ChartFactory.getBarChartView(mContext, getBarDataset(y, titles), getBarRenderer(xAxisMin, yAxisMin, xAxisMax, yAxisMax, xLabels, yLabels, xLabelMaxLimits, ylabelMaxLimits, XlabelMinLimits, yLabelMinLimits, XTitle, YTitle, mXTextLabels), BarChart.Type.DEFAULT);
    }

    /**
     * 返回数据
     */
    private XYMultipleSeriesDataset getBarDataset(List<double[]> y, String[] titles) {
        XYMultipleSeriesDataset bardataset = new XYMultipleSeriesDataset();
        // titles drives the loop, so y needs at least titles.length arrays or y.get throws
        // IndexOutOfBoundsException; extra arrays in y are ignored.
        for (int i = 0, length = titles.length; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            for (double v : DecimalFormat2(y.get(i)))
                series.add(v);
            // Converted to an XY series so the category values can be drawn with the XY renderer
            // built in getBarRenderer.
            bardataset.addSeries(series.toXYSeries());
        }
        return bardataset;
    }

    /**
     * Rounds each value to two decimals, half up, into a new array, leaving the caller's array
     * untouched; a null or empty input gives {0}, so the series still has one zero bar. new
     * BigDecimal(double) works on the exact binary value: 3.14159 becomes 3.14, while 2.675
     * (stored as 2.67499…) becomes 2.67.
     */
    private double[] DecimalFormat2(double[] y) {
        double[] ys;
        if (y != null && y.length != 0) {
            ys = new double[y.length];
            for (int i = 0; i < y.length; i++) {
                BigDecimal b = new BigDecimal(y[i]);
                ys[i] = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        } else {
            ys = new double[]{0};
        }
        return ys;
    }

    /**
     * 返回渲染的数据
     */
    private XYMultipleSeriesRenderer getBarRenderer(double xAxisMin, double yAxisMin, double xAxisMax, double yAxisMax, int xLabels, int yLabels, double xLabelMaxLimits, double ylabelMaxLimits, double xLabelMinLimits, double yLabelMinLimits, String XTitle, String YTitle, String[] mXTextLabels) {
        // Axis ranges come straight from the caller; label, title and value text sizes and the
        // margins are converted from dp through DensityUtil so they scale with screen density.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // A single color means the loop below adds exactly one series renderer, and
        // getSeriesRendererAt(0) further down relies on it being there.
        int[] colors = new int[]{Color.argb(255, 240, 69, 0)};
        renderer.setXAxisMin(xAxisMin);
        renderer.setXAxisMax(xAxisMax);
        renderer.setYAxisMin(yAxisMin);
        renderer.setYAxisMax(yAxisMax);
        renderer.setShowLegend(false);
        renderer.setXLabels(xLabels);
        renderer.setYLabels(yLabels);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        // Panning is allowed on x only, inside the pan limits set below; zoom is switched off near
        // the end.
        renderer.setPanEnabled(true, false);
        renderer.setShowGrid(true);
        renderer.setAxesColor(Color.BLACK);
        renderer.setLabelsColor(mContext.getResources().getColor(R.color.orange));
        // Alpha 0 makes the chart background transparent, so the parent view shows through.
        renderer.setBackgroundColor(Color.argb(0, 0, 0, 0));
        renderer.setGridColor(Color.BLACK);
        renderer.setBarSpacing(0.5);
        // Limits are {minX, maxX, minY, maxY}: the view can slide from x = 0 to xLabelMaxLimits;
        // the y bounds are left open because y panning is off.
        renderer.setPanLimits(new double[]{0, xLabelMaxLimits, 0, Integer.MAX_VALUE});
        // Margins in top, left, bottom, right order: 15, 20, 10 and 0 dp.
        renderer.setMargins(new int[]{DensityUtil.dp2px(mContext, 15), DensityUtil.dp2px(mContext, 20), DensityUtil.dp2px(mContext, 10), DensityUtil.dp2px(mContext, 0)});
        for (int color : colors) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(color);
            // Draws each bar's value on the chart, so the two-decimal rounding from DecimalFormat2
            // is what the user reads.
            r.setDisplayChartValues(true);
            renderer.addSeriesRenderer(r);
        }
        renderer.setZoomLimits(new double[]{0, 0, xAxisMax, yAxisMax});
        renderer.setXTitle(XTitle);
        renderer.setYTitle(YTitle);
        renderer.setXLabelsColor(mContext.getResources().getColor(R.color.deep_yellow));
        renderer.setYLabelsColor(0, mContext.getResources().getColor(R.color.deep_yellow));
        renderer.setInScroll(true);
        renderer.setLabelsTextSize(DensityUtil.dp2px(mContext, 12));//刻度线的大小
        renderer.setAxisTitleTextSize(DensityUtil.dp2px(mContext, 14));//坐标轴标题的文字大小
        renderer.setChartTitleTextSize(DensityUtil.dp2px(mContext, 12));//标题的文字大小
        renderer.setLegendTextSize(DensityUtil.dp2px(mContext, 15));//图例的文字大小
        SimpleSeriesRenderer r = renderer.getSeriesRendererAt(0);
        // Value text uses the same 12 dp as the axis labels and is centered on its bar.
        r.setChartValuesTextSize(DensityUtil.dp2px(mContext, 12));
        r.setChartValuesTextAlign(Paint.Align.CENTER);
        renderer.setZoomEnabled(false, false);
        // Alpha 0 keeps the margin area transparent as well.
        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
        // Text labels replace the numeric x labels. setXLabels(0) overrides the count set earlier.
        // The bars stand at x = 1..n, so label i is placed under bar i + 1.
        if (mXTextLabels != null) {
            renderer.setXLabels(0);
            for (int i = 0; i < mXTextLabels.length; i++) {
                renderer.addXTextLabel(i + 1, mXTextLabels[i]);
            }
        }
        return renderer;
    }
}
