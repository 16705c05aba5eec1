// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The lines of a LineChart. */
public class LineData extends ChartData<ILineDataSet>
{
	public LineData(List<ILineDataSet> dataSets)
	{
		super(dataSets);
	}
}
