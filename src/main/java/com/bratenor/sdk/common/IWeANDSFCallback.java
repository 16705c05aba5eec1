/*
 * Declares every callback the SDK service can send back to a registered client: init replies,
 * request errors, state changes, speed-test progress, search results and list updates. Most
 * callbacks carry a state snapshot, so the client can refresh without asking again. A few, such as
 * the no-change refresh and unregister, carry nothing.
 */
package com.bratenor.sdk.common;

import android.os.RemoteException;

import java.util.List;

/**
 * Calls the SDK service makes back into a registered client. The client may live in another
 * process, so every call can fail with RemoteException.
 */
public interface IWeANDSFCallback
{
	/**
	 * The extended init reply also brings the settings and a text describing a failure; the basic
	 * reply carries only the basic state.
	 */
	void onInitReplyExtended(WeFiSdkClientIdentity id, WeANDSFResults result, WeFiExtendedState state, WeFiSettingsData settings,
			String initFailDesc) throws RemoteException;
	void onInitReplyBasic(WeFiSdkClientIdentity id, WeANDSFResults result, WeFiBasicState state) throws RemoteException;
	void onRequestError(WeFiRequests request, WeANDSFResults result) throws RemoteException;
	/**
	 * The data's isTestDone and getIsCanceled flags tell a final or canceled result apart from a
	 * progress one.
	 */
	void OnSpeedTestDone(SpeedTestData data) throws RemoteException;
	void onWiFiStateChanged(WeFiBasicState state) throws RemoteException;
	void onWeFiAutoModeChangedExtended(WeFiExtendedState state) throws RemoteException;
	void onConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state) throws RemoteException;
	void onPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult result) throws RemoteException;
	void onApListRefreshed(WeFiExtendedState state) throws RemoteException;
	/**
	 * Lets the client skip a refresh: the list was scanned but nothing changed, so no state is
	 * sent.
	 */
	void onApListRefreshedNoChange() throws RemoteException;
	void onWeFiExtendedStateReceived(WeFiExtendedState state) throws RemoteException;
	void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version) throws RemoteException;
	void onMeasurementRequest(WeFiExtendedState state) throws RemoteException;
	void onUnregister() throws RemoteException;
	void onPrefListUpdate(List<WeFiSpotPreference> spotPreferences) throws RemoteException;
	void onGetProfileListResponse(WeFiWifiConfiguration wifiConfiguration) throws RemoteException;
	void onRealmListUpdate(List<WeFiOpnRealmInfo> realms) throws RemoteException;
	/** The hotspots a search in the vicinity found; isFresh when they come from the server now. */
	void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> networks, boolean isFresh) throws RemoteException;
	/** The engine's internet test has ended: its result is in the state. */
	void onInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState state) throws RemoteException;
	/** The user's tag of a network was taken: isUgmSuccess in the state says whether it was kept. */
	void onUGMUpdate(WeFiExtendedState state) throws RemoteException;
}
