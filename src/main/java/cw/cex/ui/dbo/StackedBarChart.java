/*
 * Supplies renderer settings for a bar chart with a single orange series through the AbstractChart
 * getRenderer override; it builds no dataset or view itself. The Context kept at construction is
 * read only for the orange label color. The x axis starts at 0.5 and y at 0, with panning allowed
 * on both axes within the given limits.
 */
package cw.cex.ui.dbo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.cwits.cex.module.R;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 堆叠柱状图的渲染设置
 */
public class StackedBarChart extends AbstractChart {
    final Context mcContext;

    public StackedBarChart(Context context) {
        this.mcContext = context;
    }

    @Override
    public String getName() {
        // Name and description return the same text, leading space included.
        return " stacked bar chart";
    }

    @Override
    public String getDesc() {
        return " stacked bar chart";
    }

    @Override
    public XYMultipleSeriesRenderer getRenderer(double xAxisMax, double yAxisMax, int xlabels, int ylabels, double xLabelLimits, double yLabelLimits) {
        int[] colors = new int[]{Color.argb(255, 240, 69, 0)};
        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
        // Starting at 0.5 leaves half a unit of space to the left of x = 1.
        multipleRenderer.setXAxisMin(0.5);
        multipleRenderer.setXAxisMax(xAxisMax);
        multipleRenderer.setYAxisMin(0);
        multipleRenderer.setYAxisMax(yAxisMax);
        // Text sizes in this method are plain numbers with no dp conversion, unlike the other
        // chart builders.
        multipleRenderer.setAxisTitleTextSize(18);
        multipleRenderer.setShowLegend(false);
        multipleRenderer.setXLabels(xlabels);
        multipleRenderer.setYLabels(ylabels);
        multipleRenderer.setXLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRenderer.setPanEnabled(true, true);
        multipleRenderer.setShowGrid(true);
        multipleRenderer.setAxesColor(Color.BLACK);
        multipleRenderer.setLabelsColor(mcContext.getResources().getColor(R.color.orange));
        multipleRenderer.setBackgroundColor(Color.argb(0, 0, 0, 0));
        multipleRenderer.setGridColor(Color.BLACK);
        multipleRenderer.setLabelsTextSize(14);
        // Pan range {minX, maxX, minY, maxY}: x from 0 to xLabelLimits, y from 0 up to
        // Integer.MAX_VALUE.
        multipleRenderer.setPanLimits(new double[]{0, xLabelLimits, 0, Integer.MAX_VALUE});
        int length = colors.length;
        // One color yields one series renderer, which shows its values on the bars.
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setDisplayChartValues(true);
            multipleRenderer.addSeriesRenderer(r);
        }
        multipleRenderer.setZoomLimits(new double[]{0, xAxisMax, 0, yAxisMax});
        return multipleRenderer;
    }

}
