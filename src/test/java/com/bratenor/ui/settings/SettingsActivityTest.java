/*
 * Drives the settings screen under Robolectric against the UI app from TestGuiApp. That app's
 * command proxy hands out a real engine setting changer and records every other command. Each test
 * builds the engine state in setUp, announces init with WeFiBaseActionBarActivity.notifyInit,
 * opens the screen with open(), taps rows by title with click() and plays the engine's
 * confirmation with confirm(). Order matters: notifyInit before open() makes the screen act at
 * once, while opening with initialized false keeps the click until init. Results are read from the
 * changer, the recorded commands, GuiPrefs, and the dialogs and activities Robolectric captured.
 */
package com.bratenor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.WeFiBaseActionBarActivity;
import com.bratenor.ui.common.GuiPrefs;
import com.bratenor.ui.common.IGuiPrefs;
import com.bratenor.ui.main.settings.DevelopmentActivity;
import com.bratenor.ui.main.settings.SettingsActivity;
import com.bratenor.ui.main.settings.SettingsListItem;
import com.wefiuilibs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The settings screen: toggles through the setting changer and the engine's confirmation, the
 * click kept before init, send logs, force send data and the About taps.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	private final Application m_app = RuntimeEnvironment.getApplication();
	/**
	 * Rebuilt in every setUp, so the recorded commands and the initialized flag start fresh in
	 * each test.
	 */
	private TestGuiApp m_gui;
	private IWefiSettingChanger m_engine;
	/**
	 * Passed unchanged to init and to every confirmation; its parcel also carries the text the
	 * About check looks for.
	 */
	private WeFiExtendedState m_state;
	private SettingsActivity m_settings;
	private ListView m_list;

	@Before
	public void setUp() throws Exception
	{
		// Written before TestGuiApp.start clears the GuiPrefs singleton, so the prefs read
		// afterwards show the force-send-data row.
		m_app.getSharedPreferences("gui_prefs", 0).edit().putBoolean("show_force_send_data", true).commit();
		m_gui = TestGuiApp.start(m_app);
		// The real changer behind the proxy; tests read back from it what a toggle asked for and
		// write into it what the engine would hold.
		m_engine = m_gui.cmds().getSettingChanger();
		// An internet-verified Wi-Fi state on an access point named Home, with the first value of
		// each remaining enum.
		m_state = TestGuiApp.state(WeFiWiFiState.INTERNET, WeANDSFInternetStatus.WF_INTERNET_VERIFIED, false,
				TestGuiApp.ap("Home", 0, null, WeFiProfileStatus.values()[0]), WeFiWiFiAvailabilities.values()[0], WeFiCellDataState.values()[0]);
	}

	private void open()
	{
		// setup() runs create, start and resume, so the content view and its list exist when the
		// next line looks them up.
		m_settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Takes the list as the first child of the content view, so this relies on the screen
		// placing its ListView there.
		m_list = (ListView) ((android.view.ViewGroup) m_settings.findViewById(android.R.id.content)).getChildAt(0);
		// Runs the tasks posted during resume so the adapter is filled before a test counts or
		// clicks rows.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Clicks the first row whose title equals the resource's text, then drains the main looper so
	 * dialogs and started screens exist. It returns the row so the test can watch its value change
	 * later, and fails with an AssertionError naming the title when no row matches.
	 */
	private SettingsListItem click(int titleRes)
	{
		String title = m_settings.getString(titleRes);
		for (int i = 0; i < m_list.getAdapter().getCount(); i++)
		{
			SettingsListItem item = (SettingsListItem) m_list.getAdapter().getItem(i);
			if (title.equals(item.title))
			{
				// The position doubles as the row id, and no view is passed.
				m_list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return item;
			}
		}
		throw new AssertionError("no item " + title);
	}

	/**
	 * Plays the engine's confirmation that a property changed, with the same state. The row's
	 * value is only checked after this call, not after the click, because the click on its own
	 * only sends the request.
	 */
	private void confirm(SettingsProperties property)
	{
		WeFiBaseActionBarActivity.notifySettingsChange(m_state, property, null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void togglesGoThroughSettingChangerAndEngineConfirmationUpdatesList()
	{
		// Init is announced before the screen opens, so clicks go straight to the changer instead
		// of being kept.
		WeFiBaseActionBarActivity.notifyInit(m_state);
		open();

		// Clicking the notifications row changes what the list holds, so the open-networks row can
		// be found by the next click.
		click(R.string.notificationsSettingsTitle);
		SettingsListItem openNets = click(R.string.open_networks_notification_title);
		// The click has only sent its request, which reaches the changer as 10.
		assertEquals(10, m_engine.getWfShowOpenNetworkNotif());
		// The test writes 11 itself before confirming, so the row ends up following the engine's
		// confirmation and not the click.
		m_engine.setWfShowOpenNetworkNotif(11);
		confirm(SettingsProperties.SHOW_OPEN_NETWORK_NOTIF);
		assertEquals(Boolean.TRUE, openNets.value);

		// Turning automatic connectivity off asks for MONITOR_MODE, and the row reads FALSE only
		// once that property is confirmed.
		SettingsListItem auto = click(R.string.automaticConnectivityTitle);
		assertEquals(ProvisionClientMode.MONITOR_MODE, m_engine.getLastClientModeRequestedByApi());
		confirm(SettingsProperties.LAST_CLIENT_MODE_REQUESTED_BY_API);
		assertEquals(Boolean.FALSE, auto.value);

		// This toggle asks the user first: the changer stays false until the dialog's positive
		// button is pressed.
		SettingsListItem approve = click(R.string.approveOpenNetworksTitle);
		assertFalse(m_engine.getWfApproveOpenNetworksEnabled());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(m_engine.getWfApproveOpenNetworksEnabled());
		confirm(SettingsProperties.CROSS_WfApproveOpenNetworksEnabled);
		assertEquals(Boolean.TRUE, approve.value);

		click(R.string.batteryLifeOptimizationTitle);
		SettingsListItem battery = click(R.string.optimizeBatteryTitle);
		// The test does not fix which way the battery request goes. It ties the confirmed row to
		// the request instead: TRUE exactly when ENABLE was asked, and the request is never
		// DONT_CARE.
		BatteryOptimizationStatus asked = m_engine.getLastBatteryOptRequestedByApi();
		confirm(SettingsProperties.LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API);
		assertEquals(asked == BatteryOptimizationStatus.ENABLE, battery.value);
		assertTrue(asked != BatteryOptimizationStatus.DONT_CARE);
	}

	@Test
	public void changesOfItemsThePrefsLeaveOutKeepTheListShown()
	{
		// These prefs are written before init and open, so the screen is built with those rows
		// left out. Four properties are then confirmed, and the unchanged count shows that a
		// change for a row that is not shown neither adds nor removes rows.
		m_app.getSharedPreferences("gui_prefs", 0).edit().putInt("show_managed_connections", IGuiPrefs.ShowManagedConnection.SHOW_NEVER.ordinal())
				.putBoolean("show_suspend_battery_optimization", false).putBoolean("show_diagnostic_settings", false).commit();
		WeFiBaseActionBarActivity.notifyInit(m_state);
		open();
		int shown = m_list.getAdapter().getCount();
		confirm(SettingsProperties.LAST_CLIENT_MODE_REQUESTED_BY_API);
		confirm(SettingsProperties.CROSS_WfSwitchWiFiSuspendMinutes);
		confirm(SettingsProperties.DIAGNOSTIC_MODE_ENABLE);
		confirm(SettingsProperties.DIAGNOSTIC_DURATION_IN_MINUTES);
		assertEquals(shown, m_list.getAdapter().getCount());
	}

	@Test
	public void feedbackWithoutStoragePermissionAsksOnceAndSendsTheLogsOnGrant()
	{
		// PermissionType gets the context for its permission check, and storage is reported
		// mounted, so the storage permission is the only thing missing.
		PermissionType.setContext(m_app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WeFiBaseActionBarActivity.notifyInit(m_state);
		open();
		click(R.string.feedbackMenuStr);
		// Without the permission the click asks for it and does not send the logs.
		assertNull(m_gui.last("sendLogMail"));
		ShadowActivity.PermissionsRequest asked = shadowOf(m_settings).getLastRequestedPermission();
		// The grant is made on the application before the result is delivered with the request's
		// own code and permissions.
		shadowOf(m_app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		m_settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowLooper.idleMainLooper();
		assertNotNull(m_gui.last("sendLogMail"));
	}

	@Test
	public void clickBeforeInitIsKeptAndReplayedWithEngineChangerOnInit()
	{
		// The screen opens while the engine link counts as down.
		m_gui.initialized = false;
		open();
		click(R.string.automaticConnectivityTitle);
		click(R.string.approveOpenNetworksTitle);
		// Neither click reached the engine: the client mode is still DONT_CARE.
		ProvisionClientMode before = m_engine.getLastClientModeRequestedByApi();
		assertEquals(ProvisionClientMode.DONT_CARE, before);
		// No confirmation dialog may be showing yet; any earlier dialog counts only if it is a
		// showing AlertDialog.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() || !(ShadowDialog.getLatestDialog() instanceof AlertDialog));

		// The flag must be true before notifyInit, so that the replay finds the link up.
		m_gui.initialized = true;
		WeFiBaseActionBarActivity.notifyInit(m_state);
		ShadowLooper.idleMainLooper();
		// Only the last click (approve open networks) is replayed: it asks for confirmation.
		assertEquals(ProvisionClientMode.DONT_CARE, m_engine.getLastClientModeRequestedByApi());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(m_engine.getWfApproveOpenNetworksEnabled());
	}

	@Test
	public void sendLogsForceSendDataAndFiveAboutTapsUnlockDevelopment()
	{
		// The permission is granted before the click here, so feedback sends the logs at once.
		shadowOf(m_app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PermissionType.setContext(m_app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WeFiBaseActionBarActivity.notifyInit(m_state);
		open();

		click(R.string.feedbackMenuStr);
		assertNotNull(m_gui.last("sendLogMail"));

		// Force send data sends three commands in this order. The last three records are compared,
		// so commands recorded earlier do not matter.
		click(R.string.forceSendDataMenuStr);
		int n = m_gui.sent.size();
		assertEquals(Arrays.asList("ForceServerTalk", "launchUxtFileCreation", "uploadAllUxtFiles"),
				Arrays.asList(m_gui.sent.get(n - 3).get(0), m_gui.sent.get(n - 2).get(0), m_gui.sent.get(n - 1).get(0)));

		// Four About taps leave debug mode off, and the fifth turns it on.
		for (int i = 0; i < 4; i++)
		{
			click(R.string.settingsAboutTitle);
		}
		assertFalse(GuiPrefs.getInstance().getDebugMode());
		click(R.string.settingsAboutTitle);
		assertTrue(GuiPrefs.getInstance().getDebugMode());
		// An empty string when no dialog is up makes the assertion below fail with the message as
		// its text instead of throwing.
		String about = ShadowDialog.getLatestDialog() == null ? "" : shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// The About message must hold the app version, the engine version and the text the state's
		// parcel carried.
		assertTrue(about, about.contains(String.valueOf(WeFiVersionManager.getAppVersionName())) && about.contains(WeFiVersionManager.weFiVer()) && about.contains("dev-7"));

		// The development row is clicked after debug mode is on, and the screen starts
		// DevelopmentActivity.
		click(R.string.settingsDevelopmentTitle);
		assertEquals(DevelopmentActivity.class.getName(), shadowOf(m_settings).getNextStartedActivity().getComponent().getClassName());
	}
}
