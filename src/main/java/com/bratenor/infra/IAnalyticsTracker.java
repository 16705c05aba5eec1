/*
 * Receives usage events; AnalyticsManager forwards its calls to one of these.
 */
package com.bratenor.infra;

/**
 * Where the app's usage events go.
 */
public interface IAnalyticsTracker
{
	void trackEvent(String action, long value, String label);
	void trackEventQuitApp();
}
