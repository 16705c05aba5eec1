package com.bratenor.infra;

/** TEMP (owner u10): analytics sink. */
public interface IAnalyticsTracker
{
	void trackEvent(String action, long value, String label);
}
