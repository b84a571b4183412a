// Stand-in for AChartEngine's PointStyle: how the points of a line are drawn.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
