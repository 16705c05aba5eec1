/*
 * Static helpers: HashMap factories, string joining, a logcat filter list built from LogSection,
 * and an exact-name check for the system Wi-Fi settings screens.
 */
package com.bratenor.ext.util.base;

import com.bratenor.util.infra.log.LogSection;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by every part of the app: maps, string building, logcat filters and the
 * names of the system's Wi-Fi settings screens.
 */
public class BaseUtilExt
{
	/** logcat filter specs that keep every line of the app's own log tags. */
	public static final String[] COMMON_WEFI_FILTERS = commonWefiFilters();

	/** Class names of the system screens where the user picks a Wi-Fi network himself. */
	public static final String[] WIFI_SETTING_ACTIVITIES = {
		"com.android.settings.wifi.WifiSettings",
		"com.android.settings.Settings$WifiSettingsActivity",
		"com.android.settings.wifi.WifiPickerActivity"
	};

	/**
	 * Builds one "tag:V" entry per LogSection plus one for WeFi.Flow, so the array is one longer
	 * than the number of sections. V lets every priority through. This runs during class
	 * initialization.
	 */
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

	public static <K, V> Map<K, V> createMap()
	{
		return new HashMap<K, V>();
	}

	public static <K, V> Map<K, V> createMap(int capacity)
	{
		return new HashMap<K, V>(capacity);
	}

	/** Joins the parts' string values. */
	public static String buildStr(Object... parts)
	{
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
		{
			// append(Object) writes a null part as "null".
			sb.append(part);
		}
		return sb.toString();
	}

	public static boolean isWifiSettingActivity(String activityName)
	{
		for (String name : WIFI_SETTING_ACTIVITIES)
		{
			// Exact, case-sensitive match on the full class name; a null name matches nothing.
			if (name.equals(activityName))
			{
				return true;
			}
		}
		return false;
	}
}
