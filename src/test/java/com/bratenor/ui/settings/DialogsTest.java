/*
 * Opens each dialog activity or dialog with the test UI started, then checks the message shown and
 * the command sent when a button is pressed. setUp reports a state connected to Cafe through
 * notifyInit, and the blacklist dialog reads that as the active network. Commands come back
 * through m_gui.last, where index 0 is the call name and the arguments follow.
 */
package com.bratenor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.widget.Button;
import android.widget.TextView;

import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.WeFiBaseActionBarActivity;
import com.bratenor.ui.base.dialog.AcceptTermsAccountInfoDialog;
import com.bratenor.ui.base.dialog.BlacklistDialogActivity;
import com.bratenor.ui.base.dialog.DeletedProfileDialogActivity;
import com.bratenor.ui.base.dialog.UgmErrorDialog;
import com.bratenor.ui.base.dialog.VenuesDialog;
import com.bratenor.ui.base.dialog.WisprAccountInfoDialog;
import com.wefiuilibs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The dialogs: blacklisting the active network, the deleted-profile notice with undo, the account
 * dialogs and the venue picker.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();
	private TestGuiApp m_gui;

	@Before
	public void setUp() throws Exception
	{
		m_gui = TestGuiApp.start(m_app);
		// values()[0] fills the fields these tests don't depend on; only the SSID Cafe is checked.
		WeFiBaseActionBarActivity.notifyInit(TestGuiApp.state(WeFiWiFiState.INTERNET, WeANDSFInternetStatus.WF_INTERNET_VERIFIED, false,
				TestGuiApp.ap("Cafe", 5, null, WeFiProfileStatus.values()[0]), WeFiWiFiAvailabilities.values()[0], WeFiCellDataState.values()[0]));
	}

	/**
	 * Presses an alert dialog's button by its DialogInterface constant, then idles the main looper
	 * so the work the click posts runs before the asserts.
	 */
	private static void press(Dialog dialog, int button)
	{
		((AlertDialog) dialog).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void blacklistingActiveNetworkSendsItsBlacklistPreference()
	{
		BlacklistDialogActivity activity = Robolectric.buildActivity(BlacklistDialogActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message names the network from the init state.
		assertEquals(activity.getString(R.string.blacklistDialogMessage, "Cafe"), shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The spot preference is the first argument of setUserPreference. The positive button
		// blacklists Cafe and closes the activity.
		WeFiSpotPreference pref = (WeFiSpotPreference) m_gui.last("setUserPreference").get(1);
		assertEquals("Cafe", pref.getSsid());
		assertEquals(WeFiUserPreference.UPRF_BLACKLIST, pref.getUserPreference());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deletedProfileNoticeCancelUndoesBlacklist()
	{
		// The removed profile reaches the activity in an array extra, and its SSID appears in the
		// notice.
		Intent intent = new Intent(m_app, DeletedProfileDialogActivity.class)
				.putExtra(DeletedProfileDialogActivity.USER_REMOVED_PROFILES_ARRAY_KEY, new WeFiApProfile[] {new WeFiApProfile("Office", "00:11:22:33:44:55", "WPA2", "REMOVED", "USER")});
		DeletedProfileDialogActivity activity = Robolectric.buildActivity(DeletedProfileDialogActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The expected message is formatted with the SSID and the number 1440.
		assertEquals(activity.getString(R.string.blacklistAlertDialogMessage, "Office", 1440L), shadowOf(dialog).getMessage().toString());
		// Cancel undoes the blacklist by sending the none preference for Office, then closes the
		// activity.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		WeFiSpotPreference pref = (WeFiSpotPreference) m_gui.last("setUserPreference").get(1);
		assertEquals("Office", pref.getSsid());
		assertEquals(WeFiUserPreference.UPRF_NONE, pref.getUserPreference());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void accountDialogsSaveWhatWasTypedAndWisprRefusesEmptyField()
	{
		AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		// Save stays disabled until both the user name and the password have text.
		WisprAccountInfoDialog wispr = new WisprAccountInfoDialog(accounts, TestGuiApp.realm(7, "Hotspots", null, null, false));
		wispr.show();
		Button save = wispr.findViewById(R.id.acc_info_save_button);
		((TextView) wispr.findViewById(R.id.acc_info_user_name)).setText("ann");
		assertFalse(save.isEnabled());
		((TextView) wispr.findViewById(R.id.acc_info_password)).setText("pw1");
		assertTrue(save.isEnabled());
		save.performClick();
		// The credentials are saved with realm id 7 first and false as the last argument.
		List<Object> call = m_gui.last("saveRealmCredentials");
		assertEquals(7, call.get(1));
		assertEquals("ann", call.get(2));
		assertEquals("pw1", call.get(3));
		assertEquals(false, call.get(4));

		WeFiOpnRealmInfo realm = TestGuiApp.realm(8, "Lobby", null, null, false);
		AcceptTermsAccountInfoDialog terms = new AcceptTermsAccountInfoDialog(accounts, realm);
		terms.show();
		// Saving the accept-terms dialog turns auto login on for realm 8.
		terms.findViewById(R.id.acc_at_info_save_button).performClick();
		call = m_gui.last("setAcceptTermsAutoLogin");
		assertEquals(8, call.get(1));
		assertEquals(true, call.get(2));
	}

	@Test
	public void venuePickerShowsErrorDialogWhenLookupGivesNothing() throws Exception
	{
		AccountsActivity host = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		// The location is read from a parcel of two doubles, rewound before the CREATOR reads it.
		Parcel p = Parcel.obtain();
		p.writeDouble(32.1);
		p.writeDouble(34.8);
		p.setDataPosition(0);
		new VenuesDialog(host, WeFiLocation.CREATOR.createFromParcel(p)).show();
		// Waits through up to 100 pauses of 50 ms, about five seconds, idling the main looper
		// after each so posted work can run. It stops early once an error dialog is the latest
		// dialog.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof UgmErrorDialog); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof UgmErrorDialog);
	}
}
