// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** The bars of a bar chart; a bar's width is a share of the space between two x positions. */
public class BarData extends ChartData<IBarDataSet>
{
	private float m_barWidth = 0.85f;
	private boolean m_highlightEnabled = true;

	public BarData(List<IBarDataSet> dataSets)
	{
		super(dataSets);
	}

	public void setBarWidth(float width)
	{
		m_barWidth = width;
	}

	public float getBarWidth()
	{
		return m_barWidth;
	}

	public void setHighlightEnabled(boolean enabled)
	{
		// Only stored; nothing here reads it, so no highlight is ever drawn.
		m_highlightEnabled = enabled;
	}
}
