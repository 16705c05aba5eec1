/*
 * Registers itself as a non-exported broadcast receiver and asks Play services to send activity
 * results to it every interval ms through a PendingIntent. Each received result overwrites the
 * last most-probable activity type. Without the permission nothing is registered, the client stays
 * null and lastActivityType stays -1.
 */
package com.bratenor.infra.motion;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Asks Play services for activity updates every interval ms (when the activity-recognition
 * permission is granted) and keeps the most probable activity.
 */
public class WeFiActivityRecognizer extends BroadcastReceiver implements WeFiActivityRecognizerItf
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	private static final String ACTION = "com.bratenor.infra.motion.ACTIVITY_UPDATE";

	private final Context m_ctx;
	private ActivityRecognitionClient m_client;
	private PendingIntent m_pending;
	/**
	 * -1 until the first result. Volatile because onReceive writes it on the main thread while
	 * callers may read it elsewhere.
	 */
	private volatile int m_lastType = -1;

	public WeFiActivityRecognizer(Context ctx, int intervalMs)
	{
		m_ctx = ctx;
		// From Android Q the platform runtime permission applies; below it the Play services
		// permission string is checked.
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACTIVITY_RECOGNITION
				: "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
		if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			LOG.i("WeFiActivityRecognizer: no activity recognition permission");
			return;
		}
		IntentFilter filter = new IntentFilter(ACTION);
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			ctx.registerReceiver(this, filter);
		}
		// The intent names this package so the broadcast stays in the app. It is mutable because
		// Play services adds the result extras to it.
		m_pending = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION).setPackage(ctx.getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		m_client = ActivityRecognition.getClient(ctx);
		m_client.requestActivityUpdates(intervalMs, m_pending);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ActivityRecognitionResult.hasResult(intent))
		{
			m_lastType = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity().getType();
			LOG.d("activity detected: ", m_lastType);
		}
	}

	@Override
	public int lastActivityType()
	{
		return m_lastType;
	}

	@Override
	public void removeActivityUpdates()
	{
		// A null client means the constructor returned early or updates were already removed, so
		// this is then a no-op; calling it twice is harmless.
		if (m_client != null)
		{
			m_client.removeActivityUpdates(m_pending);
			m_ctx.unregisterReceiver(this);
			m_client = null;
		}
	}
}
