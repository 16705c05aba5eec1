// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.data;

/** One bar: its position x and its length y. */
public class BarEntry extends Entry
{
	public BarEntry(float x, float y)
	{
		super(x, y);
	}
}
