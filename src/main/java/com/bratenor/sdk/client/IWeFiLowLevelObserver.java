/*
 * The callbacks a WeFiLowLevelClient user gets, one per service event. The speed-test and tag
 * callbacks have empty default bodies, so an app overrides them only if it wants them. Every other
 * method must be implemented.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * What a WeFiLowLevelClient tells its app.
 */
public interface IWeFiLowLevelObserver
{
	/**
	 * Called with the new state only when the access-point list changed. The no-change variant
	 * carries no state, so an observer that needs the list keeps the last state it got.
	 */
	void onApListRefreshed(WeFiExtendedState state);
	void onApListRefreshedNoChange();
	void onConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state);
	/** initFailDesc explains a refusal ("Wrong Key", or why the engine may not run). */
	void onInitReply(WeANDSFResults result, WeFiExtendedState state, String initFailDesc);
	void onInternetSearchEnded(WeFiSearchEndReason reason, WeFiExtendedState state);
	void onPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult result);
	void onWeFiAutoModeChanged(WeFiExtendedState state);
	void onWeFiExtendedStateReceived(WeFiExtendedState state);
	void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version);
	void onServiceDisconnected();
	/**
	 * Carries only the basic state, unlike most callbacks here, which get the extended one.
	 */
	void onWiFiStateChanged(WeFiBasicState state);
	void onRequestError(WeFiRequests request, WeANDSFResults result);
	void onMeasurementRequest(WeFiExtendedState state);
	/**
	 * By the time this runs the client's initialized flag is already cleared, so requests fail
	 * until init runs again.
	 */
	void onUnregister();
	void OnSettingsChanged(WeFiExtendedState state, SettingsProperties property, WeFiSettingsData settings);
	void OnApAffinityChanged(String ssid, String deviceMac, WeFiApAffinity affinity);
	/** A speed test's progress, its cancellation or its result (see SpeedTestData). */
	default void onSpeedTestDone(SpeedTestData result)
	{
	}
	/** The engine took the user's tag of a network (isUgmSuccess in the state: it was kept). */
	default void onUGMUpdateFinished(WeFiExtendedState state)
	{
	}
}
