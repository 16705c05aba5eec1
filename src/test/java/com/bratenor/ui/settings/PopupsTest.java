/*
 * Feeds engine states straight to PopupMan and checks which popup activity, if any, it starts on
 * the application. Each state comes from TestGuiApp.state with mobile data connected. started
 * takes the next started intent, so null means nothing new opened. The later tests also check that
 * ignoring or having shown a popup for a network stops it opening again, even for a new PopupMan.
 */
package com.bratenor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bratenor.popups.PopupMan;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.WeFiBaseActionBarActivity;
import com.bratenor.ui.base.dialog.AcceptTermSaveOpnDialogActivity;
import com.bratenor.ui.base.dialog.SaveCredentialsDialog;
import com.bratenor.ui.base.dialog.SpocPopupWindowActivity;
import com.wefiuilibs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The popups the engine's states open, and the ignore lists that keep a dismissed network quiet.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		TestGuiApp.start(m_app);
	}

	private Intent started()
	{
		// Each call removes the intent it returns from the queue and returns null when nothing was
		// started.
		return shadowOf(m_app).getNextStartedActivity();
	}

	private static WeFiExtendedState state(WeFiWiFiState wifi, WeANDSFInternetStatus inet, boolean acceptTerms, WeFiAPInfo ap, WeFiWiFiAvailabilities avail)
	{
		return TestGuiApp.state(wifi, inet, acceptTerms, ap, avail, WeFiCellDataState.CONNECTED);
	}

	@Test
	public void spocStateOpensSuggestionOncePerStretch()
	{
		PopupMan popups = new PopupMan();
		WeFiExtendedState spoc = state(WeFiWiFiState.SEARCHING, WeANDSFInternetStatus.values()[0], false,
				TestGuiApp.ap("Park", 3, null, WeFiProfileStatus.values()[0]), WeFiWiFiAvailabilities.SPOC);
		// A SPOC availability while searching opens the suggestion popup with the notification
		// extra set; the same state again opens nothing.
		popups.onScanReceived(spoc);
		Intent popup = started();
		assertEquals(SpocPopupWindowActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(true, popup.getBooleanExtra(m_app.getString(R.string.ExtraForNotifIntent), false));
		popups.onScanReceived(spoc);
		assertNull(started());
	}

	@Test
	public void acceptTermsSaveOpensAndDontAskAgainKeepsNetworkQuiet()
	{
		// The access point carries realm 4 with the accept-terms flag on, so verified internet
		// opens the accept-terms save popup.
		WeFiAPInfo lobby = TestGuiApp.ap("Lobby", 0, TestGuiApp.opn(TestGuiApp.realm(4, "Lobby Inc", null, null, false), true), WeFiProfileStatus.values()[0]);
		WeFiExtendedState verified = state(WeFiWiFiState.INTERNET, WeANDSFInternetStatus.WF_INTERNET_VERIFIED, true, lobby, WeFiWiFiAvailabilities.values()[0]);
		new PopupMan().onInternetResult(verified);
		Intent popup = started();
		assertEquals(AcceptTermSaveOpnDialogActivity.class.getName(), popup.getComponent().getClassName());

		// The same state is reported through notifyInit before the dialog activity is built from
		// the popup's intent.
		WeFiBaseActionBarActivity.notifyInit(verified);
		AcceptTermSaveOpnDialogActivity dialog = Robolectric.buildActivity(AcceptTermSaveOpnDialogActivity.class, popup).setup().get();
		// After ignore is pressed, a new PopupMan given the same state opens nothing, so the
		// choice outlives the instance.
		dialog.findViewById(R.id.acceptTermsIgnoreButton).performClick();
		new PopupMan().onInternetResult(verified);
		assertNull(started());
	}

	@Test
	public void saveCredentialsOpensAfterManualLoginToNetworkWithoutCredentials()
	{
		WeFiAPInfo hotspot = TestGuiApp.ap("Hotspot", 0, TestGuiApp.opn(TestGuiApp.realm(9, "Spots", null, null, false), false), WeFiProfileStatus.values()[0]);
		PopupMan popups = new PopupMan();
		// The missing-credentials state alone opens nothing. The popup opens only when internet is
		// then verified on the same hotspot, which it carries in the activeAP extra.
		popups.onWiFiStateChanged(state(WeFiWiFiState.NO_INTERNET, WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS, false, hotspot, WeFiWiFiAvailabilities.values()[0]));
		assertNull(started());
		popups.onInternetResult(state(WeFiWiFiState.INTERNET, WeANDSFInternetStatus.WF_INTERNET_VERIFIED, false, hotspot, WeFiWiFiAvailabilities.values()[0]));
		Intent popup = started();
		assertEquals(SaveCredentialsDialog.class.getName(), popup.getComponent().getClassName());
		assertEquals("Hotspot", ((WeFiAPInfo) popup.getParcelableExtra("activeAP")).getSSID());
	}

	@Test
	public void taggingPopupOpensOncePerNetworkAcrossRestarts()
	{
		WeFiAPInfo known = TestGuiApp.ap("Office", 77, null, WeFiProfileStatus.HAS_PROFILE_NOT_CREATED_BY_WEFI);
		PopupMan popups = new PopupMan();
		// After init with null, an access point built with 77 opens no tagging popup.
		popups.init(null);
		popups.onInternetResult(state(WeFiWiFiState.INTERNET, WeANDSFInternetStatus.WF_INTERNET_VERIFIED, false, known, WeFiWiFiAvailabilities.values()[0]));
		assertNull("a spot the service knows", started());

		WeFiAPInfo home = TestGuiApp.ap("HomeNet", 0, null, WeFiProfileStatus.HAS_PROFILE_NOT_CREATED_BY_WEFI);
		WeFiExtendedState verified = state(WeFiWiFiState.INTERNET, WeANDSFInternetStatus.WF_INTERNET_VERIFIED, false, home, WeFiWiFiAvailabilities.values()[0]);
		// HomeNet, built with 0, opens the tagging page and passes the whole state in an extra.
		popups.onInternetResult(verified);
		Intent popup = started();
		assertEquals("com.bratenor.ui.base.dialog.ugm.UgmDialogActivity", popup.getComponent().getClassName());
		assertEquals(verified.getActiveAP().getSSID(), ((WeFiExtendedState) popup.getParcelableExtra("wefiextendedstate")).getActiveAP().getSSID());

		// A new PopupMan after init opens nothing for HomeNet, so the popup opens once per network
		// across instances.
		PopupMan restarted = new PopupMan();
		restarted.init(null);
		restarted.onInternetResult(verified);
		assertNull(started());
	}
}
