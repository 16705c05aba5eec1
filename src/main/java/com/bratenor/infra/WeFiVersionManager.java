/*
 * Static lookups of version facts. The app values come from the package manager through
 * SingleWeFiApp's context, and each gives null or 0 when that context is missing.
 */
package com.bratenor.infra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Versions: the engine's (built in), the app's (from its package) and the OS's.
 */
public class WeFiVersionManager
{
	/** The version of the engine built into this app. */
	private static final String WEFI_ENGINE_VERSION = "1.0.0";

	public static String weFiVer()
	{
		return WEFI_ENGINE_VERSION;
	}

	public static String getPackageName()
	{
		Context ctx = appContext();
		// Null before SingleWeFiApp.init.
		return ctx == null ? null : ctx.getPackageName();
	}

	public static String getAppVersionName()
	{
		PackageInfo info = packageInfo();
		return info == null ? null : info.versionName;
	}

	public static int versionCode()
	{
		PackageInfo info = packageInfo();
		// 0 when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	/** The OS release's major number (e.g. 14 for "14.1"). */
	public static int getMajor()
	{
		return osVersionPart(0);
	}

	/** The OS release's minor number, 0 when the release has none. */
	public static int getMinor()
	{
		return osVersionPart(1);
	}

	private static int osVersionPart(int index)
	{
		// A null release becomes the text null, which fails to parse and gives 0.
		String[] parts = String.valueOf(Build.VERSION.RELEASE).split("\\.");
		try
		{
			// Example: 13.0.1 gives major 13 and minor 0; 14 has no second part, so its minor is
			// 0.
			return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static Context appContext()
	{
		SingleWeFiApp app = SingleWeFiApp.getInstance();
		return app == null ? null : app.App();
	}

	private static PackageInfo packageInfo()
	{
		Context ctx = appContext();
		if (ctx == null)
		{
			return null;
		}
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
