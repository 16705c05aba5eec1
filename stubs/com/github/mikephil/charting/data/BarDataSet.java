// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Bars in one colour. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet
{
	public BarDataSet(List<BarEntry> entries, String label)
	{
		super(entries, label);
	}
}
