/*
 * Implements every WeFiEventsLstnr callback with an empty body, so a listener such as FtpMan can
 * extend it and override only the events it handles. Each callback returns at once, so an event a
 * subclass does not override has no effect. getType is the only member with a result, and here it
 * gives null.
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

/**
 * An engine-events listener that ignores every event: a listener overrides only the events it
 * acts on.
 */
public class WeFiEventsAdapter implements WeFiEventsLstnr
{
	/**
	 * A method added to WeFiEventsLstnr needs an empty body here too, or subclasses that do not
	 * implement it stop compiling.
	 */
	@Override public void init(WeFiExtendedState state) {}
	@Override public void initFailed(WeFiEventsInitFailedReason reason, String description) {}
	@Override public void onSoftwareUpdateReady(String currentVersion, WeFiUpdateImportance importance, long totalUpdateSize, String notesFile, String updatesFile, int reserved) {}
	/**
	 * Bodies must stay empty: subclasses that do not override a callback count on its event being
	 * ignored.
	 */
	@Override public void onServerConnectResult(WeFiExtendedState state, boolean alreadyStarted) {}
	@Override public void onServerStateChanged(WeFiExtendedState state) {}
	/**
	 * Most callbacks take only a WeFiExtendedState, so a subclass can route several of them to one
	 * shared method.
	 */
	@Override public void onWiFiStateChanged(WeFiExtendedState state) {}
	@Override public void onWiMaxStateChanged(WeFiExtendedState state) {}
	@Override public void onCellTypeChanged(WeFiExtendedState state) {}
	@Override public void onScanReceived(WeFiExtendedState state) {}
	@Override public void onOpaNotificationChanged(WeFiExtendedState state) {}
	@Override public void onNewLocationFoundEvent(WeFiExtendedState state) {}
	@Override public void onBehaviourRequestSent(String requestId, boolean denied) {}
	@Override public void onAppTrafficMeasurement(WeFiExtendedState state) {}
	/**
	 * Unlike the other state callbacks, onMeasurement and onNewConnectionSelected each take a
	 * second value beside the state.
	 */
	@Override public void onMeasurement(WeFiExtendedState state, WeFiDataConnectionType conn) {}
	@Override public void onNewConnectionSelected(WeFiExtendedState state, WefiReconnectReason reason) {}
	@Override public void onConnectionModeChanged(WeFiExtendedState state) {}
	@Override public void onUxtFileUploaded(String id) {}
	@Override public void onCellSignalStrengthChanged(WeFiExtendedState state) {}
	@Override public void onCellSidChangedEvent(WeFiExtendedState state) {}
	@Override public void onCellDataStateChanged(WeFiExtendedState state) {}
	@Override public void onCellLacChangedEvent(WeFiExtendedState state) {}
	@Override public void onCellIdChangedEvent(WeFiExtendedState state) {}
	@Override public void onCellPhoneTypeChanged(WeFiExtendedState state) {}
	@Override public void onDataAvailableChanged(WeFiExtendedState state) {}
	@Override public void onCellServiceStateChanged(WeFiExtendedState state) {}
	@Override public void onAirplaneModeChanged(WeFiExtendedState state) {}
	@Override public void onBatteryStateChanged(WeFiExtendedState state) {}
	@Override public void onCellDataActivityChanged(WeFiExtendedState state) {}
	/**
	 * Takes the change kind, package name and method, without a state.
	 */
	@Override public void onAppChangeAction(WeFiAppChange appChange, String packageName, String method) {}
	@Override public void onScreenStateChanged(WeFiExtendedState state) {}
	@Override public void onSettingsChange(WeFiExtendedState state, SettingsProperties settings, WeFiSettingsData settingData) {}
	@Override public void onStatisticEventSent(WeFiStatEventsITF statEvent, WeFiExtendedState state) {}
	@Override public void onFirstRunAfterCrash(WeFiExtendedState state) {}
	@Override public void onUGMUpdateFinished(WeFiExtendedState state) {}
	@Override public void onDegradedService(WeFiExtendedState state) {}
	@Override public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles) {}
	@Override public void onInternetResult(WeFiExtendedState state) {}
	/**
	 * Takes SpeedTestData rather than the engine state.
	 */
	@Override public void onSpeedTestFinished(SpeedTestData speedTestData) {}
	@Override public void onForeignConnectionAttemptDetected(WeFiExtendedState state, String ssid, String bssid) {}
	/**
	 * From here down to onCommCacheAllDownloadComplete, callbacks take plain values, lists or
	 * results instead of the engine state.
	 */
	@Override public void onGetSessions(String sessions) {}
	@Override public void onGetWeFiTechState(String techState) {}
	@Override public void onGetProfilesList(List<WeFiDetailedWiFiConf> profilesList) {}
	@Override public void onGetFileList(List<String> fileList) {}
	@Override public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms) {}
	@Override public void onPreferencesListUpdate(List<WeFiSpotPreference> preferences) {}
	@Override public void onSearchResponse(List<WeANDSFSearchResponse> searchResultsList, boolean lastEvent) {}
	@Override public void onRequestError(WeFiRequests request, WeANDSFResults result) {}
	@Override public void onCommCacheDownloadStart() {}
	/**
	 * Named in a different style from the others; an override must match the name exactly, case
	 * included.
	 */
	@Override public void CommCache_OnDownloadComplete(String error, String jobIdStr, String callback) {}
	@Override public void onCommCacheAllDownloadComplete(WeANDSFCacheDownloadResult result) {}
	/**
	 * Ignored like the rest: a subclass that must release things at quit has to override it.
	 */
	@Override public void onQuit(WeFiExtendedState state) {}
	/**
	 * A subclass that keeps this reports null as its type.
	 */
	@Override public WeFiEventsLstnrType getType() { return null; }
}
