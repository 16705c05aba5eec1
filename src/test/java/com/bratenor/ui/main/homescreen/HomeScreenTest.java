/*
 * Drives the home screen activity with engine events sent through the UI's events handler, and
 * checks its panels, menus, dialogs and the commands it sends. Each test starts the UI with
 * TestGuiApp and opens the screen through open. open grants permissions, builds the activity and
 * sends an init reply with a connected state; further states built by state follow. Every event is
 * followed by idling the main looper so the updates it posts run before the asserts. Sent commands
 * are read back with m_gui.last, whose list holds the call name and then its arguments.
 */
package com.bratenor.ui.main.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.*;
import com.bratenor.ui.base.GuiEventsHandler;
import com.bratenor.ui.base.cptv.WeFiCaptiveBrowserActivity;
import com.bratenor.ui.base.dialog.PermissionDialogActivity;
import com.bratenor.ui.base.dialog.ugm.UgmDialogActivity;
import com.bratenor.ui.main.settings.SettingsActivity;
import com.bratenor.ui.settings.TestGuiApp;
import com.wefiuilibs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The home screen as the app's UI init sets it up (WeFi, then the UI side), fed the engine's events through the UI's SDK
 * observer; its commands go to the test's engine link.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest
{
	/**
	 * open(ALL) grants all of these together, so the screen has its location, phone and storage
	 * permissions before it starts.
	 */
	private static final String[] ALL = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private Application m_app;
	private TestGuiApp m_gui;
	/**
	 * The UI's events handler; tests call its callbacks to deliver engine events to the open
	 * screen.
	 */
	private GuiEventsHandler m_events;

	@Before
	public void setUp() throws Exception
	{
		m_app = RuntimeEnvironment.getApplication();
		// The test UI is started on the application before any screen is built, and the handler is
		// taken from it.
		m_gui = TestGuiApp.start(m_app);
		m_events = m_gui.getGuiEventsHandler();
	}

	private HomeScreenActivity open(String... granted)
	{
		// Permissions are granted before the activity is built because its setup checks them. With
		// none granted, setup starts the permission explanation chain instead, as the last test
		// shows.
		shadowOf(m_app).grantPermissions(granted);
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		// The init reply reports Wi-Fi with verified internet on Cafe and mobile data off, so
		// every test starts from a connected screen.
		m_events.onInitReply(WeANDSFResults.OK, state(WeFiWiFiState.INTERNET, WeANDSFInternetStatus.WF_INTERNET_VERIFIED, WeFiConnectionModeType.AUTO_ON_SCRN_ON, "Cafe", false), null);
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** The engine's state as it sends it: Wi-Fi on, connected to ssid (none if null), mobile data on or off. */
	private static WeFiExtendedState state(WeFiWiFiState wifi, WeANDSFInternetStatus inet, WeFiConnectionModeType mode, String ssid, boolean cell)
	{
		// Writes the parcel in exactly the order the CREATOR reads it; one field out of place
		// shifts every later read.
		Parcel p = Parcel.obtain();
		// Both ssid flags must match whether an access point is written next: with ssid null both
		// are 0 and no access point follows.
		int[] head = {wifi.ordinal(), 1, ssid == null ? 0 : 1, mode.ordinal(), inet.ordinal(), -1, 0, 0, ssid == null ? 0 : 1};
		for (int v : head)
		{
			p.writeInt(v);
		}
		if (ssid != null)
		{
			TestGuiApp.ap(ssid, 7, null, WeFiProfileStatus.HAS_PROFILE_NOT_CREATED_BY_WEFI).writeToParcel(p, 0);
		}
		p.writeTypedArray(new WeFiAPInfo[0], 0);
		p.writeInt(0);
		p.writeInt(1);
		p.writeString("Telco");
		p.writeInt(1);
		p.writeString("Telco");
		p.writeInt(1);
		p.writeInt(WeFiCellServiceState.IN_SERVICE.ordinal());
		// Only the mobile data field depends on cell. The status test relies on it: with Wi-Fi
		// idle and cell true, the panel shows the operator name written here.
		p.writeInt((cell ? WeFiCellDataState.CONNECTED : WeFiCellDataState.DISCONNECTED).ordinal());
		for (int v : new int[] {1, 0, 0, 0, 1})
		{
			p.writeInt(v);
		}
		p.writeLong(0);
		p.writeString("dev");
		p.writeString("");
		p.writeLong(1);
		p.writeString(null);
		// The parcel is rewound before reading and recycled only after the state has been created
		// from it.
		p.setDataPosition(0);
		WeFiExtendedState state = WeFiExtendedState.CREATOR.createFromParcel(p);
		p.recycle();
		return state;
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String nextStarted(Activity screen)
	{
		// Takes the next intent from the activity's queue, so repeated calls move through it.
		// Explicit intents return their class name and implicit ones their action.
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	@Test
	public void statusPanelShowsTheNetworkTheEngineReports()
	{
		HomeScreenActivity home = open(ALL);
		assertEquals(home.getString(R.string.connectedTo), text(home, R.id.statusTextView));
		assertEquals("Cafe", text(home, R.id.networkNameTextView));

		// With Wi-Fi idle and mobile data connected, the panel still says connected, now to the
		// Telco name from the state.
		m_events.onApListRefreshed(state(WeFiWiFiState.IDLE, WeANDSFInternetStatus.WF_NO_INTERNET, WeFiConnectionModeType.AUTO_ON_SCRN_ON, null, true));
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.connectedTo), text(home, R.id.statusTextView));
		assertEquals("Telco", text(home, R.id.networkNameTextView));

		// With both Wi-Fi and mobile data off, the status turns to not connected.
		m_events.onWeFiExtendedStateReceived(state(WeFiWiFiState.IDLE, WeANDSFInternetStatus.WF_NO_INTERNET, WeFiConnectionModeType.AUTO_ON_SCRN_ON, null, false));
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.notConnected), text(home, R.id.statusTextView));

		// A search that ends with wrong credentials on Hotel shows that reason, and tapping it
		// opens the captive browser.
		m_events.onInternetSearchEnded(null, state(WeFiWiFiState.NO_INTERNET, WeANDSFInternetStatus.WF_WISPR_WRONG_CREDENTIALS,
				WeFiConnectionModeType.AUTO_ON_SCRN_ON, "Hotel", false));
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.wrongUsernamePassword), text(home, R.id.networkStatusTextView));
		home.findViewById(R.id.networkStatusTextView).performClick();
		assertEquals(WeFiCaptiveBrowserActivity.class.getName(), nextStarted(home));
	}

	@Test
	public void tagTapOpensTheTaggingPageWhoseChoiceComesBack()
	{
		HomeScreenActivity home = open(ALL);
		home.findViewById(R.id.tapToTagAreaLayout).performClick();
		// The tag area starts the tagging page for a result, with the tag dialog type in the
		// ugmtype extra.
		Intent ugm = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(UgmDialogType.UGM_DIALOG_TAG.getValue(), ugm.getIntExtra("ugmtype", -1));
		UgmDialogActivity page = Robolectric.buildActivity(UgmDialogActivity.class, ugm).setup().get();
		// The page's action carries the chosen tag, which comes back upper-cased: work returns
		// WORK with RESULT_OK.
		page.onAction("{\"action\":\"tag\",\"tag\":\"work\"}");
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("WORK", shadowOf(page).getResultIntent().getStringExtra(UgmDialogActivity.UGM_DOMAIN_EXTRA));
	}

	@Test
	public void menuSwitchesTabsAndOpensSettings()
	{
		HomeScreenActivity home = open(ALL);
		HomeScreenTabsFragment tabs = (HomeScreenTabsFragment) home.getSupportFragmentManager().findFragmentById(R.id.findWifiFragment);
		ShadowActivity menu = shadowOf(home);
		int[] items = {R.id.hotspotsList, R.id.scanList, R.id.speedTest, R.id.map};
		int[] titles = {R.string.hotspotsList, R.string.nearbyList, R.string.speedTestTitle, R.string.hotspotsMap};
		// Each menu item must be handled and move to its tab, with the title following. As (i + 1)
		// % 4 gives, the hotspots list goes to tab 1, nearby to 2, speed test to 3 and map back to
		// 0.
		for (int i = 0; i < items.length; i++)
		{
			assertTrue(menu.clickMenuItem(items[i]));
			ShadowLooper.idleMainLooper();
			assertEquals((i + 1) % 4, tabs.getCurrentTab());
			assertEquals(home.getString(titles[i]), text(home, R.id.tvTabTitle));
		}
		// Settings opens as a separate activity, not a tab.
		menu.clickMenuItem(R.id.wefiSettingsMenuItem);
		assertEquals(SettingsActivity.class.getName(), nextStarted(home));
	}

	@Test
	public void aSpeedTestResultReachesTheSpeedTestTab()
	{
		HomeScreenActivity home = open(ALL);
		shadowOf(home).clickMenuItem(R.id.speedTest);
		ShadowLooper.idleMainLooper();
		// A cancelled result makes the speed test tab show a "Network unstable" alert.
		SpeedTestData cancelled = new SpeedTestData();
		cancelled.setIsCanceled(true);

		// as the UI's client hands on the engine's result
		m_events.onSpeedTestDone(cancelled);
		ShadowLooper.idleMainLooper();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals("Network unstable", shadowOf(shown).getTitle().toString());

		// the screen is hidden and gives back memory, then a result (and then a failed search) arrives
		shown.dismiss();
		ShadowLooper.idleMainLooper();
		// After trim memory hides the UI, a new result must still show a new alert rather than the
		// dismissed one.
		home.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		m_events.onSpeedTestDone(cancelled);
		ShadowLooper.idleMainLooper();
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A failed search after another trim has no assert; the test passes as long as handling it
		// throws nothing.
		home.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		m_events.onRequestError(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, WeANDSFResults.GENERAL_ERROR);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void locationAndHotspotsFoundReachTheMapTab()
	{
		HomeScreenActivity home = open(ALL);
		WeFiLocation here = new WeFiLocation();
		here.setLatitude(32);
		here.setLongitude(34);
		// Location and hotspots go in through the network fragment. After idling, the map tab's
		// view holds the you-are-here label first and the hotspot's SSID second.
		home.getNetworkFragment().onLocationDetected(here);
		WeANDSFSearchResponse spot = new WeANDSFSearchResponse();
		spot.setSSID("North");
		spot.setVenue(new WeANDSFVenue());
		home.getNetworkFragment().updateWifiMap(Arrays.asList(spot));
		ShadowLooper.idleMainLooper();
		ViewGroup map = (ViewGroup) home.getSupportFragmentManager().findFragmentByTag("mapTabTag").getView();
		assertEquals(home.getString(R.string.fw_mapYouAreHere), ((TextView) map.getChildAt(0)).getText().toString());
		assertEquals("North", ((TextView) map.getChildAt(1)).getText().toString());
	}

	@Test
	public void screenWithoutMetaDataOrBlacklistStartsAndPreparesItsMenu() throws Exception
	{
		// The activity's metadata is removed and the blacklist preference turned off before open.
		// The screen must still start on the map tab, with the map menu icon fully opaque (alpha
		// 255).
		PackageManager pm = m_app.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName(m_app, HomeScreenActivity.class), PackageManager.GET_META_DATA);
		info.metaData = null;
		shadowOf(pm).addOrUpdateActivity(info);
		m_app.getSharedPreferences("gui_prefs", 0).edit().putBoolean("enable_blacklist", false).commit();
		HomeScreenActivity home = open(ALL);
		assertEquals(home.getString(R.string.hotspotsMap), text(home, R.id.tvTabTitle));
		assertEquals(255, shadowOf(home).getOptionsMenu().findItem(R.id.map).getIcon().getAlpha());
	}

	private Dialog quitWith(HomeScreenActivity home, int choice)
	{
		// Opens the quit dialog from the menu, picks the given radio choice and confirms with OK.
		shadowOf(home).clickMenuItem(R.id.wefiQuitMenuItem);
		Dialog quit = ShadowDialog.getLatestDialog();
		quit.findViewById(choice).performClick();
		quit.findViewById(R.id.quitDialogOkButton).performClick();
		return quit;
	}

	@Test
	public void quitDialogKeepsRunningWithOrWithoutNoticeOrStopsTheEngine()
	{
		HomeScreenActivity home = open(ALL);
		// Keep running with notice stores 1 as the internet notification setting and finishes the
		// screen.
		quitWith(home, R.id.keepRunningAndNotifyRadio);
		assertEquals("1", m_gui.cmds().getSettingChanger().getCurInetNotif());
		assertTrue(home.isFinishing());

		// Later screens open without granting more permissions.
		home = open();
		quitWith(home, R.id.keepRunningRadio);
		// Keep running without notice stores 2 and stops no service, so the stopped-service queue
		// stays empty.
		assertEquals("2", m_gui.cmds().getSettingChanger().getCurInetNotif());
		assertNull(shadowOf(m_app).getNextStoppedService());

		home = open();
		// Not keeping running stops the SDK service and finishes the screen.
		quitWith(home, R.id.notKeepRunningRadio);
		assertEquals(SdkService.class.getName(), shadowOf(m_app).getNextStoppedService().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void stayConnectedAndConnectionButtonSendTheirCommands()
	{
		HomeScreenActivity home = open(ALL);
		// Stay connected sends its start event, relabels the button to allow reselection and saves
		// the choice in the wefi preferences.
		home.findViewById(R.id.btnStayConnected).performClick();
		assertEquals(Arrays.asList("notifyStayConnectedEvent", WeFiStayConnectedEvent.SCE_START), m_gui.last("notifyStayConnectedEvent"));
		assertEquals(home.getString(R.string.allowReselection), text(home, R.id.btnStayConnected));
		assertTrue(m_app.getSharedPreferences("wefi", 0).getBoolean("stay_connected", false));

		// A state in foreign connection mode switches the connection button to its auto label.
		// Pressing it sends setAutoMode(true) and then a disconnect.
		m_events.onWeFiAutoModeChanged(state(WeFiWiFiState.NO_INTERNET, WeANDSFInternetStatus.WF_NO_INTERNET, WeFiConnectionModeType.FOREIGN, "Cafe", false));
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.connectionButtonAuto), text(home, R.id.connectionButton));
		home.findViewById(R.id.connectionButton).performClick();
		assertEquals(Arrays.asList("setAutoMode", true), m_gui.last("setAutoMode"));
		assertEquals(Arrays.asList("disconnect"), m_gui.last("disconnect"));
	}

	@Test
	public void stayConnectedChosenBeforeIsKeptWhenTheScreenResumes()
	{
		// A choice saved before the screen opens is sent again as a start event when the screen
		// resumes, and the button reflects it.
		m_app.getSharedPreferences("wefi", 0).edit().putBoolean("stay_connected", true).commit();
		HomeScreenActivity home = open(ALL);
		assertEquals(Arrays.asList("notifyStayConnectedEvent", WeFiStayConnectedEvent.SCE_START), m_gui.last("notifyStayConnectedEvent"));
		assertEquals(home.getString(R.string.allowReselection), text(home, R.id.btnStayConnected));
		assertTrue(m_app.getSharedPreferences("wefi", 0).getBoolean("stay_connected", false));
	}

	@Test
	public void permissionChainExplainsEachMissingPermissionThenAsksOnlyOnce()
	{
		// With no permissions granted, setup first starts the foreground location explanation page
		// for a result.
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ShadowActivity.IntentForResult explain = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PermissionDialogActivity.class.getName(), explain.intent.getComponent().getClassName());
		assertEquals(R.string.foregroundLocationPermTitle, explain.intent.getIntExtra("dialog_text_id", 0));

		// Accepting that page makes the screen request coarse and fine location together.
		shadowOf(home).receiveResult(explain.intent, Activity.RESULT_OK, null);
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));

		// Denying both (-1 is PERMISSION_DENIED) moves the chain on to the phone permission
		// explanation.
		home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
		explain = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(R.string.phonePermTitle, explain.intent.getIntExtra("dialog_text_id", 0));

		// A new screen skips the location step it already asked about and starts with the phone
		// explanation.
		home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		explain = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(R.string.phonePermTitle, explain.intent.getIntExtra("dialog_text_id", 0));
	}
}
