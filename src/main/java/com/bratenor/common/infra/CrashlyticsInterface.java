/*
 * report writes the text at error level through android.util.Log, so reports appear only in the
 * device log.
 */
package com.bratenor.common.infra;

import android.util.Log;

/**
 * Where error reports are sent. Crashlytics (Firebase's crash service) is not served here, so
 * this interface hands each report to the log, under the tag WeFi.Crashlytics.
 */
public class CrashlyticsInterface
{
	private static final String TAG = "WeFi.Crashlytics";

	public void report(String report)
	{
		Log.e(TAG, report);
	}
}
