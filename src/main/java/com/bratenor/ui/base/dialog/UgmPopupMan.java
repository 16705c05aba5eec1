/*
 * Decides on each extended-state update whether to launch the UGM dialog for the active access
 * point, at most once per SSID, including across restarts. init loads previously shown SSIDs from
 * ugmIgnore.txt in the home directory into an in-memory set. Each launch adds the SSID to that set
 * and appends it to the file. Both steps run only while the setting to show UGM dialogs for user
 * profiles is on. init must run first, because the append writes to the file that init sets up.
 */
package com.bratenor.ui.base.dialog;

import android.content.Intent;
import android.text.TextUtils;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiUgmStatus;
import com.bratenor.ui.base.dialog.ugm.UgmDialogActivity;
import com.bratenor.util.base.BaseUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;

public class UgmPopupMan {
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.POPUP_MAN);
	private HashSet<String> m_displayUGMSet = new HashSet<String>(); // SSIDs which were shown UGM dialog
	/**
	 * Assigned only by init when the setting is on; updateUgmIgnoredSpots appends to it.
	 */
	private File m_ugmIgnoredSsid;

	public UgmPopupMan() {

	}

	public void init() {
		if (SingleWeFiApp.settingChanger().getShowUGMDialogForUserProfiles()) {
			m_ugmIgnoredSsid = new File(SingleWeFiApp.getInstance().getHomeDir(), "ugmIgnore.txt");
			if (m_ugmIgnoredSsid.exists()) {
				try {
					FileInputStream fInput = new FileInputStream(m_ugmIgnoredSsid);
					BufferedReader in = new BufferedReader(new InputStreamReader(fInput));
					String tmpSsid;
					// The file holds one SSID per line; trimming drops stray whitespace and a
					// trailing carriage return, so a known SSID does not look new.
					while ((tmpSsid = in.readLine()) != null) {
						tmpSsid = tmpSsid.trim();
						LOG.v("PopupMan loading ignored UGM spot ", tmpSsid);
						m_displayUGMSet.add(tmpSsid);
					}
					in.close();
					fInput.close();
				} catch (Throwable e) {
					LOG.e("PopupMan error reading ugm ignored SSids ", e);
				}
			}

		}
	}

	public void checkIfUGMPopUpNeeded(WeFiExtendedState wfState) {
		if (SingleWeFiApp.settingChanger().getShowUGMDialogForUserProfiles() && wfState != null) {
			if (wfState.getConnectionMode() == WeFiConnectionModeType.MONITOR)
				return;
			WeFiAPInfo wfAP = wfState.getActiveAP();

			if (wfAP != null) {

				String ssid = wfAP.getSSID();
				WeANDSFInternetStatus inetRes = wfState.getInetRes();
				WeFiProfileStatus pStatus = wfAP.getProfileStatus();
				WeFiUgmStatus ugmStat = wfAP.getUgmStatus();
				WeFiApAffinity affinity = wfAP.getAffinity();
				WeANDSFApCategories cat = wfAP.getCategory();
				boolean isOpn = wfAP.getIsOpn();
				WeFiServerState serverState = wfState.getServerState();
				// The set holds both the SSIDs loaded by init and those shown during this run.
				boolean alreadyShown = m_displayUGMSet.contains(ssid);
				// A zero WeFi AP id marks a spot the service does not know yet, for the user to provide by UGM.
				boolean providedByUgm = wfAP.getWeFiApId() == 0;

				LOG.d("check UGM dialog display ssid: ", ssid, " inetStat: ", inetRes, " profStat: ", pStatus,
						" ugmStat: ", ugmStat, " aff: ", affinity, " cat: ", cat, " opn: ", isOpn, " srvrState: ",
						serverState, " alreadyShown: ", alreadyShown);

				// Every condition must hold. The spot has UGM allowed, no affinity or category, a
				// profile not created by WeFi, is not OPN, has a non-empty SSID and is not yet known to
				// the service. Internet must also be verified and the SSID not yet shown.
				if (WeFiUgmStatus.UGMS_ALLOWED.equals(ugmStat) &&
						WeFiApAffinity.APA_NONE.equals(affinity) &&
						WeANDSFApCategories.NONE.equals(cat) &&
						WeFiProfileStatus.HAS_PROFILE_NOT_CREATED_BY_WEFI.equals(pStatus) &&
						!isOpn &&
						!TextUtils.isEmpty(ssid) &&
						providedByUgm &&
						WeANDSFInternetStatus.WF_INTERNET_VERIFIED.equals(inetRes) &&
						!alreadyShown) { // show UGM dialog because of this spot (no affinity category and user profile exists)

					Intent ugmDialog = new Intent(SingleWeFiApp.getInstance().App(), UgmDialogActivity.class); // UgmDialog
					ugmDialog.putExtra("wefiextendedstate", wfState);
					ugmDialog.putExtra("ugmtype", UgmDialogType.UGM_DIALOG_TAG_POPUP.getValue());

					ugmDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SingleWeFiApp.getInstance().startActivity(ugmDialog, true);
					// Recorded in memory before the file write, so a failed write still stops
					// repeats during this run, though the dialog may show again after a restart.
					m_displayUGMSet.add(ssid);
					updateUgmIgnoredSpots(ssid);
				}
			}
		}
	}

	private void updateUgmIgnoredSpots(String ssid) {

		try {
			// Newline-terminated so init reads each SSID back as its own line.
			String newSpot = BaseUtil.buildStr(ssid, "\n");
			// Append mode keeps the entries already in the file.
			FileOutputStream ignoreFile = new FileOutputStream(m_ugmIgnoredSsid, true);
			OutputStreamWriter osw = new OutputStreamWriter(ignoreFile);

			osw.append(newSpot);
			LOG.v("PopupMan adding spot to ignorelist ", ssid);
			osw.flush();
			osw.close();
			ignoreFile.close();
		} catch (IOException e) {
			// Write failures are only logged; the dialog has already been launched by this point.
			LOG.e("ProfilesTracker error writing to wefi profile snapshot ", e);
		}
	}
}
