package com.bratenor.ext.util.base;

import com.bratenor.util.infra.log.LogSection;

public class BaseUtilExt
{
	/** logcat filter specs that keep every line of the app's own log tags. */
	public static final String[] COMMON_WEFI_FILTERS = commonWefiFilters();

	private static String[] commonWefiFilters()
	{
		LogSection[] sections = LogSection.values();
		String[] filters = new String[sections.length + 1];
		for (int i = 0; i < sections.length; i++)
		{
			filters[i] = sections[i].stringValue() + ":V";
		}
		filters[sections.length] = "WeFi.Flow:V";
		return filters;
	}
}
