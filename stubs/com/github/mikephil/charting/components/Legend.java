// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.components;

/** A chart's legend: a colour mark and the label of each data set, drawn at its bottom left. */
public class Legend extends ComponentBase
{
}
