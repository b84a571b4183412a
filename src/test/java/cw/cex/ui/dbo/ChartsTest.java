/*
 * Builds charts with the NormalBarChart, NormalLineChart and StackedBarChart helpers on the
 * application context, and inspects the achartengine datasets and renderers they return without
 * showing any screen.
 */
package cw.cex.ui.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void barChartHoldsRoundedValuesUnderTheirLabels() {
		// Values are rounded to two decimals: 3.14159 becomes 3.14, and 0.125 becomes 0.13, so a
		// half rounds up.
		GraphicalView view = (GraphicalView) new NormalBarChart(mContext).getNormalBarChart(
				Arrays.asList(new double[] { 3.14159, 0.125 }, null), new String[] { "里程", "空" },
				0, 0, 3, 10, 2, 5, 3, 0, 0, 0, "日", "公里", new String[] { "一日", "二日" });
		XYSeries series = view.getDataset().getSeriesAt(0);
		assertEquals(2, series.getItemCount());
		// Bars are placed from x = 1, and each x label is drawn at the whole-number position of
		// its bar.
		assertEquals(1, series.getX(0), 0);
		assertEquals(3.14, series.getY(0), 0);
		assertEquals(0.13, series.getY(1), 0);
		assertEquals("一日", view.getRenderer().getXTextLabel(1.0));
		assertEquals("二日", view.getRenderer().getXTextLabel(2.0));
		// 没有数据的系列是一根高度为 0 的柱子
		XYSeries empty = view.getDataset().getSeriesAt(1);
		assertEquals(1, empty.getItemCount());
		assertEquals(0, empty.getY(0), 0);
	}

	@Test
	public void lineChartPairsXWithY() {
		// One colour, one point style and one title give one series, and x and y lists are paired
		// by index into (0, 7.5) and (1, 8.2).
		GraphicalView view = (GraphicalView) new NormalLineChart(mContext).getLineChart(new int[] { Color.RED },
				new PointStyle[] { PointStyle.CIRCLE }, true, 0, 0, 10, 10, 5, 5, 10, 0, 0, 0, "x", "y", null,
				new String[] { "油耗" }, Arrays.asList(new double[] { 0, 1 }), Arrays.asList(new double[] { 7.5, 8.2 }));
		XYSeries series = view.getDataset().getSeriesAt(0);
		assertEquals(1, series.getX(1), 0);
		assertEquals(8.2, series.getY(1), 0);
		assertEquals(1, view.getRenderer().getSeriesRendererCount());
		// 颜色与点样式个数不一致时不给渲染设置
		assertNull(((GraphicalView) new NormalLineChart(mContext).getLineChart(new int[] { Color.RED, Color.BLUE },
				new PointStyle[] { PointStyle.CIRCLE }, true, 0, 0, 10, 10, 5, 5, 10, 0, 0, 0, "x", "y", null,
				new String[] { "油耗" }, Arrays.asList(new double[] { 0 }), Arrays.asList(new double[] { 7.5 })))
				.getRenderer());
	}

	@Test
	public void stackedBarRendererTakesTheAxisMaxima() {
		// Worked values: the first argument, 12, becomes the x-axis maximum, and the second, 300,
		// becomes the y-axis maximum. The x-axis starts at 0.5 with one series renderer.
		XYMultipleSeriesRenderer renderer = new StackedBarChart(mContext).getRenderer(12, 300, 12, 6, 24, 0);
		assertEquals(0.5, renderer.getXAxisMin(), 0);
		assertEquals(12, renderer.getXAxisMax(), 0);
		assertEquals(300, renderer.getYAxisMax(), 0);
		assertEquals(1, renderer.getSeriesRendererCount());
	}
}
