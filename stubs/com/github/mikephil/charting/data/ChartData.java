// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** A chart's data sets and the bounds of their finite entries. */
public abstract class ChartData<T extends IDataSet<? extends Entry>>
{
	private final List<T> m_dataSets;
	private float m_xMin;
	private float m_xMax;
	private float m_yMin;
	private float m_yMax;

	protected ChartData(List<T> dataSets)
	{
		m_dataSets = dataSets;
		notifyDataChanged();
	}

	public List<T> getDataSets()
	{
		return m_dataSets;
	}

	/** Recomputes the bounds after entries changed. */
	public void notifyDataChanged()
	{
		m_xMin = m_yMin = Float.MAX_VALUE;
		m_xMax = m_yMax = -Float.MAX_VALUE;
		for (T set : m_dataSets)
		{
			for (Entry entry : set.getEntries())
			{
				if (Float.isFinite(entry.getY()))
				{
					m_xMin = Math.min(m_xMin, entry.getX());
					m_xMax = Math.max(m_xMax, entry.getX());
					m_yMin = Math.min(m_yMin, entry.getY());
					m_yMax = Math.max(m_yMax, entry.getY());
				}
			}
		}
	}

	public int getEntryCount()
	{
		int count = 0;
		for (T set : m_dataSets)
		{
			count += set.getEntries().size();
		}
		return count;
	}

	public float getXMin()
	{
		return m_xMin;
	}

	public float getXMax()
	{
		return m_xMax;
	}

	public float getYMin()
	{
		return m_yMin;
	}

	public float getYMax()
	{
		return m_yMax;
	}
}
