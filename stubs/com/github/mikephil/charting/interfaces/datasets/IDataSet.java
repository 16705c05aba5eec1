// A small replacement for MPAndroidChart, which is not served here; README names it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** A labelled, coloured list of entries that a chart draws. */
public interface IDataSet<E extends Entry>
{
	List<E> getEntries();

	String getLabel();

	int getColor();

	boolean isDrawValuesEnabled();

	/** Removes every entry. */
	void clear();
}
