// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** Holds a data set's entries (the caller's list), label, colour and whether values show. */
public abstract class DataSet<E extends Entry> implements IDataSet<E>
{
	private final List<E> m_entries;
	private final String m_label;
	/**
	 * A single colour, gray by default; the library keeps a colour list, light blue by default.
	 */
	private int m_color = Color.GRAY;
	private boolean m_drawValues = true;

	protected DataSet(List<E> entries, String label)
	{
		m_entries = entries;
		m_label = label;
	}

	@Override
	public List<E> getEntries()
	{
		return m_entries;
	}

	@Override
	public String getLabel()
	{
		return m_label;
	}

	public void setColor(int color)
	{
		m_color = color;
	}

	@Override
	public int getColor()
	{
		return m_color;
	}

	public void setDrawValues(boolean draw)
	{
		m_drawValues = draw;
	}

	@Override
	public boolean isDrawValuesEnabled()
	{
		return m_drawValues;
	}

	@Override
	public void clear()
	{
		m_entries.clear();
	}
}
