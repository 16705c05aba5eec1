/*
 * Requests runtime permissions and records each one as asked in a private prefs file.
 * GetPermissionWasRequestedUseCase and the battery-optimisation request read the same flags.
 */
package com.bratenor.domain.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.ActivityCompat;

/**
 * Asks the user for runtime permissions, and records each permission as asked (the
 * "permissions_requested" prefs file) so GetPermissionWasRequestedUseCase can tell later.
 */
public class RequestPermissionUseCase
{
	static final String PREFS_FILE = "permissions_requested";

	public void invoke(Activity activity, String[] permissions, int requestCode)
	{
		// Marked before the system dialog, so a denied or dismissed request still counts as asked.
		markRequested(activity, permissions);
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	static void markRequested(Context ctx, String... permissions)
	{
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
		for (String permission : permissions)
		{
			editor.putBoolean(permission, true);
		}
		// apply() writes to disk in the background; the in-memory prefs hold the flag at once.
		editor.apply();
	}
}
