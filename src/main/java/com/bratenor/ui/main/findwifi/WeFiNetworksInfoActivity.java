/*
 * Implements every WeFiEventsLstnr callback so that subclasses override only a few hooks. Wi-Fi
 * state changes and internet results go to wifiStateChanged, and scans go to scanUpdated. Server
 * and connection-mode changes, search responses and finished speed tests each go to a hook of
 * their own. Every hook does nothing by default. setNoConnectionMessage reads the current engine
 * state to decide whether the no-connection text shows.
 */
package com.bratenor.ui.main.findwifi;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiAppChange;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WefiReconnectReason;
import com.bratenor.ui.base.WeFiActionBarActivity;
import com.bratenor.ui.findwifi.WeFiFindWiFiBaseFragment;

import java.util.List;

/**
 * Base of the screens that show networks: it receives the engine's events and hands those that
 * change what they show to the hooks below; the others are not used here.
 */
public abstract class WeFiNetworksInfoActivity extends WeFiActionBarActivity implements WeFiEventsLstnr
{
	/**
	 * Each subclass names the tab that shows its networks.
	 */
	public abstract WeFiFindWiFiBaseFragment getNetworkFragment();

	/** The view that tells there is no connection. */
	protected abstract int getNoInternetMessageViewId();

	/** Runs in init, once the engine's state is here: what a screen builds only then. */
	protected void onCreateLogic() {}

	/**
	 * Hooks that the routed events reach; each does nothing unless a subclass overrides it.
	 */
	public void wifiStateChanged(WeFiExtendedState state) {}

	public void scanUpdated(WeFiExtendedState state) {}

	public void serverStateChanged(WeFiExtendedState state) {}

	public void connectionModeChanged(WeFiExtendedState state) {}

	/**
	 * Takes only the list; the event's lastEvent flag is dropped on the way here.
	 */
	public void onSearchResponse(List<WeANDSFSearchResponse> list) {}

	public void onSpeedTestUpdate(SpeedTestData speedTestData) {}

	@Override public void onUGMUpdateFinished(WeFiExtendedState state) {}

	@Override public void onRequestError(WeFiRequests request, WeANDSFResults result) {}

	/** The screen's own items are handled by the subclass: they all go through. */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returning true marks the item as handled here, and super.onOptionsItemSelected is never
		// called.
		return true;
	}

	/**
	 * Shows the message while the engine reports no internet (neither on Wi-Fi nor on mobile
	 * data) and the screen has no networks to show; hides it otherwise.
	 */
	public void setNoConnectionMessage(String message, boolean hasData)
	{
		TextView view = findViewById(getNoInternetMessageViewId());
		// When the layout lacks the view, the call does nothing.
		if (view == null)
		{
			return;
		}
		WeFiExtendedState state = getCurrentState();
		// There is internet if Wi-Fi reports INTERNET or the active cell's data is CONNECTED; a
		// null state or a missing cell counts as none.
		boolean internet = state != null && (state.getWiFiState() == WeFiWiFiState.INTERNET
				|| (state.getActiveCell() != null && state.getActiveCell().getCellDataState() == WeFiCellDataState.CONNECTED));
		view.setText(message);
		// Visible only with no internet and no data: Wi-Fi with INTERNET hides it, and so does
		// hasData being true while offline.
		view.setVisibility(!internet && !hasData ? View.VISIBLE : View.GONE);
	}

	/**
	 * Wi-Fi state changes and internet results share one hook, so an override must handle both.
	 */
	@Override public void onWiFiStateChanged(WeFiExtendedState state) { wifiStateChanged(state); }

	@Override public void onInternetResult(WeFiExtendedState state) { wifiStateChanged(state); }

	@Override public void onScanReceived(WeFiExtendedState state) { scanUpdated(state); }

	@Override public void onServerStateChanged(WeFiExtendedState state) { serverStateChanged(state); }

	@Override public void onConnectionModeChanged(WeFiExtendedState state) { connectionModeChanged(state); }

	/**
	 * Routed to the one-argument hook above.
	 */
	@Override public void onSearchResponse(List<WeANDSFSearchResponse> list, boolean lastEvent) { onSearchResponse(list); }

	@Override public void onSpeedTestFinished(SpeedTestData data) { onSpeedTestUpdate(data); }

	/**
	 * No listener type is given.
	 */
	@Override public WeFiEventsLstnrType getType() { return null; }

	/**
	 * The remaining events are ignored here; a screen that needs one overrides it.
	 */
	@Override public void onSoftwareUpdateReady(String version, WeFiUpdateImportance importance, long size, String notes, String updates, int reserved) {}

	@Override public void onServerConnectResult(WeFiExtendedState state, boolean alreadyStarted) {}

	@Override public void onWiMaxStateChanged(WeFiExtendedState state) {}

	@Override public void onCellTypeChanged(WeFiExtendedState state) {}

	@Override public void onOpaNotificationChanged(WeFiExtendedState state) {}

	@Override public void onNewLocationFoundEvent(WeFiExtendedState state) {}

	@Override public void onBehaviourRequestSent(String requestId, boolean denied) {}

	@Override public void onAppTrafficMeasurement(WeFiExtendedState state) {}

	@Override public void onMeasurement(WeFiExtendedState state, WeFiDataConnectionType conn) {}

	@Override public void onNewConnectionSelected(WeFiExtendedState state, WefiReconnectReason reason) {}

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

	@Override public void onAppChangeAction(WeFiAppChange appChange, String packageName, String method) {}

	@Override public void onScreenStateChanged(WeFiExtendedState state) {}

	@Override public void onStatisticEventSent(WeFiStatEventsITF statEvent, WeFiExtendedState state) {}

	@Override public void onFirstRunAfterCrash(WeFiExtendedState state) {}

	@Override public void onDegradedService(WeFiExtendedState state) {}

	@Override public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles) {}

	@Override public void onForeignConnectionAttemptDetected(WeFiExtendedState state, String ssid, String bssid) {}

	@Override public void onGetSessions(String sessions) {}

	@Override public void onGetWeFiTechState(String techState) {}

	@Override public void onGetProfilesList(List<WeFiDetailedWiFiConf> profilesList) {}

	@Override public void onGetFileList(List<String> fileList) {}

	@Override public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms) {}

	@Override public void onPreferencesListUpdate(List<WeFiSpotPreference> preferences) {}

	@Override public void onCommCacheDownloadStart() {}

	@Override public void CommCache_OnDownloadComplete(String error, String jobIdStr, String callback) {}

	@Override public void onCommCacheAllDownloadComplete(WeANDSFCacheDownloadResult result) {}

	@Override public void onQuit(WeFiExtendedState state) {}
}
