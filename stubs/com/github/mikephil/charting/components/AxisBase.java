// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** A chart axis: its labels, grid lines and lower bound (NaN while the data sets it). */
public class AxisBase extends ComponentBase
{
	private boolean m_drawGridLines = true;
	private boolean m_drawLabels = true;
	private int m_labelCount = 6;
	private ValueFormatter m_valueFormatter = new ValueFormatter();
	private float m_axisMinimum = Float.NaN;

	public void setDrawGridLines(boolean draw)
	{
		m_drawGridLines = draw;
	}

	public boolean isDrawGridLinesEnabled()
	{
		return m_drawGridLines;
	}

	public void setDrawLabels(boolean draw)
	{
		m_drawLabels = draw;
	}

	public boolean isDrawLabelsEnabled()
	{
		return m_drawLabels;
	}

	public void setLabelCount(int count)
	{
		// Any count is stored as given, while MPAndroidChart clamps it to between 2 and 25.
		m_labelCount = count;
	}

	public int getLabelCount()
	{
		return m_labelCount;
	}

	public void setValueFormatter(ValueFormatter formatter)
	{
		m_valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter()
	{
		return m_valueFormatter;
	}

	public void setAxisMinimum(float minimum)
	{
		m_axisMinimum = minimum;
	}

	public float getAxisMinimum()
	{
		return m_axisMinimum;
	}
}
