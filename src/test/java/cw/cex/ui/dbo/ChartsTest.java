package cw.cex.ui.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/** 替身图表保存的内容，沿字段名读出 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object object, String... path) {
		for (String name : path) {
			object = ReflectionHelpers.getField(object, name);
		}
		return (T) object;
	}

	/** 图表第 index 个系列的 (x, y) 点 */
	private static List<double[]> points(GraphicalView view, int index) {
		List<Object> series = field(view, "mDataset", "mSeries");
		return field(series.get(index), "mPoints");
	}

	@Test
	public void barChartHoldsRoundedValuesUnderTheirLabels() {
		GraphicalView view = (GraphicalView) new NormalBarChart(mContext).getNormalBarChart(
				Arrays.asList(new double[] { 3.14159, 0.125 }, null), new String[] { "里程", "空" },
				0, 0, 3, 10, 2, 5, 3, 0, 0, 0, "日", "公里", new String[] { "一日", "二日" });
		List<double[]> series = points(view, 0);
		assertEquals(2, series.size());
		assertEquals(1, series.get(0)[0], 0);
		assertEquals(3.14, series.get(0)[1], 0);
		assertEquals(0.13, series.get(1)[1], 0);
		Map<Double, String> labels = field(view, "mRenderer", "mXTextLabels");
		assertEquals("一日", labels.get(1.0));
		assertEquals("二日", labels.get(2.0));
		// 没有数据的系列是一根高度为 0 的柱子
		List<double[]> empty = points(view, 1);
		assertEquals(1, empty.size());
		assertEquals(0, empty.get(0)[1], 0);
	}

	@Test
	public void lineChartPairsXWithY() {
		GraphicalView view = (GraphicalView) new NormalLineChart(mContext).getLineChart(new int[] { Color.RED },
				new PointStyle[] { PointStyle.CIRCLE }, true, 0, 0, 10, 10, 5, 5, 10, 0, 0, 0, "x", "y", null,
				new String[] { "油耗" }, Arrays.asList(new double[] { 0, 1 }), Arrays.asList(new double[] { 7.5, 8.2 }));
		List<double[]> series = points(view, 0);
		assertEquals(1, series.get(1)[0], 0);
		assertEquals(8.2, series.get(1)[1], 0);
		List<?> renderers = field(view, "mRenderer", "mSeriesRenderers");
		assertEquals(1, renderers.size());
		// 颜色与点样式个数不一致时不给渲染设置
		assertNull(field(new NormalLineChart(mContext).getLineChart(new int[] { Color.RED, Color.BLUE },
				new PointStyle[] { PointStyle.CIRCLE }, true, 0, 0, 10, 10, 5, 5, 10, 0, 0, 0, "x", "y", null,
				new String[] { "油耗" }, Arrays.asList(new double[] { 0 }), Arrays.asList(new double[] { 7.5 })),
				"mRenderer"));
	}

	@Test
	public void stackedBarRendererTakesTheAxisMaxima() {
		XYMultipleSeriesRenderer renderer = new StackedBarChart(mContext).getRenderer(12, 300, 12, 6, 24, 0);
		assertEquals(0.5, (double) field(renderer, "mXAxisMin"), 0);
		assertEquals(12, (double) field(renderer, "mXAxisMax"), 0);
		assertEquals(300, (double) field(renderer, "mYAxisMax"), 0);
		List<?> renderers = field(renderer, "mSeriesRenderers");
		assertEquals(1, renderers.size());
	}
}
