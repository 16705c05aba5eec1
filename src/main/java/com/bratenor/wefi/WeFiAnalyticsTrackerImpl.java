/*
 * Turns each tracker call into one INFO log line built from the action, value and label.
 */
package com.bratenor.wefi;

import android.content.Context;

import com.bratenor.infra.IAnalyticsTracker;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * The app's analytics tracker. No analytics service is reachable here, so each event goes to the
 * log (section WeFiApplication) with the app's package name.
 */
public class WeFiAnalyticsTrackerImpl implements IAnalyticsTracker
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeFiApplication);

	private final String m_pkg;

	public WeFiAnalyticsTrackerImpl(Context ctx)
	{
		// The package name is read once, here.
		m_pkg = ctx.getPackageName();
	}

	@Override
	public void trackEvent(String action, long value, String label)
	{
		// At INFO, so the line only appears while WeFiApplication's level allows INFO, as the
		// default does.
		LOG.i("analytics event ", m_pkg, ": ", action, " ", value, " ", label);
	}

	@Override
	public void trackEventQuitApp()
	{
		trackEvent("WeFi_Quit", 1L, "");
	}
}
