// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.components;

/** The axis of the entries' x values. */
public class XAxis extends AxisBase
{
}
