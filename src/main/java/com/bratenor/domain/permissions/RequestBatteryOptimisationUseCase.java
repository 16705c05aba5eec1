/*
 * Opens the system screen that asks to exempt the app from battery optimisation, at most once per
 * install. The flag that records the request is written to the shared permissions prefs file under
 * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.
 */
package com.bratenor.domain.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Asks to exempt the app from battery optimisation: opens the system screen for a result, once.
 * Returns true when it opened it; false when the app is already exempt or was asked before.
 */
public class RequestBatteryOptimisationUseCase
{
	public boolean invoke(Activity activity, int requestCode)
	{
		// The exemption request does not exist before Android 6, so there is nothing to ask.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return false;
		}
		PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// A missing PowerManager, an existing exemption or an earlier request all skip the screen.
		if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())
				|| new GetPermissionWasRequestedUseCase().invoke(activity, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS))
		{
			return false;
		}
		// The request is marked before the screen opens, so leaving the screen without choosing
		// still counts as asked.
		RequestPermissionUseCase.markRequested(activity, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		// The package URI makes the screen ask about this app.
		Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, requestCode);
		return true;
	}
}
