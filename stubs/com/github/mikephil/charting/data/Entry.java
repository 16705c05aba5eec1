// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.data;

/** One point of a chart. */
public class Entry
{
	private final float m_x;
	private final float m_y;

	public Entry(float x, float y)
	{
		m_x = x;
		m_y = y;
	}

	public float getX()
	{
		return m_x;
	}

	public float getY()
	{
		return m_y;
	}
}
