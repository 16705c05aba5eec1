/*
 * Declares the callback contract that an event listener implements, with one method for each kind
 * of event. Most callbacks receive only a WeFiExtendedState snapshot. The rest carry request
 * results, lists, download outcomes or plain strings instead of, or alongside, that state. Every
 * method returns nothing except getType, so an implementer can only react to the data it is
 * handed.
 */
package com.bratenor.infra.event;

import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WefiReconnectReason;

import java.util.List;

public interface WeFiEventsLstnr  {
	public void init( WeFiExtendedState state );
	/**
	 * The failure counterpart of init receives no state object, only a typed reason and a
	 * free-text description.
	 */
	public void initFailed( WeFiEventsInitFailedReason reason, String description );
	/**
	 * The total update size is a long, so sizes beyond the int range still fit. The trailing int
	 * is passed through under its own name.
	 */
	public void onSoftwareUpdateReady( String currentVersion, WeFiUpdateImportance importance, long totalUpdateSize, String notesFile, String updatesFile, int reserved ); 
	public void onServerConnectResult( WeFiExtendedState state, boolean alreadyStarted );
	public void onServerStateChanged( WeFiExtendedState state );
	public void onWiFiStateChanged( WeFiExtendedState state );
	public void onWiMaxStateChanged( WeFiExtendedState state );
	public void onCellTypeChanged( WeFiExtendedState state );
	public void onScanReceived( WeFiExtendedState state );
	public void onOpaNotificationChanged( WeFiExtendedState state );
	public void onNewLocationFoundEvent( WeFiExtendedState state );
	public void onBehaviourRequestSent( String requestId, boolean denied );
	public void onAppTrafficMeasurement( WeFiExtendedState state );
	/**
	 * This is the one measurement callback that also names a WeFiDataConnectionType next to the
	 * state. An implementer can therefore tell connection types apart without reading them from
	 * the state.
	 */
	public void onMeasurement( WeFiExtendedState state, WeFiDataConnectionType conn );
	/**
	 * The reconnect reason comes with the newly selected connection, so the cause and the
	 * resulting state arrive in one call.
	 */
	public void onNewConnectionSelected( WeFiExtendedState state, WefiReconnectReason reason ); 
	public void onConnectionModeChanged( WeFiExtendedState state );
	public void onUxtFileUploaded( String id );
	public void onCellSignalStrengthChanged( WeFiExtendedState state );
	public void onCellSidChangedEvent( WeFiExtendedState state );
	public void onCellDataStateChanged( WeFiExtendedState state );
	public void onCellLacChangedEvent( WeFiExtendedState state );
	public void onCellIdChangedEvent( WeFiExtendedState state );
	public void onCellPhoneTypeChanged( WeFiExtendedState state );
	public void onDataAvailableChanged( WeFiExtendedState state );
	public void onCellServiceStateChanged( WeFiExtendedState state );
	public void onAirplaneModeChanged( WeFiExtendedState state );
	public void onBatteryStateChanged( WeFiExtendedState state );
	public void onCellDataActivityChanged( WeFiExtendedState state );
	public void onAppChangeAction( WeFiAppChange appChange, String packageName, String method );
	public void onScreenStateChanged( WeFiExtendedState state );
	public void onSettingsChange( WeFiExtendedState state, SettingsProperties settings, WeFiSettingsData settingData );
	public void onStatisticEventSent( WeFiStatEventsITF statEvent, WeFiExtendedState state );
	public void onFirstRunAfterCrash( WeFiExtendedState state );
	public void onUGMUpdateFinished( WeFiExtendedState state );
	public void onDegradedService( WeFiExtendedState state );
	/**
	 * Profiles arrive as an array, while the onGet and update callbacks below receive Lists.
	 */
	public void onProfilesChanged( WeFiExtendedState state, WeFiApProfile[] profiles );
	public void onInternetResult( WeFiExtendedState state );
	public void onSpeedTestFinished( SpeedTestData speedTestData );
	public void onForeignConnectionAttemptDetected( WeFiExtendedState state, String ssid, String bssid );
	public void onGetSessions( String sessions );
	public void onGetWeFiTechState( String techState );
	public void onGetProfilesList( List<WeFiDetailedWiFiConf> profilesList );
	public void onGetFileList( List<String> fileList );
	public void onRealmListUpdate( List<WeFiOpnRealmInfo> realms );
	public void onPreferencesListUpdate( List<WeFiSpotPreference> preferences );
	/**
	 * Results are delivered as a list together with a boolean flag. An implementer therefore has
	 * to be ready for a search to produce more than one call.
	 */
	public void onSearchResponse( List<WeANDSFSearchResponse> searchResultsList, boolean lastEvent );
	public void onRequestError( WeFiRequests request, WeANDSFResults result );
	
	/**
	 * This and the next two methods cover the comm cache download: a start signal, a completion
	 * for each job, and an overall result.
	 */
	public void onCommCacheDownloadStart();
	/**
	 * This name does not follow the onX pattern used elsewhere, so implementers must declare it
	 * exactly as written. The error and the job id both arrive as strings.
	 */
	public void CommCache_OnDownloadComplete( String error, String jobIdStr, String callback );
	public void onCommCacheAllDownloadComplete( WeANDSFCacheDownloadResult result );
	
	public void onQuit( WeFiExtendedState state );
	/**
	 * This is the only method that returns a value. It reports which WeFiEventsLstnrType the
	 * listener is.
	 */
	public WeFiEventsLstnrType getType();
}
