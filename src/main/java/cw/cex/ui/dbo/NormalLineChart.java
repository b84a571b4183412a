/*
 * Builds an AChartEngine line chart view. buildDataset pairs each title with its x and y arrays by
 * index. getLineRenderer makes one styled series renderer per color and sets axes, labels and text
 * sizes. getLineChart joins the two through ChartFactory. The Context from the constructor
 * supplies resource colors and dp conversion. colors and pointStyle must have equal lengths, or
 * the renderer builder returns null instead of a renderer. The chart pans horizontally only and
 * zoom is disabled.
 */
package cw.cex.ui.dbo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cwits.cex.module.R;

import cw.cex.ui.util.DensityUtil;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 普通直线图
 */
public class NormalLineChart {

    private Context mContext = null;

    public NormalLineChart(Context context) {
        this.mContext = context;
    }

    /**
     * @param colors            要显示的颜色
     * @param pointStyle        点的模式
     * @param fill              填充模式
     * @param YTitle            纵坐标的标题
     * @param XTitle            横坐标的标题
     * @param mTitles           各条曲线的标题
     * @param mXValues          显示的x轴上的值
     * @param mYValues          显示的y轴上的值
     * @param mXTextLabels      需要修改的X轴各点的标题
     * @param xAxisMin          x轴刻度的最小度量
     * @param yAxisMin          y轴刻度的最小度量
     * @param xAxisMax          x轴刻度的最大度量
     * @param yAxisMax          y轴刻度的最大度量
     * @param xLabels           x轴刻度的个数
     * @param yLabels           y轴刻度的个数
     * @param xLabelMaxLimits   x轴刻度的最大限制范围
     */
    public View getLineChart(int[] colors, PointStyle[] pointStyle, boolean fill, double xAxisMin, double yAxisMin, double xAxisMax, double yAxisMax, int xLabels, int yLabels, double xLabelMaxLimits, double ylabelMaxLimits, double XlabelMinLimits, double yLabelMinLimits, String XTitle, String YTitle, String[] mXTextLabels, String[] mTitles, List<double[]> mXValues, List<double[]> mYValues) {
        // The dataset and renderer are built fresh on each call from the arguments, with nothing
        // cached between charts.
        return ChartFactory.getLineChartView(mContext, buildDataset(mTitles, mXValues, mYValues), getLineRenderer(colors, pointStyle, fill, xAxisMin, yAxisMin, xAxisMax, yAxisMax, xLabels, yLabels, xLabelMaxLimits, ylabelMaxLimits, XlabelMinLimits, yLabelMinLimits, XTitle, YTitle, mXTextLabels));
    }

    /**
     * 返回渲染的内容
     */
    private XYMultipleSeriesRenderer getLineRenderer(int[] colors, PointStyle[] pointStyle, boolean fill, double xAxisMin, double yAxisMin, double xAxisMax, double yAxisMax, int xLabels, int yLabels, double xLabelMaxLimits, double ylabelMaxLimits, double XlabelMinLimits, double yLabelMinLimits, String XTitle, String YTitle, String[] mXTextLabels) {
        // Each series needs a color and a point style at the same index; on a length mismatch
        // nothing is configured and null goes to ChartFactory.
        if (pointStyle.length != colors.length)
            return null;
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        for (int i = 0, length = colors.length; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(pointStyle[i]);
            // fill applies to every series alike: true draws solid point markers, false hollow
            // ones.
            r.setFillPoints(fill);
            // 15f is passed directly rather than through dp2px like the other text sizes below.
            r.setChartValuesTextSize(15f);
            renderer.addSeriesRenderer(r);
        }
        renderer.setYAxisMax(yAxisMax);
        renderer.setXAxisMin(xAxisMin);
        renderer.setXAxisMax(xAxisMax);
        renderer.setYAxisMin(yAxisMin);
        renderer.setYAxisMax(yAxisMax);
        renderer.setShowLegend(false);
        renderer.setXLabels(xLabels);
        renderer.setYLabels(yLabels);
        renderer.setShowGrid(true);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setLabelsColor(mContext.getResources().getColor(R.color.orange));
        renderer.setBackgroundColor(Color.argb(0, 0, 0, 0));
        renderer.setGridColor(Color.BLACK);
        renderer.setPanLimits(new double[]{0, 40, 0, 30});
        renderer.setXTitle(XTitle);
        renderer.setYTitle(YTitle);
        renderer.setXLabelsColor(mContext.getResources().getColor(R.color.deep_yellow));
        renderer.setYLabelsColor(0, mContext.getResources().getColor(R.color.deep_yellow));
        // Pan range {minX, maxX, minY, maxY}: x from 0 to xLabelMaxLimits; y is left open since
        // only x panning is enabled.
        renderer.setPanLimits(new double[]{0, xLabelMaxLimits, 0, Integer.MAX_VALUE});
        renderer.setPanEnabled(true, false);
        renderer.setInScroll(true);
        renderer.setLabelsTextSize(DensityUtil.dp2px(mContext, 12));//刻度线的大小
        renderer.setAxisTitleTextSize(DensityUtil.dp2px(mContext, 14));//坐标轴标题的文字大小
        renderer.setChartTitleTextSize(DensityUtil.dp2px(mContext, 12));//标题的文字大小
        renderer.setLegendTextSize(DensityUtil.dp2px(mContext, 15));//图例的文字大小
        renderer.setZoomEnabled(false, false);
        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
        // Margins in top, left, bottom, right order: 15, 20, 10 and 0 dp, matching the bar chart.
        renderer.setMargins(new int[]{DensityUtil.dp2px(mContext, 15), DensityUtil.dp2px(mContext, 20), DensityUtil.dp2px(mContext, 10), DensityUtil.dp2px(mContext, 0)});
        // With text labels the numeric x labels are switched off (setXLabels(0) overrides the
        // count set earlier), and label i goes at x = i, so it lines up with points whose x values
        // start at 0.
        if (mXTextLabels != null) {
            renderer.setXLabels(0);
            for (int i = 0; i < mXTextLabels.length; i++) {
                renderer.addXTextLabel(i, mXTextLabels[i]);
            }
        }
        return renderer;
    }

    /**
     * Public so a dataset can be built alone. mXValues and mYValues need at least mTitles.length
     * arrays. Within a series the x array's length sets the point count, so the y array must be at
     * least as long or yV[k] throws ArrayIndexOutOfBoundsException. Example: x {0, 1, 2} with y
     * {5, 7, 9} gives points (0,5), (1,7), (2,9).
     */
    public XYMultipleSeriesDataset buildDataset(String[] mTitles, List<double[]> mXValues, List<double[]> mYValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int j = 0, length = mTitles.length; j < length; j++) {
            XYSeries series = new XYSeries(mTitles[j]);
            double[] xV = mXValues.get(j);
            double[] yV = mYValues.get(j);
            for (int k = 0, lengths = xV.length; k < lengths; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
