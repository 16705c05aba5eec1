/*
 * Exposes the most recent recognised activity type and a way to stop further updates.
 */
package com.bratenor.infra.motion;

/**
 * Recognises what the user is doing (still, walking, in a vehicle...).
 */
public interface WeFiActivityRecognizerItf
{
	/** The last detected activity, a com.google.android.gms.location.DetectedActivity type; -1 before any. */
	int lastActivityType();

	void removeActivityUpdates();
}
