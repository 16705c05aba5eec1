package com.bratenor.infra;

/** TEMP (owner u10): forwards events to the tracker set by the process's init listener. */
public class AnalyticsManager
{
	private static final AnalyticsManager s_inst = new AnalyticsManager();
	private static IAnalyticsTracker s_tracker;

	public static AnalyticsManager getInstance()
	{
		return s_inst;
	}

	public static void setAnalyticsTracker(IAnalyticsTracker tracker)
	{
		s_tracker = tracker;
	}

	public void trackEvent(String action, long value, String label)
	{
		if (s_tracker != null)
		{
			s_tracker.trackEvent(action, value, label);
		}
	}
}
