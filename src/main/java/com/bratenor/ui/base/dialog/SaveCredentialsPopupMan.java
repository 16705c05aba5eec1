/*
 * Tracks one in-memory flag across successive extended-state updates to decide when to launch the
 * save-credentials dialog. A WISPr no-credentials result while Wi-Fi reports no Internet arms the
 * flag. A later update on an OPN access point with Internet verified opens the dialog if the realm
 * still lacks credentials, then disarms it. An active AP that is missing or not OPN disarms it,
 * and so does any Wi-Fi state other than Internet, no-Internet or checking.
 */
package com.bratenor.ui.base.dialog;

import android.content.Intent;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

// Displays Save Credentials dialog once Internet is verified after a connection that had no credentials.
public class SaveCredentialsPopupMan {
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.POPUP_MAN);
	/**
	 * Armed by setShowSaveCredNotif and consumed by openSaveCredentialsDialogIfRequired; a new
	 * instance starts disarmed.
	 */
	private boolean m_ShowSaveCredPopup;

	public void openSaveCredentialsDialogIfRequired(WeFiExtendedState state) {

		if (state != null) {
			WeFiAPInfo weFiApInfo = state.getActiveAP();

			if ((weFiApInfo == null) || (weFiApInfo.getIsOpn() == false)) {
				m_ShowSaveCredPopup = false;
				return;
			}

			WeFiWiFiState wifi = state.getWiFiState();
			WeANDSFInternetStatus inet = state.getInetRes();

			boolean wifiState = (wifi == WeFiWiFiState.INTERNET);
			boolean inetIsVerified = (inet == WeANDSFInternetStatus.WF_INTERNET_VERIFIED);

			LOG.d("SaveCredentialsPopupMan.openSaveCredentialsDialogIfRequired: m_ShowSaveCredPopup=",
					m_ShowSaveCredPopup, ", inet=", inet, ", wifi=", wifi, ", weFiApInfo=", weFiApInfo);

			// The flag is tested before this update's own arming step at the end, so firing needs
			// two updates: first NO_INTERNET with WF_WISPR_NO_CREDENTIALS, then INTERNET with
			// WF_INTERNET_VERIFIED.
			if (m_ShowSaveCredPopup && wifiState && inetIsVerified) {
				WeFiOpnRealmInfo realmInfo = weFiApInfo.getOpnInfo().getRealmInfo();
				// A null realm counts as having no credentials, so the dialog still opens.
				boolean hasCredentials = (realmInfo == null) ? false : realmInfo.hasCredentials();
				LOG.d("SaveCredentialsPopupMan.openSaveCredentialsDialogIfRequired: hasCredentials=", hasCredentials);
				if (!hasCredentials) {
					openSaveCredentialsDialog(weFiApInfo);
				}
				// Disarmed whether or not the dialog opened, so one arming shows it at most once.
				m_ShowSaveCredPopup = false;
			}
			setShowSaveCredNotif(wifi, inet, weFiApInfo);
		}
	}

	private void setShowSaveCredNotif(WeFiWiFiState wifi, WeANDSFInternetStatus inet, WeFiAPInfo weFiApInfo) {
		// States matching neither branch (INTERNET, CHECKING_INTERNET, or NO_INTERNET with another
		// result) leave the flag unchanged, so it survives the checks between the no-credentials
		// result and verified Internet.
		if (wifi == WeFiWiFiState.NO_INTERNET && inet == WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS) {
			m_ShowSaveCredPopup = true;
			LOG.d("SaveCredentialsPopupMan.setShowSaveCredNotif: set true, inet=", inet, ", wifi=", wifi,
					", weFiApInfo=", weFiApInfo);
		} else if (wifi != WeFiWiFiState.INTERNET && wifi != WeFiWiFiState.NO_INTERNET
				&& wifi != WeFiWiFiState.CHECKING_INTERNET) {
			m_ShowSaveCredPopup = false;
			LOG.d("SaveCredentialsPopupMan.setShowSaveCredNotif: set false, inet=", inet, ", wifi=", wifi,
					", weFiApInfo=", weFiApInfo);
		}
	}

	private void openSaveCredentialsDialog(WeFiAPInfo activeAP) {
		Intent dialog = new Intent(SingleWeFiApp.getInstance().App(), SaveCredentialsDialog.class);
		dialog.putExtra("activeAP", activeAP);
		// NEW_TASK is required because the intent is started from the application context rather
		// than an activity.
		dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LOG.d("SaveCredentialsPopupMan.openSaveCredentialsDialog");
		SingleWeFiApp.getInstance().startActivity(dialog, true);
	}
}
