/*
 * Turns engine events into popups. init first runs the UGM manager's init and then a popup check.
 * Every later Wi-Fi state, scan or internet result runs the same check again with the new state.
 * The check asks the four managers in a fixed order: SPoC, accept terms, save credentials, UGM.
 * Each manager decides for itself whether to open its popup. A profile change instead gathers the
 * profiles the user removed and opens one deleted-profile activity that lists them all.
 */
package com.bratenor.popups;

import android.content.Intent;

import com.bratenor.engine.ProfilesTracker;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.event.WeFiEventsAdapter;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiExtendedState;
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
public class PopupMan extends WeFiEventsAdapter
{
	/**
	 * One shared instance, created when the class loads, so the four managers it holds live as
	 * long as the process does.
	 */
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

	/**
	 * Synchronized on the same monitor as init, so a check started by an event never overlaps
	 * another check or the UGM init.
	 */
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
			// Both the change and the remover must match. The constants are the receivers of
			// equals, so a profile whose change or remover is null is skipped instead of throwing.
			if (ProfilesTracker.REMOVED.equals(profile.getChange()) && ProfilesTracker.BY_USER.equals(profile.getRemovedBy()))
			{
				removedByUser.add(profile);
			}
		}
		// Nothing opens when no profile qualifies. Otherwise every match goes into one array
		// extra, so one event opens at most one activity.
		if (!removedByUser.isEmpty())
		{
			Intent intent = new Intent(SingleWeFiApp.getInstance().App(), DeletedProfileDialogActivity.class);
			intent.putExtra(DeletedProfileDialogActivity.USER_REMOVED_PROFILES_ARRAY_KEY, removedByUser.toArray(new WeFiApProfile[0]));
			SingleWeFiApp.getInstance().startActivity(intent, true);
		}
	}
}
