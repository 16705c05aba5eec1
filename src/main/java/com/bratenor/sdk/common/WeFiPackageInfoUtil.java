/*
 * Static-only helper with a private constructor; compareEngineVersions splits both strings on dots
 * and walks the parts through part(), which never throws.
 */
package com.bratenor.sdk.common;

/**
 * Helpers on WeFi package information.
 */
public final class WeFiPackageInfoUtil
{
	private WeFiPackageInfoUtil()
	{
	}

	/**
	 * Compares two dotted engine versions part by part as numbers ("4.10" is newer than "4.9"; a
	 * missing part or a non-numeric one counts as 0). Returns 1 when the first is newer, -1 when it
	 * is older and 0 when they are the same.
	 */
	public static int compareEngineVersions(String first, String second)
	{
		// A null version becomes no parts and so compares like all zeros: null against "0.0" gives
		// 0.
		String[] a = first == null ? new String[0] : first.trim().split("\\.");
		String[] b = second == null ? new String[0] : second.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			int cmp = Long.compare(part(a, i), part(b, i));
			if (cmp != 0)
			{
				return cmp;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int index)
	{
		try
		{
			// Trimming accepts parts such as " 10"; a value too large for a long also lands in the
			// catch and counts as 0.
			return index < parts.length ? Long.parseLong(parts[index].trim()) : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
