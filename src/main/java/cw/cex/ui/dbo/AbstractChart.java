/*
 * Base for charts that supply a name, a description and an achartengine renderer built from axis
 * maximums, label counts and label limits.
 */
package cw.cex.ui.dbo;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 图表的基类：名称、说明和渲染设置
 */
public abstract class AbstractChart {

	public abstract String getName();

	public abstract String getDesc();

	public abstract XYMultipleSeriesRenderer getRenderer(double xAxisMax, double yAxisMax, int xlabels, int ylabels, double xLabelLimits, double yLabelLimits);
}
