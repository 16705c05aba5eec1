package com.bratenor.popups;

import android.content.Intent;

import com.bratenor.engine.ProfilesTracker;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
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
import com.bratenor.ui.base.dialog.AcceptTermsPopupMan;
import com.bratenor.ui.base.dialog.DeletedProfileDialogActivity;
import com.bratenor.ui.base.dialog.SaveCredentialsPopupMan;
import com.bratenor.ui.base.dialog.SpocPopupMan;
import com.bratenor.ui.base.dialog.UgmPopupMan;

import java.util.ArrayList;

/**
 * Engine-event listener (engine process) that opens the popups: on each Wi-Fi state, scan and
 * internet result it asks the SPoC, accept-terms, save-credentials and UGM popup managers; a
 * profile the user removed opens the deleted-profile notice.
 */
public class PopupMan implements WeFiEventsLstnr
{
	private static final PopupMan s_inst = new PopupMan();

	private final SpocPopupMan m_spoc = new SpocPopupMan();
	private final AcceptTermsPopupMan m_acceptTerms = new AcceptTermsPopupMan();
	private final SaveCredentialsPopupMan m_saveCredentials = new SaveCredentialsPopupMan();
	private final UgmPopupMan m_ugm = new UgmPopupMan();

	public static PopupMan getInstance()
	{
		return s_inst;
	}

	@Override
	public synchronized void init(WeFiExtendedState state)
	{
		m_ugm.init();
		checkPopups(state);
	}

	private synchronized void checkPopups(WeFiExtendedState state)
	{
		m_spoc.checkIfSpocPopUpNeeded(state);
		m_acceptTerms.openAcceptTermsIfNeeded(state);
		m_saveCredentials.openSaveCredentialsDialogIfRequired(state);
		m_ugm.checkIfUGMPopUpNeeded(state);
	}

	@Override public void onWiFiStateChanged(WeFiExtendedState state) { checkPopups(state); }
	@Override public void onScanReceived(WeFiExtendedState state) { checkPopups(state); }
	@Override public void onInternetResult(WeFiExtendedState state) { checkPopups(state); }

	@Override
	public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles)
	{
		ArrayList<WeFiApProfile> removedByUser = new ArrayList<>();
		for (WeFiApProfile profile : profiles)
		{
			if (ProfilesTracker.REMOVED.equals(profile.getChange()) && ProfilesTracker.BY_USER.equals(profile.getRemovedBy()))
			{
				removedByUser.add(profile);
			}
		}
		if (!removedByUser.isEmpty())
		{
			Intent intent = new Intent(SingleWeFiApp.getInstance().App(), DeletedProfileDialogActivity.class);
			intent.putExtra(DeletedProfileDialogActivity.USER_REMOVED_PROFILES_ARRAY_KEY, removedByUser.toArray(new WeFiApProfile[0]));
			SingleWeFiApp.getInstance().startActivity(intent, true);
		}
	}

	@Override
	public WeFiEventsLstnrType getType()
	{
		return null;
	}

	// Events without a popup.
	@Override public void initFailed(WeFiEventsInitFailedReason reason, String description) {}
	@Override public void onSoftwareUpdateReady(String currentVersion, WeFiUpdateImportance importance, long totalUpdateSize, String notesFile, String updatesFile, int reserved) {}
	@Override public void onServerConnectResult(WeFiExtendedState state, boolean alreadyStarted) {}
	@Override public void onServerStateChanged(WeFiExtendedState state) {}
	@Override public void onWiMaxtateChanged(WeFiExtendedState state) {}
	@Override public void onCellTypeChanged(WeFiExtendedState state) {}
	@Override public void onOpaNotificationChanged(WeFiExtendedState state) {}
	@Override public void onNewLocationFoundEvent(WeFiExtendedState state) {}
	@Override public void onBehaviourRequestSent(String requestId, boolean denyed) {}
	@Override public void onAppTrafficMeasurement(WeFiExtendedState state) {}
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
	@Override public void onAppChangeAction(WeFiAppChange appChange, String packageName, String method) {}
	@Override public void onScreenStateChanged(WeFiExtendedState state) {}
	@Override public void onSettingsChange(WeFiExtendedState state, SettingsProperties settings, WeFiSettingsData settingData) {}
	@Override public void onStatisticEventSent(WeFiStatEventsITF statEvent, WeFiExtendedState state) {}
	@Override public void onFirstRunAfterCrash(WeFiExtendedState state) {}
	@Override public void onUGMUpdateFinished(WeFiExtendedState state) {}
	@Override public void onDegradedService(WeFiExtendedState state) {}
	@Override public void onSpeedTestFinished(SpeedTestData speedTestData) {}
	@Override public void onForeignConnectionAttemptDetected(WeFiExtendedState state, String ssid, String bssid) {}
	@Override public void onGetSessions(String sessions) {}
	@Override public void onGetWeFiTechState(String techState) {}
	@Override public void onGetProfilesList(List<WeFiDetailedWiFiConf> profilesList) {}
	@Override public void onGetFileList(List<String> fileList) {}
	@Override public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms) {}
	@Override public void onPreferncesListUpdate(List<WeFiSpotPreference> prefrences) {}
	@Override public void onSearchResponse(List<WeANDSFSearchResponse> searchResultsList, boolean lastEvent) {}
	@Override public void onRequestError(WeFiRequests request, WeANDSFResults result) {}
	@Override public void onCommCacheDowloadStart() {}
	@Override public void CommCache_OnDowloadComplete(String error, String jobIdStr, String callback) {}
	@Override public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult result) {}
	@Override public void onQuit(WeFiExtendedState state) {}
}
