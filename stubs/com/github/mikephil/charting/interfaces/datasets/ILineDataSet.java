// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/** A data set drawn as a line through its entries. */
public interface ILineDataSet extends IDataSet<Entry>
{
	LineDataSet.Mode getMode();

	boolean isDrawFilledEnabled();

	/** The fill under the line, or null for the line's colour, faded. */
	Drawable getFillDrawable();

	int getCircleColor();
}
