// Stand-in for AChartEngine's XYMultipleSeriesDataset: the series a chart shows.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
