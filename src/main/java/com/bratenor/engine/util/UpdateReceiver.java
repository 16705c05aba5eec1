/*
 * Restarts the app's own process when this broadcast arrives. It looks up the package's launch
 * activity, asks AlarmManager to open it about 100 ms later, and then ends the process with
 * System.exit so that the alarm brings up a fresh instance. If there is no launch intent, the
 * process still exits, with nothing scheduled.
 */
package com.bratenor.engine.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratenor.engine.sdk.SdkService;

public class UpdateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SdkService.LOG.e("selfUpdate-D", "Update receiver");
		if (context != null)
		{
			try
			{
				SdkService.LOG.e("selfUpdate-D", "context fine");
				PackageManager pm = context.getPackageManager();
				if (pm == null)
				{
					return;
				}
				SdkService.LOG.e("selfUpdate-D", "package manager fine");
				Intent startIt = pm.getLaunchIntentForPackage(context.getPackageName());
				if (startIt != null)
				{
					SdkService.LOG.e("selfUpdate-D", "start activity not null");
					startIt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					int pendingToken = 223344;

					// after 100 millis, call startIt via the alarm manager
					int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
					// The fixed request code together with FLAG_CANCEL_CURRENT means a repeated
					// update replaces any earlier pending restart instead of stacking another one.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingToken, startIt, flags);
					AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
					SdkService.LOG.e("selfUpdate-D", "kill it now");
				}
				System.exit(0);
			}
			catch (Throwable ex)
			{
				// An exception before System.exit is only logged, so the process keeps running and
				// no restart is guaranteed.
				SdkService.LOG.e("selfUpdate-D", "ex = " + ex.getMessage());
			}
		}
	}
}
