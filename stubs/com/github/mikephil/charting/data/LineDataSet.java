// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line through its entries, with a circle on each (in the line's colour unless set). */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet
{
	/** Straight segments or smooth curves between the points. */
	public enum Mode
	{
		LINEAR,
		CUBIC_BEZIER
	}

	private Mode m_mode = Mode.LINEAR;
	private boolean m_drawFilled;
	private Drawable m_fillDrawable;
	private Integer m_circleColor;
	private boolean m_drawHorizontalHighlight = true;
	private boolean m_drawVerticalHighlight = true;

	public LineDataSet(List<Entry> entries, String label)
	{
		super(entries, label);
	}

	public void setMode(Mode mode)
	{
		m_mode = mode;
	}

	@Override
	public Mode getMode()
	{
		return m_mode;
	}

	public void setDrawFilled(boolean filled)
	{
		m_drawFilled = filled;
	}

	@Override
	public boolean isDrawFilledEnabled()
	{
		return m_drawFilled;
	}

	public void setFillDrawable(Drawable drawable)
	{
		m_fillDrawable = drawable;
	}

	@Override
	public Drawable getFillDrawable()
	{
		return m_fillDrawable;
	}

	public void setCircleColor(int color)
	{
		m_circleColor = color;
	}

	@Override
	public int getCircleColor()
	{
		// Falls back to the line's colour; the library's default circle colour is its own light
		// blue.
		return m_circleColor != null ? m_circleColor : getColor();
	}

	/**
	 * Both highlight flags are only stored; nothing here draws highlight lines.
	 */
	public void setDrawHorizontalHighlightIndicator(boolean draw)
	{
		m_drawHorizontalHighlight = draw;
	}

	public void setDrawVerticalHighlightIndicator(boolean draw)
	{
		m_drawVerticalHighlight = draw;
	}
}
