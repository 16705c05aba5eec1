/*
 * Activity started with an array of removed AP profiles in its intent. Once init delivers a state,
 * it shows one uncancelable alert per profile, saying that SSID is blacklisted for a number of
 * minutes. OK keeps the blacklisting. Cancel sends a user preference of UPRF_NONE built from the
 * profile's SSID, BSSID and encryption type. m_openDialogs counts the dialogs shown and each
 * answer lowers it, so the activity finishes after the last answer.
 */
package com.bratenor.ui.base.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiBaseActionBarActivity;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

public class DeletedProfileDialogActivity extends WeFiBaseActionBarActivity
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui); // LogSection.Gui

	/**
	 * The extra under this key must hold WeFiApProfile parcelables, since each one is cast in
	 * showDeleteProfileDialog.
	 */
	public static String USER_REMOVED_PROFILES_ARRAY_KEY = "changedProfilesArrayKey";

	private Parcelable[] m_parcelableUserRemovedProfiles;

	/** Dialogs the user has not answered yet; the activity closes after the last one. */
	private int m_openDialogs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Stays null when the extra is absent. The loop in showDeleteProfileDialog then
			// throws, and init catches and reports it.
			m_parcelableUserRemovedProfiles = getIntent().getParcelableArrayExtra(USER_REMOVED_PROFILES_ARRAY_KEY);
			LOG.d("DeletedProfileDialogActivity.onCreate");
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public void init(WeFiExtendedState state)
	{
		try
		{
			super.init(state);
			// Dialogs are built from init rather than onCreate, so they appear only once the base
			// class delivers a state.
			showDeleteProfileDialog();
			LOG.d("DeletedProfileDialogActivity.init");
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return null;
	}

	private void showDeleteProfileDialog()
	{
		for (Parcelable weFiApProfile : m_parcelableUserRemovedProfiles)
		{
			// One dialog per profile, so each can be kept on or taken off the blacklist.
			WeFiAlertDialog dialog = new WeFiAlertDialog(DeletedProfileDialogActivity.this);
			dialog.setTitle(R.string.dialogAlertTitle);

			LOG.d("DeletedProfileDialogActivity.showDeleteProfileDialog - profileChange = ",((WeFiApProfile)weFiApProfile).getChange(),", removedBy = ",
					((WeFiApProfile)weFiApProfile).getRemovedBy(),", encType = ",((WeFiApProfile)weFiApProfile).getEncType());
						
			final String deletedProfileSsid = ((WeFiApProfile)weFiApProfile).getSsid();
			final WeFiApProfile profileChanged = (WeFiApProfile) weFiApProfile;

			// Minutes come from integer division of the blacklist seconds: 3600 gives 60, and 90
			// gives 1.
			dialog.setMessage(getString(R.string.blacklistAlertDialogMessage, deletedProfileSsid, (SingleWeFiApp.settingChanger().getRemoveFromBlacklistSeconds()/60L)));

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.dialogOK), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					LOG.d("DeletedProfileDialogActivity.showDeleteProfileDialog - click OK to blacklist - ", deletedProfileSsid);
					dialog.dismiss();
					// With three profiles the count is 3, and answers bring it to 2, 1 and then 0,
					// which finishes the activity on the third answer.
					if (--m_openDialogs == 0)
						DeletedProfileDialogActivity.this.finish();
				}
			});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.dialogCancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Clearing the preference to UPRF_NONE for this SSID, BSSID and encryption
					// type is how Cancel lifts the blacklisting.
					WeFiSpotPreference prf = getSpotPreference(profileChanged);

					GuiSingleWefiApp.getInstance().setUserPreference(prf);

					LOG.d("DeletedProfileDialogActivity.showDeleteProfileDialog - click Cancel, remove from blacklist - ", deletedProfileSsid);

					dialog.dismiss();
					if (--m_openDialogs == 0)
						DeletedProfileDialogActivity.this.finish();
				}
			});

			dialog.setCancelable(false);
			dialog.show();
			// Counted after show; clicks are handled later on the UI thread, so every dialog is
			// counted before any answer arrives.
			m_openDialogs++;

		}
		// With an empty array no dialog is shown, the count stays 0, and nothing here finishes
		// this activity.
		GuiSingleWefiApp.getInstance().finishStoppedActivities();
	}
	
	
	private WeFiSpotPreference getSpotPreference(WeFiApProfile profileChanged)
	{
		WeFiSpotPreference prf = new WeFiSpotPreference();

		prf.setSsid(profileChanged.getSsid());
		prf.setBssid(profileChanged.getBssid());
		prf.setEncryptionType(profileChanged.getEncType());
		prf.setUserPreference(WeFiUserPreference.UPRF_NONE);
		
		return prf;
	}
	
}
