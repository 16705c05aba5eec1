/*
 * Starts the home screen activity by class name from any context.
 */
package com.bratenor.infra.intnt;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's screens from anywhere, the application context included.
 */
public class WeFiIntentsMgr
{
	/** The home screen, whose tabs list the spots (hotspots) around. */
	private static final String HOME_SCREEN = "com.bratenor.ui.main.homescreen.HomeScreenActivity";

	/** Opens the spots list. */
	public static void showSpotsList(Context ctx)
	{
		Intent intent = new Intent();
		// Named by a string, so a renamed activity fails only at run time.
		intent.setClassName(ctx.getPackageName(), HOME_SCREEN);
		// NEW_TASK allows a context that is not an activity; CLEAR_TOP reuses a running home
		// screen and closes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}
}
