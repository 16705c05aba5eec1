/*
 * Base Android service whose subclasses supply a SpecificMonitorInfo through setSpecInfo. Each
 * lifecycle entry then logs the info's name and runs its check with the application context.
 */
package com.bratenor.monitor.infra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * A sticky service that runs its spec info's check when created and on every start, so the OS
 * re-running it after a kill also re-runs the check.
 */
public abstract class BaseMonitorService extends Service
{
	private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	private SpecificMonitorInfo m_specInfo;

	/**
	 * Must be set before onCreate runs, or the creation-time check is skipped.
	 */
	protected void setSpecInfo(SpecificMonitorInfo specInfo)
	{
		m_specInfo = specInfo;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		runCheck("onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on every start as well, so a create followed by a start checks twice.
		runCheck("onStartCommand");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service can only be started.
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void runCheck(String from)
	{
		// Nothing runs until setSpecInfo has supplied an info.
		if (m_specInfo != null)
		{
			LOG.i("BaseMonitorService.", from, " - checking ", m_specInfo.getName());
			m_specInfo.check(getApplicationContext());
		}
	}
}
