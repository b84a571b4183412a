// Stand-in for AChartEngine's BarChart: only its Type, which names the kind of bar chart.
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT
	}
}
