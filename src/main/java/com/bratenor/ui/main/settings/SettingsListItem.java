/*
 * Holds the fields of one settings row, which SettingsListAdapter reads to draw it and to expand
 * it.
 */
package com.bratenor.ui.main.settings;

import java.util.List;

/**
 * One row of the settings list: the screen builds each as an anonymous subclass that fills the
 * fields. EXTENDED rows hold sub-rows that the adapter shows below them while expanded.
 */
public class SettingsListItem
{
	public enum Type { SIMPLE, CHECK_BOX, EXTENDED }

	/** What a click on the row does; value is the row's value (already flipped for a CHECK_BOX). */
	public interface Action
	{
		void onClick(Object value);
	}

	public String title;
	public String summary;
	public Type type = Type.SIMPLE;
	/**
	 * Read with Boolean.TRUE.equals, so null means unchecked or collapsed.
	 */
	public Object value;
	public Action action;
	public boolean enabled = true;
	/**
	 * Null means the row has no sub-rows; the adapter then ignores expand clicks.
	 */
	public List<SettingsListItem> extendedItems;

	@Override
	public String toString()
	{
		return title;
	}
}
