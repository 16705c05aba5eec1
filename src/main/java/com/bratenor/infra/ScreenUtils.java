/*
 * Checks for a launcher entry to tell a build with a UI from a headless one.
 */
package com.bratenor.infra;

import android.content.Context;

/**
 * Screen facts for the app.
 */
public class ScreenUtils
{
	/** True when the app has a screen of its own (a launcher activity); false when it runs headless. */
	public static boolean shouldShowUI(Context ctx)
	{
		// getLaunchIntentForPackage gives null when the package has no launcher entry.
		return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()) != null;
	}
}
