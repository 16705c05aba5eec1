// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

/** Turns a value into label text (one decimal at most); subclasses give their own labels. */
public class ValueFormatter
{
	private final DecimalFormat m_format = new DecimalFormat("0.#");

	public String getAxisLabel(float value, AxisBase axis)
	{
		// Rounds to one decimal; library uses String.valueOf.
		return m_format.format(value);
	}
}
