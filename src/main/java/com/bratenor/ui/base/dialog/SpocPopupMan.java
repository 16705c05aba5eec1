/*
 * Decides on each extended-state update whether to open the SPoC popup. It shows the popup at most
 * once while SPoC stays the most important Wi-Fi availability. The shown flag resets only when an
 * update's top availability is something else, so a later return to SPoC can show it again.
 * Monitor mode skips both the check and the reset.
 */
package com.bratenor.ui.base.dialog;

import android.content.Intent;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

public class SpocPopupMan {
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.POPUP_MAN);
	private boolean m_spocPopUpHasBeenShown;

	public SpocPopupMan() {
		m_spocPopUpHasBeenShown = false;
	}

	public void checkIfSpocPopUpNeeded(WeFiExtendedState wfExState) {

		if (wfExState != null) {
			if (wfExState.getConnectionMode() == WeFiConnectionModeType.MONITOR)
				return;
			WeFiWiFiAvailabilities weFiWiFiAvailability = wfExState.getWiFiAvailability().MostImportant();
			if (weFiWiFiAvailability == WeFiWiFiAvailabilities.SPOC) {// if the most important availability is SPoC
				WeFiWiFiState state = wfExState.getWiFiState();
				LOG.d("SpocPopupMan.checkIfSpocPopUpNeeded: WeFiWiFiState=", state);
				// Only IDLE and SEARCHING open the popup; any other Wi-Fi state logs a warning and
				// leaves the flag as it is.
				switch (state) {
				case IDLE:
				case SEARCHING:
					if (!m_spocPopUpHasBeenShown) {
						openSpocPopUp(wfExState);
						// Set after launching so later SPoC updates in IDLE or SEARCHING do not
						// reopen the popup.
						m_spocPopUpHasBeenShown = true;
					}
					break;
				default:
					LOG.w("SpocPopupMan.checkIfSpocPopUpNeeded: no state found, default called");
					break;
				}

			} else if (m_spocPopUpHasBeenShown)
				m_spocPopUpHasBeenShown = false;
		}
	}

	private void openSpocPopUp(WeFiExtendedState wfState) {
		Intent spocPopUpIntent = new Intent(SingleWeFiApp.getInstance().App(), SpocPopupWindowActivity.class);
		spocPopUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		spocPopUpIntent.putExtra("wefiextendedstate", wfState);
		// True only when cellular data is connected or connecting; it is sent under the
		// ExtraForNotifIntent key, which the popup reads to pick the click type it reports.
		boolean isCellState = false;
		WeFiCellDataState cellState = wfState.getCellState();
		switch (cellState) {
		case CONNECTED:
		case CONNECTING:
			isCellState = true;
			break;
		default:
			break;
		}
		spocPopUpIntent.putExtra(SingleWeFiApp.getInstance().App().getString(R.string.ExtraForNotifIntent), isCellState);
		SingleWeFiApp.getInstance().startActivity(spocPopUpIntent, true);
	}
}
