/*
 * A singleton that forwards analytics calls to a tracker set later, and drops them while none is
 * set.
 */
package com.bratenor.infra;

/**
 * The process's analytics entry: hands events to the tracker the process set once its init
 * finished; events before that are dropped.
 */
public class AnalyticsManager implements IAnalyticsTracker
{
	private static final AnalyticsManager s_instance = new AnalyticsManager();
	/**
	 * Volatile, so a tracker set on one thread is seen by calls on other threads.
	 */
	private static volatile IAnalyticsTracker s_tracker;

	public static AnalyticsManager getInstance()
	{
		return s_instance;
	}

	public static void setAnalyticsTracker(IAnalyticsTracker tracker)
	{
		s_tracker = tracker;
	}

	@Override
	public void trackEvent(String action, long value, String label)
	{
		// Read once, so the null check and the call use the same tracker.
		IAnalyticsTracker tracker = s_tracker;
		if (tracker != null)
		{
			tracker.trackEvent(action, value, label);
		}
	}

	@Override
	public void trackEventQuitApp()
	{
		IAnalyticsTracker tracker = s_tracker;
		if (tracker != null)
		{
			tracker.trackEventQuitApp();
		}
	}
}
