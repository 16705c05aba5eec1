/*
 * Reads and writes a string set of SSIDs under one key of a shared preferences file opened in
 * multi-process mode.
 */
package com.bratenor.wefi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The Wi-Fi networks (SSIDs) the user asked to skip, in the "wifi_mask" prefs file that both
 * processes share.
 */
public class WifiMask
{
	private static final String PREFS_FILE = "wifi_mask";
	private static final String KEY_SKIP = "skip_ssids";

	@SuppressWarnings("deprecation")
	private static SharedPreferences prefs(Context ctx)
	{
		return ctx.getSharedPreferences(PREFS_FILE, Context.MODE_MULTI_PROCESS);
	}

	/** Makes sure the mask exists (empty at first), so every process reads the same store. */
	public static void saveWifiMaskToSkip(Context ctx)
	{
		SharedPreferences prefs = prefs(ctx);
		if (!prefs.contains(KEY_SKIP))
		{
			// commit writes synchronously, so the key is on disk before this returns.
			prefs.edit().putStringSet(KEY_SKIP, new HashSet<String>()).commit();
		}
	}

	/** Adds a network to skip. */
	public static void addWifiToSkip(Context ctx, String ssid)
	{
		// Copies first, since the set that getStringSet returns must not be changed in place.
		Set<String> skip = new HashSet<>(getWifiMaskToSkip(ctx));
		// A name already present leaves the file untouched.
		if (skip.add(ssid))
		{
			prefs(ctx).edit().putStringSet(KEY_SKIP, skip).commit();
		}
	}

	public static Set<String> getWifiMaskToSkip(Context ctx)
	{
		return prefs(ctx).getStringSet(KEY_SKIP, new HashSet<String>());
	}
}
