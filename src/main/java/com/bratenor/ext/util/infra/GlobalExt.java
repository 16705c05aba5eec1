/*
 * Reads the platform API level and turns WifiConfiguration SSID strings into Ssid values.
 */
package com.bratenor.ext.util.infra;

import android.os.Build;

import com.bratenor.util.types.Ssid;

/**
 * Facts about the platform the app runs on, and conversions of its values.
 */
public class GlobalExt
{
	public static int apiLevel()
	{
		return Build.VERSION.SDK_INT;
	}

	/** The SSID of a WifiConfiguration.SSID value, which is quoted unless given in hex. */
	public static Ssid fromString(String configSsid)
	{
		if (configSsid == null)
		{
			return null;
		}
		int len = configSsid.length();
		// Only one surrounding pair of quotes is removed: Home in quotes becomes Home. A hex value
		// is kept as it is, and a lone quote character is left untouched.
		if (len >= 2 && configSsid.charAt(0) == '"' && configSsid.charAt(len - 1) == '"')
		{
			configSsid = configSsid.substring(1, len - 1);
		}
		return new Ssid(configSsid);
	}
}
