/*
 * Drives the main home screen. It holds a connection-status fragment and a tabbed fragment, pushes
 * most engine state callbacks into both through updateHomeScreen, and switches tabs from the
 * action-bar icons and the back key. Fragment references live in m_fragments; setFragments looks
 * them up again from the layout whenever the array is null, and onTrimMemory drops them. At
 * creation a permission chain runs: requestNextPermission checks foreground location, background
 * location, phone state, storage, battery-optimisation exemption and GPS in that order, and stops
 * at the first one missing to show an explanation. onActivityResult and onRequestPermissionsResult
 * call requestNextPermission again with the step just finished, so the chain resumes where it
 * stopped, and at its end a granted location permission restarts the app.
 */
package com.bratenor.ui.main.homescreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.domain.permissions.GetPermissionWasRequestedUseCase;
import com.bratenor.domain.permissions.RequestPermissionUseCase;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.intnt.WeFiIntentsMgr;
import com.bratenor.infra.permissions.WeFiPermissionMgr;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiActivityType;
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
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.dialog.BlacklistDialogActivity;
import com.bratenor.ui.base.dialog.PermissionDialogActivity;
import com.bratenor.ui.common.GuiPrefs;
import com.bratenor.ui.findwifi.WeFiFindWiFiBaseFragment;
import com.bratenor.ui.findwifi.WeFiFindWifiUtils;
import com.bratenor.ui.main.WeFiApp;
import com.bratenor.ui.main.WeFiTutorialActivity;
import com.bratenor.ui.main.findwifi.WeFiNetworksInfoActivity;
import com.bratenor.ui.main.settings.SettingsActivity;
import com.bratenor.ui.main.settings.TempSettingPrefs;
import com.bratenor.util.infra.WeFiThreadPool;
import com.bratenor.util.infra.WeFiTimerTask;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

import java.util.List;

public class HomeScreenActivity extends WeFiNetworksInfoActivity
{
	protected final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	/**
	 * Bundle key under which onSaveInstanceState records whether the quit dialog was showing;
	 * onCreate reads it back to reopen the dialog after recreation.
	 */
	private final static String QUIT_DIALOG_OPEN_KEY = "quitDialogOpen";

	/**
	 * Slots of m_fragments: slot 0 holds the connection-status fragment and slot 1 the tabs
	 * fragment, which is cast to HomeScreenTabsFragment and WeFiFindWiFiBaseFragment.
	 * FRAGMENTS_NUM sizes the array.
	 */
	private final static short CONNECTION_STATUS_FRAGMENT_INDEX = 0;
	private final static short TABS_FRAGMENT_INDEX = 1;
	private final static short FRAGMENTS_NUM = 2;
	/**
	 * Title shown above the tabs. setActionBar hides the action bar's own title, so every tab
	 * switch writes its name here.
	 */
	private TextView tvTabTitle;

	/**
	 * Use cases behind the runtime permission flow. One issues the system request; the other
	 * reports whether a permission was already requested, so showPermissionDialog can skip its
	 * explanation.
	 */
	private RequestPermissionUseCase requestPermissionUseCase = new RequestPermissionUseCase();
	private final GetPermissionWasRequestedUseCase getPermissionWasRequestedUseCase = new GetPermissionWasRequestedUseCase();

	/**
	 * Last dialog built by openQuitWefiDialog. It is null until the dialog is first opened, and
	 * onSaveInstanceState checks it.
	 */
	private Dialog m_quitDialog;
	private HomeScreenFragment[] m_fragments;
	/**
	 * Menu stored at create and prepare time so setActionBarIcons can change icon alpha later;
	 * icon updates are skipped while it is null.
	 */
	private Menu m_menu;
	/**
	 * Value of this activity's must_get_location_permission meta-data; it is false when the entry
	 * is absent or cannot be read.
	 */
	private boolean mIsLocationPermissionNeeded;

	/**
	 * Settings source chosen in init, either the engine's setting changer or TempSettingPrefs. The
	 * storage-denied branch of onRequestPermissionsResult turns diagnostic mode off through it.
	 */
	private IWefiSettingChanger m_wefiSettingChanger;

	/**
	 * Permission groups passed to the request use case and to synthesized results.
	 * showPermissionDialog checks one fixed entry of each to decide whether it was asked before,
	 * here index 1, MANAGE_EXTERNAL_STORAGE.
	 */
	private final String[] WRITE_EXTERNAL_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.MANAGE_EXTERNAL_STORAGE
	};

	private final String[] READ_PHONE_STATE = {
		Manifest.permission.READ_PHONE_STATE
	};

	private final String[] ACCESS_BACKGROUND_LOCATION = {
			Manifest.permission.ACCESS_BACKGROUND_LOCATION
	};

	/**
	 * Index 1, ACCESS_FINE_LOCATION, is the entry showPermissionDialog checks for this group.
	 */
	private final String[] ACCESS_FOREGROUND_LOCATION = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/**
	 * Set when a location permission is granted. checkAndTriggerRebirth clears it and restarts the
	 * app once the permission chain finishes.
	 */
	private boolean rebirthRequired = false;

	// Refreshes the home screen on the UI thread whenever a scan is received
	private WeFiEventsLstnr eventsListener = new WeFiEventsLstnr()
	{
		@Override public void onScanReceived(WeFiExtendedState newState)
		{
			HomeScreenActivity.this.runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					HomeScreenActivity.this.updateHomeScreen(newState);
				}
			});
		}

		@Override public void CommCache_OnDownloadComplete(String error, String jobIdStr, String callback) {}

		@Override public WeFiEventsLstnrType getType()
		{
			return null;
		}

		@Override public void init(WeFiExtendedState state) {}

		@Override public void initFailed(WeFiEventsInitFailedReason reason, String message) {}

		@Override public void onAirplaneModeChanged(WeFiExtendedState state) {}

		@Override public void onAppChangeAction(WeFiAppChange change, String packageName, String method) {}

		@Override public void onAppTrafficMeasurement(WeFiExtendedState state) {}

		@Override public void onBatteryStateChanged(WeFiExtendedState state) {}

		@Override public void onBehaviourRequestSent(String requestId, boolean denied) {}

		@Override public void onCellDataActivityChanged(WeFiExtendedState state) {}

		@Override public void onCellDataStateChanged(WeFiExtendedState state) {}

		@Override public void onCellIdChangedEvent(WeFiExtendedState state) {}

		@Override public void onCellLacChangedEvent(WeFiExtendedState state) {}

		@Override public void onCellPhoneTypeChanged(WeFiExtendedState state) {}

		@Override public void onCellServiceStateChanged(WeFiExtendedState state) {}

		@Override public void onCellSidChangedEvent(WeFiExtendedState state) {}

		@Override public void onCellSignalStrengthChanged(WeFiExtendedState state) {}

		@Override public void onCellTypeChanged(WeFiExtendedState state) {}

		@Override public void onCommCacheAllDownloadComplete(WeANDSFCacheDownloadResult result) {}

		@Override public void onCommCacheDownloadStart() {}

		@Override public void onConnectionModeChanged(WeFiExtendedState state) {}

		@Override public void onDataAvailableChanged(WeFiExtendedState state) {}

		@Override public void onDegradedService(WeFiExtendedState state) {}

		@Override public void onFirstRunAfterCrash(WeFiExtendedState state) {}

		@Override public void onForeignConnectionAttemptDetected(WeFiExtendedState state, String ssid, String bssid) {}

		@Override public void onGetFileList(List<String> list) {}

		@Override public void onGetProfilesList(List<WeFiDetailedWiFiConf> list) {}

		@Override public void onGetSessions(String sessions) {}

		@Override public void onGetWeFiTechState(String techState) {}

		@Override public void onInternetResult(WeFiExtendedState state) {}

		@Override public void onMeasurement(WeFiExtendedState state, WeFiDataConnectionType type) {}

		@Override public void onNewConnectionSelected(WeFiExtendedState state, WefiReconnectReason reason) {}

		@Override public void onNewLocationFoundEvent(WeFiExtendedState state) {}

		@Override public void onOpaNotificationChanged(WeFiExtendedState state) {}

		@Override public void onPreferencesListUpdate(List<WeFiSpotPreference> list) {}

		@Override public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles) {}

		@Override public void onQuit(WeFiExtendedState state) {}

		@Override public void onRealmListUpdate(List<WeFiOpnRealmInfo> list) {}

		@Override public void onRequestError(WeFiRequests requests, WeANDSFResults results) {}

		@Override public void onScreenStateChanged(WeFiExtendedState state) {}

		@Override public void onSearchResponse(List<WeANDSFSearchResponse> list, boolean lastEvent) {}

		@Override public void onServerConnectResult(WeFiExtendedState state, boolean alreadyStarted) {}

		@Override public void onServerStateChanged(WeFiExtendedState state) {}

		@Override public void onSettingsChange(WeFiExtendedState state, SettingsProperties properties, WeFiSettingsData data) {}

		@Override public void onSoftwareUpdateReady(String version, WeFiUpdateImportance importance, long size, String notes, String updates,
				int reserved) {}

		@Override public void onSpeedTestFinished(SpeedTestData data) {}

		@Override public void onStatisticEventSent(WeFiStatEventsITF event, WeFiExtendedState state) {}

		@Override public void onUGMUpdateFinished(WeFiExtendedState state) {}

		@Override public void onUxtFileUploaded(String fileName) {}

		@Override public void onWiFiStateChanged(WeFiExtendedState state) {}

		@Override public void onWiMaxStateChanged(WeFiExtendedState state) {}
	};

	@SuppressLint("MissingPermission")
	@Override	protected void onCreate(Bundle savedInstanceState)
	{
		// Any failure during setup is reported instead of thrown, so onCreate returns normally
		// even with a partly built screen.
		try
		{
			super.onCreate(savedInstanceState);
			// The flag is loaded before the layout, whose tabs fragment reads it for its start tab,
			// and before the title below.
			setIsLocationPermissionNeeded();
			setContentView(R.layout.home_screen_layout);

			tvTabTitle =  findViewById(R.id.tvTabTitle);
			// Picks the hotspots-map title when getIsLocationPermissionNeeded returns true and the
			// nearby-list title otherwise. For example, meta-data set to false gives true and so
			// the map title.
			if (getIsLocationPermissionNeeded()) {
				tvTabTitle.setText(getResources().getString(R.string.hotspotsMap));
			} else {
				tvTabTitle.setText(getResources().getString(R.string.nearbyList));
			}

			setFragments();

			setActionBar();

			// Reopens the quit dialog if it was showing when the previous instance saved its
			// state.
			if (savedInstanceState != null && savedInstanceState.getBoolean(QUIT_DIALOG_OPEN_KEY))
			{
				openQuitWefiDialog();
			}

			// Starts the permission chain at its first step; requestNextPermission decides what
			// happens next.
			checkPermissions();
		}
		catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}

		final List<ApplicationInfo> packages;
		PackageManager pm;
		pm = getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	}

	/**
	 * Resets the flag to false first, so a missing component or a missing meta-data bundle both
	 * leave it false.
	 */
	private void setIsLocationPermissionNeeded() {
		mIsLocationPermissionNeeded = false;
		try {
			ActivityInfo ai = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			mIsLocationPermissionNeeded = aBundle != null && aBundle.getBoolean("must_get_location_permission", false);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the meta-data does not require location, or when it does and location is
	 * already permitted. It is false only when location is required but not granted, for example
	 * flag true and no permission gives !true || (true && false), which is false.
	 */
	public boolean getIsLocationPermissionNeeded() {
		return  !(mIsLocationPermissionNeeded) || (mIsLocationPermissionNeeded && WeFiPermissionMgr.isLocationPermitted());
	}

	@Override public void onResume()
	{
		try
		{
			super.onResume();

			// Each resume asks the app to run a fresh internet test.
			GuiSingleWefiApp.getInstance().doInternetTest();

			// onTrimMemory may have dropped the fragment references while the activity was in the
			// background, so they are looked up again here.
			if (m_fragments == null)
			{
				setFragments();
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		try
		{
			super.onSaveInstanceState(outState);

			// Stores true only when the dialog exists and is visible, so a dismissed dialog is not
			// reopened after recreation.
			boolean quitDialogExists = (m_quitDialog != null && m_quitDialog.isShowing());
			outState.putBoolean(QUIT_DIALOG_OPEN_KEY, quitDialogExists);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			LOG.d("In onCreateOptionsMenu");
			// Builds the menu and keeps a reference for setActionBarIcons.
			initialOptionsMenuCreation(menu);
			m_menu = menu;
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void initialOptionsMenuCreation(Menu menu)
	{
		try
		{
			LOG.d("In initialOptionsMenuCreation");

			// Cleared first so a repeated call does not duplicate the inflated items.
			menu.clear();
			getMenuInflater().inflate(R.menu.wefi_main_menu, menu);

			// The networks and feedback entries are removed here, so the feedback lookup in
			// onPrepareOptionsMenu finds null and its branch is skipped.
			menu.removeItem(R.id.wefiNetworksMenuItem);
			menu.removeItem(R.id.wefiFeedbackMenuItem);

			// The four tab icons start dimmed at alpha 100 out of 255; setActionBarIcons raises
			// the selected icon to 255.
			menu.findItem(R.id.map).getIcon().setAlpha(100);
			menu.findItem(R.id.hotspotsList).getIcon().setAlpha(100);
			menu.findItem(R.id.scanList).getIcon().setAlpha(100);
			menu.findItem(R.id.speedTest).getIcon().setAlpha(100);

			// The blacklist entry exists only when the blacklist preference is enabled, which is
			// why onPrepareOptionsMenu null-checks it.
			if (!GuiPrefs.getInstance().getEnableBlacklist())
			{
				menu.removeItem(R.id.wefiBlacklistMenuItem);
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * Wraps the framework call so a failure while invalidating is reported instead of thrown;
	 * onPrepareOptionsMenu calls it on every prepare.
	 */
	@Override	public void invalidateOptionsMenu()
	{
		try
		{
			super.invalidateOptionsMenu();
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override	public boolean onPrepareOptionsMenu(Menu menu)
	{
		try
		{
			LOG.d("In onPrepareOptionsMenu");
			invalidateOptionsMenu();
			// Find WiFi is always hidden, and so is the blacklist entry whenever it is present.
			menu.findItem(R.id.wefiFindWiFiMenuItem).setVisible(false);
			// The blacklist item is removed during menu creation when the blacklist is disabled.
			MenuItem blacklistMenuItem = menu.findItem(R.id.wefiBlacklistMenuItem);
			if (blacklistMenuItem != null)
			{
				blacklistMenuItem.setVisible(false);
			}

			// Feedback and quit visibility come from the engine's current settings, not from
			// m_wefiSettingChanger.
			IWefiSettingChanger wefiSettingChanger = GuiSingleWefiApp.getInstance().cmds().getSettingChanger();

			MenuItem feedbackMenuItem = menu.findItem(R.id.wefiFeedbackMenuItem);
			if (feedbackMenuItem != null)
			{
				// The feedback item is hidden when GUI prefs disable it; otherwise it is titled
				// for sending logs in diagnostic mode or for plain feedback.
				if (!GuiPrefs.getInstance().getEnableFeedbackMenu())
				{
					feedbackMenuItem.setVisible(false);
				}
				else if (wefiSettingChanger.getDiagnosticMode())
				{
					feedbackMenuItem.setTitle(R.string.sendLogsMenuStr);
				}
				else
				{
					feedbackMenuItem.setTitle(R.string.feedbackMenuStr);
				}
			}

			boolean enableQuit = wefiSettingChanger.getEnableQuitMenu();
			menu.findItem(R.id.wefiQuitMenuItem).setVisible(enableQuit);

			// Defaults to tab 0, so the map icon is highlighted while the tabs fragment is not yet
			// resolved.
			int currTab = 0;

			synchronized (this)
			{
				if (m_fragments != null && m_fragments.length > 0 && m_fragments[TABS_FRAGMENT_INDEX] != null)
					currTab = ((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).getCurrentTab();
			}
			// Maps the tab index to an icon: 0 map, 1 hotspots list, 2 scan list, 3 speed test.
			// Any other index leaves the icons as they are.
			if (currTab == 0)
			{
				setActionBarIcons(R.id.map);
			}
			else if (currTab == 1)
			{
				setActionBarIcons(R.id.hotspotsList);
			}
			else if (currTab == 2)
			{
				setActionBarIcons(R.id.scanList);
			}
			else if (currTab == 3)
			{
				setActionBarIcons(R.id.speedTest);
			}

			m_menu = menu;
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override	public boolean onOptionsItemSelected(MenuItem item)
	{
		// ret stays true for every item handled below and becomes false only for ids this method
		// does not know.
		boolean ret = true;

		try
		{
			// Items are acted on only when the base class returns true for them; otherwise false
			// is returned at once and no tab changes.
			if (!super.onOptionsItemSelected(item))
			{
				return false;
			}

			int id = item.getItemId();

			FlowLogger.i(DynamicClassName, " onOptionsItemSelected ", id);

			if (id == R.id.wefiSettingsMenuItem)
			{
				Intent i = new Intent(this, SettingsActivity.class);

				startActivity(i);
			}
			else if (id == R.id.wefiNetworksMenuItem)
			{
				WeFiIntentsMgr.showSpotsList(this);
			}
			else if (id == R.id.wefiFindWiFiMenuItem)
			{
				// Tab actions lock on the activity, the monitor setFragments also holds, so the
				// array cannot be swapped by setFragments between the null check and the cast.
				synchronized (this)
				{
					if (m_fragments != null)
					{
						((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).openAvailableNetworksActivity();
					}
				}
			}
			else if (id == R.id.wefiBlacklistMenuItem)
			{
				Intent i = new Intent(this, BlacklistDialogActivity.class);

				startActivity(i);
			}
			else if (id == R.id.wefiFeedbackMenuItem)
			{
				GuiSingleWefiApp.getInstance().cmds().sendLogMail();
			}
			else if (id == R.id.wefiTutorialMenuItem)
			{
				// The tutorial is started from the application context, which needs
				// FLAG_ACTIVITY_NEW_TASK. The showToast extra is set to false.
				Intent intentTutorial = new Intent(this, WeFiTutorialActivity.class);

				intentTutorial.putExtra("showToast", false);
				intentTutorial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getApplicationContext().startActivity(intentTutorial);
			}
			else if (id == R.id.wefiQuitMenuItem)
			{
				FlowLogger.i("Quit pressed");
				openQuitWefiDialog();
			}
			else if (id == R.id.map)
			{
				synchronized (this)
				{
					if (m_fragments != null)
					{
						// Each tab item sets the title, logs an analytics event with value 1 and
						// switches the tabs fragment to its index, here 0.
						tvTabTitle.setText(getResources().getString(R.string.hotspotsMap));
						AnalyticsManager.getInstance().trackEvent("WeFi_Map", 1L, "");
						((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).setCurrentTab(0);
					}
				}
			}
			else if (id == R.id.hotspotsList)
			{
				synchronized (this)
				{
					if (m_fragments != null)
					{
						tvTabTitle.setText(getResources().getString(R.string.hotspotsList));
						AnalyticsManager.getInstance().trackEvent("WeFi_SpotsList", 1L, "");
						((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).setCurrentTab(1);
					}
				}
			}
			else if (id == R.id.scanList)
			{
				synchronized (this)
				{
					if (m_fragments != null)
					{
						tvTabTitle.setText(getResources().getString(R.string.nearbyList));
						AnalyticsManager.getInstance().trackEvent("WeFi_ScanList", 1L, "");
						((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).setCurrentTab(2);
					}
				}
			}
			else if (id == R.id.speedTest)
			{
				// Speed test needs permissions first. Without both location permissions the chain
				// restarts from the top. Without phone state, havePhoneStatePermission shows its
				// explanation, or replays a denial if it was asked before. In both cases false is
				// returned and the tab stays.
				if (!(PermissionType.ACCESS_FINE_LOCATION.enabled() && PermissionType.ACCESS_COARSE_LOCATION.enabled())) {
					checkPermissions();
					return false;
				}
				else if(!PermissionType.READ_PHONE_STATE.enabled())
				{
					havePhoneStatePermission();
					return false;
				}
				synchronized (this)
				{
					if (m_fragments != null)
					{
						tvTabTitle.setText(getResources().getString(R.string.speedTestTitle));
						AnalyticsManager.getInstance().trackEvent("WeFi_Speed_test", 1L, "");
						((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).setCurrentTab(3);
					}
				}
			}
			else
			{
				ret = false;
			}

			// Highlights the chosen tab icon; ids that are not one of the four tabs leave the
			// icons unchanged.
			setActionBarIcons(id);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		return ret;
	}

	/**
	 * Makes the icon for id fully opaque (255) and dims the other three to 100. It does nothing
	 * before the menu exists or for any other id.
	 */
	private void setActionBarIcons(int id)
	{
		if (m_menu != null)
		{
			if (id == R.id.map)
			{
				m_menu.findItem(R.id.map).getIcon().setAlpha(255);
				m_menu.findItem(R.id.hotspotsList).getIcon().setAlpha(100);
				m_menu.findItem(R.id.scanList).getIcon().setAlpha(100);
				m_menu.findItem(R.id.speedTest).getIcon().setAlpha(100);
			}
			else if (id == R.id.hotspotsList)
			{
				m_menu.findItem(R.id.map).getIcon().setAlpha(100);
				m_menu.findItem(R.id.hotspotsList).getIcon().setAlpha(255);
				m_menu.findItem(R.id.scanList).getIcon().setAlpha(100);
				m_menu.findItem(R.id.speedTest).getIcon().setAlpha(100);
			}
			else if (id == R.id.scanList)
			{
				m_menu.findItem(R.id.map).getIcon().setAlpha(100);
				m_menu.findItem(R.id.hotspotsList).getIcon().setAlpha(100);
				m_menu.findItem(R.id.scanList).getIcon().setAlpha(255);
				m_menu.findItem(R.id.speedTest).getIcon().setAlpha(100);
			}
			else if (id == R.id.speedTest)
			{
				m_menu.findItem(R.id.map).getIcon().setAlpha(100);
				m_menu.findItem(R.id.hotspotsList).getIcon().setAlpha(100);
				m_menu.findItem(R.id.scanList).getIcon().setAlpha(100);
				m_menu.findItem(R.id.speedTest).getIcon().setAlpha(255);
			}
		}
	}

	/**
	 * Handles the initial-state callback. It picks the settings source, binds the fragments, gives
	 * each fragment initFragment with the state, and then refreshes them through updateHomeScreen.
	 */
	@Override	public void init(WeFiExtendedState state)
	{
		try
		{
			super.init(state);
			onCreateLogic();
			// Before the engine is initialized, settings come from TempSettingPrefs; afterwards
			// default notification settings are applied and the engine's changer is used.
			if (GuiSingleWefiApp.getInstance().isInitialized())
			{
				GuiSingleWefiApp.getInstance().cmds().setDefaultNotifSettings();
				m_wefiSettingChanger = GuiSingleWefiApp.getInstance().cmds().getSettingChanger();
			}
			else
			{
				m_wefiSettingChanger = TempSettingPrefs.getInstance();
			}

			if (m_fragments == null)
			{
				setFragments();
			}

			// Every fragment gets initFragment before the updateFragment call made by
			// updateHomeScreen below.
			for (HomeScreenFragment fragment : m_fragments)
			{
				fragment.initFragment(state);
			}

			updateHomeScreen(state);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

    /**
     * The wifi, scan, server and settings callbacks below each let the base class act first and
     * then push the new state to both fragments.
     */
    @Override public void wifiStateChanged(WeFiExtendedState state)
	{
		try
		{
			super.wifiStateChanged(state);
			updateHomeScreen(state);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
    }

	@Override	public void scanUpdated(WeFiExtendedState state)
	{
		try
		{
			super.scanUpdated(state);
			updateHomeScreen(state);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override	public void serverStateChanged(WeFiExtendedState state)
	{
		try
		{
			super.serverStateChanged(state);
			updateHomeScreen(state);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override	public void onSettingsChange(WeFiExtendedState state,SettingsProperties setting,WeFiSettingsData data)
	{
		try
		{
			super.onSettingsChange(state, setting, data);
			updateHomeScreen(state);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * Besides the general refresh, the connection-status fragment re-reads its stay-connected
	 * status. Any exception from that call is discarded without a report.
	 */
	@Override	public void connectionModeChanged(WeFiExtendedState state)
	{
		try
		{
			super.connectionModeChanged(state);
			updateHomeScreen(state);
			if (m_fragments == null)
			{
				setFragments();
			}

			try
			{
				((HomeScreenConnectionStatusFragment) m_fragments[CONNECTION_STATUS_FRAGMENT_INDEX]).refreshStayConnectedStatus();
			}
			catch (Exception e){}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * Forwards to the connection-status fragment before the general refresh. Only a
	 * ClassCastException is caught and reported here; other exceptions reach the caller.
	 */
	@Override	public void onUGMUpdateFinished(WeFiExtendedState state)
	{
		try
		{
			super.onUGMUpdateFinished(state);

			if (m_fragments == null)
			{
				setFragments();
			}

			((HomeScreenConnectionStatusFragment) m_fragments[CONNECTION_STATUS_FRAGMENT_INDEX]).onUGMUpdateFinished(state);

			updateHomeScreen(state);
		}
		catch (ClassCastException e){
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * Search results go only to the tabs fragment; the connection-status fragment is not
	 * refreshed.
	 */
	@Override	public void onSearchResponse(List<WeANDSFSearchResponse> list)
	{
		try
		{
			super.onSearchResponse(list);
			if (m_fragments == null)
			{
				setFragments();
			}
			((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).onSearchResponse(list);
		}
		catch (ClassCastException e){
			ErrorReportsMngr.errorReport(e);
		}

	}

	/**
	 * Unlike the callbacks around it, this one has no try/catch, so an exception from the fragment
	 * reaches the caller.
	 */
	@Override	public void onSpeedTestUpdate(SpeedTestData speedTestData)
	{
		if (m_fragments == null)
		{
			setFragments();
		}
		((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).OnResults(speedTestData);
	}

	@Override	public void onRequestError(WeFiRequests req,WeANDSFResults error)
	{
		try
		{
			super.onRequestError(req, error);
			if (m_fragments == null)
			{
				setFragments();
			}

			// Only a failed vicinity search is handled here: the tabs fragment's search handler
			// receives null in place of a result list. Other request types are left to the base
			// class.
			switch (req)
			{
				case SEARCH_NETWORKS_IN_VICINITY:
					((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).onSearchResponse(null);
					break;
			}
		}
		catch (ClassCastException e){
			ErrorReportsMngr.errorReport(e);
		}
	}

    @Override public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.HOME_SCREEN_ACTIVITY;
	}

	/**
	 * Gives code in the same package the current state kept by the base class.
	 */
	WeFiExtendedState getState()
	{
		return getCurrentState();
	}

	/**
	 * Looks up both fragments from the layout by view id into a new array while holding the
	 * activity lock. Callers invoke it lazily whenever m_fragments is null.
	 */
	private void setFragments()
	{
		synchronized (this)
		{
			m_fragments = new HomeScreenFragment[FRAGMENTS_NUM];
			m_fragments[CONNECTION_STATUS_FRAGMENT_INDEX] = (HomeScreenFragment) getSupportFragmentManager().findFragmentById(R.id.connectionStatusFragment);
			m_fragments[TABS_FRAGMENT_INDEX] = (HomeScreenFragment) getSupportFragmentManager().findFragmentById(R.id.findWifiFragment);
		}
	}

	/**
	 * Hides the built-in title because tvTabTitle shows the tab name, and shows the logo with an
	 * up affordance.
	 */
	private void setActionBar()
	{
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setLogo(R.drawable.actionbar_logo);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void openQuitWefiDialog()
	{
		// A new dialog is built on every call and replaces the stored one; Cancel only dismisses
		// it.
		m_quitDialog = new Dialog(this,R.style.WeFiCustomDialogThemeNoTitleTransparent);
		m_quitDialog.setContentView(R.layout.quit_dialog_layout);

		m_quitDialog.findViewById(R.id.quitDialogCancelButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				LOG.d("WeFiActivity.openQuitWefiDialog - cancel quit");
				m_quitDialog.dismiss();
			}
		});

		m_quitDialog.findViewById(R.id.quitDialogOkButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// OK reads the checked radio button. Keep running with notification stores "1",
				// keep running stores "2", and not keep running calls quitApp and kills the
				// process 5000 ms later. With nothing checked the id is -1, no branch matches, and
				// the activities still close.
				RadioGroup rg = m_quitDialog.findViewById(R.id.quitRadioGroup);
				int selection = rg.getCheckedRadioButtonId();

				LOG.d("WeFiActivity.openQuitWefiDialog - quit option = ", String.valueOf(selection));
				if (selection == R.id.keepRunningAndNotifyRadio)
				{
					GuiSingleWefiApp.getInstance().cmds().getSettingChanger().setCurInetNotif("1");
				}
				else if (selection == R.id.keepRunningRadio)
				{
					GuiSingleWefiApp.getInstance().cmds().getSettingChanger().setCurInetNotif("2");
				}
				else if (selection == R.id.notKeepRunningRadio)
				{
					quitApp();
					WeFiThreadPool.scheduleOneTimeTask(new WeFiTimerTask("QuitWeFiStopService")
					{
						@Override	public void onTimerRun()
						{
							Process.killProcess(Process.myPid());
						}
					},5000L);
				}

				// These two steps run for every OK press, whatever option was chosen.
				AnalyticsManager.getInstance().trackEventQuitApp();

				finishAllWeFiActivities();
			}
		});

		m_quitDialog.show();
	}

	/**
	 * Shared refresh used by most callbacks. It binds the fragments if needed and passes the state
	 * to updateFragment of each. A failure is reported and ends the loop, so fragments after the
	 * failing one are not updated.
	 */
	private void updateHomeScreen(WeFiExtendedState state)
	{
		try
		{
			if (m_fragments == null)
			{
				setFragments();
			}

			for (HomeScreenFragment fragment : m_fragments)
			{
				fragment.updateFragment(state);
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * The tabs fragment doubles as the find-wifi fragment the base class works with.
	 */
	@Override
	 public WeFiFindWiFiBaseFragment getNetworkFragment()
	{
		if (m_fragments == null)
		{
			setFragments();
		}
		return (WeFiFindWiFiBaseFragment) m_fragments[TABS_FRAGMENT_INDEX];
	}

	@Override
	protected int getNoInternetMessageViewId()
	{
		return R.id.noInternetMessage;
	}

	/**
	 * Ends the permission chain. When a location permission was granted and WeFiFindWifiUtils does
	 * not report no internet, it stops the engine service, relaunches WeFiApp in a fresh cleared
	 * task and exits the process. With no internet the flag stays set, so a later pass through the
	 * chain can restart.
	 */
	private void checkAndTriggerRebirth()
	{
		if (rebirthRequired && !WeFiFindWifiUtils.isNoInternet())
		{
			rebirthRequired = false;
			SingleWeFiApp.stopEngineService(this);

			Intent i = new Intent(this, WeFiApp.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);

			System.exit(0);
		}
	}

	/**
	 * Back returns to the map tab from any other tab; only on the map tab does the default back
	 * handling run. When m_fragments is null the press does nothing.
	 */
	@Override	public void onBackPressed()
	{
		try
		{
			if (m_fragments != null && m_fragments.length > 0)
			{
				if(((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).getCurrentTab() != 0)
				{
					setActionBarIcons(R.id.map);
					tvTabTitle.setText(getResources().getString(R.string.hotspotsMap));
					((HomeScreenTabsFragment) m_fragments[TABS_FRAGMENT_INDEX]).setCurrentTab(0);
				}
				else
				{
					super.onBackPressed();
				}
			}
		}
		catch (ClassCastException e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	/**
	 * Both groups of memory levels drop the fragment references and request a collection. The
	 * fragments stay with the fragment manager, and the next caller finds them again through
	 * setFragments.
	 */
	@Override
	public void onTrimMemory(int level) {
		switch (level) {
			case TRIM_MEMORY_RUNNING_CRITICAL:
			case TRIM_MEMORY_RUNNING_LOW:
			try
			{
				m_fragments = null;
				Runtime.getRuntime().gc();
			}
			catch (ClassCastException e) {
				ErrorReportsMngr.errorReport(e);
			}
			break;
			case TRIM_MEMORY_UI_HIDDEN:
			case TRIM_MEMORY_COMPLETE:
			case TRIM_MEMORY_MODERATE:
			case TRIM_MEMORY_BACKGROUND: //The process has gone on the LRU list.
			try
			{
				m_fragments = null;
				Runtime.getRuntime().gc();
			}
			catch (ClassCastException e) {
				ErrorReportsMngr.errorReport(e);
			}
				break;
			default:
				break;
		}
	}

	private void checkPermissions()
	{
		requestNextPermission(PermissionRequestId.NO_PERMISSIONS_REQUEST);
	}

	/**
	 * Checks coarse location only. When it is missing, this starts the foreground explanation and
	 * returns false, which stops the chain.
	 */
	private boolean haveForegroundLocationPermission()
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			showPermissionDialog(PermissionRequestDialog.FOREGROUND_LOCATION_DIALOG, R.string.foregroundLocationPermTitle);
			return false;
		}

		return true;
	}

	/**
	 * Background location is checked only on Android 10 (Q) and later. When it is held, or on
	 * older versions, the last known location is fetched for logging and true is returned.
	 */
	private boolean haveBackgroundLocationPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				showPermissionDialog(PermissionRequestDialog.BACKGROUND_LOCATION_DIALOG, R.string.backgroundLocationPermTitle);
				return false;
			}
			else
			{
				getCurrentLocation();
			}
		}
		else
		{
			getCurrentLocation();
		}

		return true;
	}

	/**
	 * When phone state is missing, this starts its explanation and returns false, which stops the
	 * chain.
	 */
	private boolean havePhoneStatePermission()
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			showPermissionDialog(PermissionRequestDialog.PHONE_STATE_DIALOG, R.string.phonePermTitle);

			return false;
		}

		return true;
	}

	/**
	 * Storage is checked on Android 6 (M) and later, through WRITE_EXTERNAL_STORAGE only.
	 */
	public boolean haveStoragePermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				showPermissionDialog(PermissionRequestDialog.STORAGE_DIALOG, R.string.storagePermTitle);

				return false;
			}
		}

		return true;
	}

	/**
	 * On Android 8 (O) and later, shows the exemption dialog when the package is not already
	 * exempt from battery optimisation. A null PowerManager counts as granted.
	 */
	private boolean haveIgnoreBatteryOptimizationsPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String packageName = getPackageName();
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

			if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName))
			{
				showPermissionDialog(PermissionRequestDialog.WHITELIST_DIALOG, R.string.whitelistPermTitle);

				return false;
			}
		}

		return true;
	}

	/**
	 * Checks whether the GPS provider is switched on, which is not a runtime permission; when it
	 * is off the GPS dialog is shown.
	 */
	public boolean haveGPSPermission()
	{
		LocationManager manager = (LocationManager)getSystemService(LOCATION_SERVICE);
		boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!enabled)
		{
			showPermissionDialog(PermissionRequestDialog.GPS_ENABLE_DIALOG, R.string.GPSDiabledDialogMessage);

			return false;
		}

		return true;
	}

	private void showPermissionDialog(PermissionRequestDialog dialog, int textId)
	{
		// For the four runtime permissions, a permission requested before gets no explanation. An
		// all-denied result goes straight to onRequestPermissionsResult under the matching request
		// id, and that advances the chain.
		if (dialog == PermissionRequestDialog.FOREGROUND_LOCATION_DIALOG &&
				getPermissionWasRequestedUseCase.invoke(this, ACCESS_FOREGROUND_LOCATION[1])) {
			// For example, a second foreground pass calls onRequestPermissionsResult(10,
			// ACCESS_FOREGROUND_LOCATION, {DENIED, DENIED}), which jumps ahead to phone state.
			onRequestPermissionsResult(
					PermissionRequestId.getValueByDialog(dialog).id,
					ACCESS_FOREGROUND_LOCATION,
					new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}
			);
			return;
		} else if (dialog == PermissionRequestDialog.BACKGROUND_LOCATION_DIALOG &&
				getPermissionWasRequestedUseCase.invoke(this, ACCESS_BACKGROUND_LOCATION[0])) {
			onRequestPermissionsResult(
					PermissionRequestId.getValueByDialog(dialog).id,
					ACCESS_BACKGROUND_LOCATION,
					new int[] {PackageManager.PERMISSION_DENIED}
			);
			return;
		} else if (dialog == PermissionRequestDialog.PHONE_STATE_DIALOG &&
				getPermissionWasRequestedUseCase.invoke(this, READ_PHONE_STATE[0])) {
			onRequestPermissionsResult(
					PermissionRequestId.getValueByDialog(dialog).id,
					READ_PHONE_STATE,
					new int[] {PackageManager.PERMISSION_DENIED}
			);
			return;
		} else if (dialog == PermissionRequestDialog.STORAGE_DIALOG &&
				getPermissionWasRequestedUseCase.invoke(this, WRITE_EXTERNAL_STORAGE[1])) {
			onRequestPermissionsResult(
					PermissionRequestId.getValueByDialog(dialog).id,
					WRITE_EXTERNAL_STORAGE,
					new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}
			);
			return;
		}

		// Otherwise, and always for the battery and GPS dialogs, the explanation activity is
		// started with the text and with the dialog id as request code.
		Intent intent = new Intent(this,PermissionDialogActivity.class);
		intent.putExtra(PermissionDialogActivity.DIALOG_TEXT_ID, textId);

		startActivityForResult(intent, dialog.id);
	}

	/**
	 * Resumes the chain after the step given. Each case falls through to the next check while the
	 * permission is held and breaks at the first one missing, whose check has already shown its
	 * dialog. NO_PERMISSIONS_REQUEST starts at the top, and reaching default ends the chain with
	 * checkAndTriggerRebirth.
	 */
	private void requestNextPermission(PermissionRequestId permissionRequestId)
	{
		switch (permissionRequestId)
		{
			case NO_PERMISSIONS_REQUEST:
				// When the check passes, control falls into the next case rather than breaking.
				boolean have = haveForegroundLocationPermission();

				if (!have)
				{
					break;
				}

			case FOREGROUND_LOCATION_PERMISSIONS_REQUEST:
				have = haveBackgroundLocationPermission();

				if (!have)
				{
					break;
				}

			case BACKGROUND_LOCATION_PERMISSIONS_REQUEST :
				have = havePhoneStatePermission();

				if (!have)
				{
					break;
				}

			case PHONE_STATE_PERMISSIONS_REQUEST:
				have = haveStoragePermission();

				if (!have)
				{
					break;
				}

			case STORAGE_PERMISSIONS_REQUEST:
				have = haveIgnoreBatteryOptimizationsPermission();

				if (!have)
				{
					break;
				}

			// After WHITELIST_PERMISSION_REQUEST only the GPS check remains. Ids with no case,
			// such as GPS_ENABLE_PERMISSION_REQUEST or PERMISSIONS_CON_STATUS_BAR_REQUEST, go
			// straight to default.
			case WHITELIST_PERMISSION_REQUEST:
				have = haveGPSPermission();
				if (!have)
				{
					break;
				}
			default:
				checkAndTriggerRebirth();
				break;
		}
	}

	/**
	 * Asks the fused location client for the last known location and only logs it, or logs the
	 * failure. The listeners are bound to this activity's lifecycle.
	 */
	@SuppressLint("MissingPermission")
	private void getCurrentLocation()
	{
		FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);

		locationClient.getLastLocation()
				.addOnSuccessListener(this, new OnSuccessListener<Location>()
				{
					@Override
					public void onSuccess(Location location)
					{
						// Got last known location. In some rare situations this can be null.
						if (location != null)
						{
							LOG.d("Location = " + location.getLongitude() + "/" + location.getLatitude() + "/" + location.hasAltitude() + "/" + location.getAltitude());
						}
					}
				})
				.addOnFailureListener(this, new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						LOG.d("Location - failed " + e.getMessage());
					}
				});
	}

	/**
	 * Handles both real system results and the denials synthesized by showPermissionDialog, then
	 * continues the chain from the step whose id is in requestCode.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (PermissionRequestId.getValueById(requestCode))
		{
			// A foreground denial rewrites requestCode to the background id, so the chain skips
			// background location and continues with phone state.
			case FOREGROUND_LOCATION_PERMISSIONS_REQUEST:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						// A grant marks that the app must restart when the chain ends.
						rebirthRequired = true;
						LOG.d("location permission was granted");
					}
					else
					{
						LOG.d("location permission was denied");
						requestCode = PermissionRequestId.BACKGROUND_LOCATION_PERMISSIONS_REQUEST.id;
					}
				}
				break;
			case BACKGROUND_LOCATION_PERMISSIONS_REQUEST:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						rebirthRequired = true;
						LOG.d("location permission was granted");
						getCurrentLocation();

					}
					else
					{
						LOG.d("location permission was denied");
					}
				}
				break;
			case PHONE_STATE_PERMISSIONS_REQUEST:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						LOG.d("read phone state permission was granted");
					}
					else
					{
						LOG.d("read phone state permission was denied");
					}
				}
				break;
			case STORAGE_PERMISSIONS_REQUEST:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						LOG.d("SettingsActivity.onRequestPermissionsResult = ", "Permission: " + permissions[0] + "was " + grantResults[0]);
					}
					else
					{
						// A storage denial switches diagnostic mode off through the settings
						// source picked in init.
						m_wefiSettingChanger.setDiagnosticMode(false);
						LOG.d("SettingsActivity.onRequestPermissionsResult = ", "Permission is revoked");
					}
				}
				break;
			// This request expects two results. Index 0 decides whether a view in the
			// connection-status fragment is hidden, and index 1 is only logged. Afterwards the
			// chain goes to default and ends.
			case PERMISSIONS_CON_STATUS_BAR_REQUEST:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						LOG.d("read phone state permission was granted");

						try
						{
							((HomeScreenConnectionStatusFragment) m_fragments[CONNECTION_STATUS_FRAGMENT_INDEX]).hideTvHide();
						}
						catch (Exception e){}
					}
					else
					{
						LOG.d("read phone state permission was denied");
					}
					if (grantResults[1] == PackageManager.PERMISSION_GRANTED)
					{
						LOG.d("location permission was granted");
					}
					else
					{
						LOG.d("location permission was denied");
					}
				}
				break;
		}

		// The base class receives the request code after any rewrite above.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Unknown codes map to NO_PERMISSIONS_REQUEST and restart the chain from the top.
		requestNextPermission(PermissionRequestId.getValueById(requestCode));
	}

	/**
	 * The request helpers below issue the system prompts with the PermissionRequestId codes that
	 * onRequestPermissionsResult maps back to chain steps.
	 */
	private void requestForegroundLocationPermission()
	{
		requestPermissionUseCase.invoke(this,
				ACCESS_FOREGROUND_LOCATION, PermissionRequestId.FOREGROUND_LOCATION_PERMISSIONS_REQUEST.id);
	}

	private void requestBackgroundLocationPermission()
	{
		requestPermissionUseCase.invoke(this,
				ACCESS_BACKGROUND_LOCATION, PermissionRequestId.BACKGROUND_LOCATION_PERMISSIONS_REQUEST.id);
	}

	private void requestPhoneStatePermission()
	{
		requestPermissionUseCase.invoke(this,
				READ_PHONE_STATE, PermissionRequestId.PHONE_STATE_PERMISSIONS_REQUEST.id);
	}

	private void requestStoragePermission()
	{
		requestPermissionUseCase.invoke(this,
				WRITE_EXTERNAL_STORAGE, PermissionRequestId.STORAGE_PERMISSIONS_REQUEST.id);
	}

	/**
	 * Opens the system screen for exempting this package, with request code 16. Nothing is started
	 * before Android 8 or when the package is already exempt.
	 */
	private void requestIgnoreBatteryOptimizationsPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String packageName = getPackageName();
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

			if (pm != null && !pm.isIgnoringBatteryOptimizations(packageName))
			{
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));

				startActivityForResult(intent, PermissionRequestId.WHITELIST_PERMISSION_REQUEST.id);
			}
		}
	}

	/**
	 * Handles the explanation dialogs and the system screens started for result. OK on a dialog
	 * issues the real request and returns, leaving the chain to the next result callback. Any
	 * other outcome continues the chain after that dialog's step.
	 */
	@Override	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		LOG.d("onActivityResult requestCode= ", requestCode, " resultCode= ", resultCode);

		switch (PermissionRequestDialog.getValueById(requestCode))
		{
			case FOREGROUND_LOCATION_DIALOG:
				if (resultCode == RESULT_OK)
				{
					requestForegroundLocationPermission();
					return;
				}
				else
				{
					// Declining the foreground explanation jumps past background location, just as
					// a denied foreground request does.
					requestCode = PermissionRequestDialog.BACKGROUND_LOCATION_DIALOG.id;
				}
				break;
			case BACKGROUND_LOCATION_DIALOG:
				if (resultCode == RESULT_OK)
				{
					requestBackgroundLocationPermission();
					return;
				}
				break;
			case PHONE_STATE_DIALOG:
				if (resultCode == RESULT_OK)
				{
					requestPhoneStatePermission();
					return;
				}
				break;
			case STORAGE_DIALOG:
				if (resultCode == RESULT_OK)
				{
					requestStoragePermission();
					return;
				}
				break;

			case WHITELIST_DIALOG:
				if (resultCode == RESULT_OK)
				{
					requestIgnoreBatteryOptimizationsPermission();
					return;
				}
				break;

			case GPS_ENABLE_DIALOG:
				if (resultCode == RESULT_OK)
				{
					// OK opens location settings with code 13. When that screen returns, 13
					// matches no dialog, so getValueByDialogId gives NO_PERMISSIONS_REQUEST and
					// the chain restarts from the top. The battery screen's code 16 takes the same
					// path.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

					startActivityForResult(intent, PermissionRequestId.GPS_ENABLE_PERMISSION_REQUEST.id);
					return;
				}
				else
				{
					LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
				}
				break;
		}

		// Maps the dialog code to the step it belongs to. For example, a declined phone-state
		// dialog (114) maps to PHONE_STATE_PERMISSIONS_REQUEST, so the chain continues at storage.
		requestNextPermission(PermissionRequestId.getValueByDialogId(requestCode));
	}

	/**
	 * Request codes for explanation-dialog launches. None equals a PermissionRequestId code, so
	 * onActivityResult can tell a dialog result from a system screen.
	 */
	private enum PermissionRequestDialog
	{
		NO_DIALOG							(0),
		FOREGROUND_LOCATION_DIALOG		(110),
		BACKGROUND_LOCATION_DIALOG		(111),
		GPS_ENABLE_DIALOG					(113),
		PHONE_STATE_DIALOG				(114),
		STORAGE_DIALOG						(115),
		WHITELIST_DIALOG					(116);

		int id;

		PermissionRequestDialog(int id)
		{
			this.id = id;
		}

		/**
		 * Linear search. Unknown codes, such as the 13 and 16 used for system screens, give
		 * NO_DIALOG, which no switch case handles.
		 */
		public static PermissionRequestDialog getValueById(int id)
		{
			for (PermissionRequestDialog permissionRequestDialog : PermissionRequestDialog.values())
			{
				if (permissionRequestDialog.id == id)
				{
					return permissionRequestDialog;
				}
			}

			return NO_DIALOG;
		}
	}

	/**
	 * Request codes for runtime permission requests and system screens, each tied to the
	 * explanation dialog shown before it. PERMISSIONS_CON_STATUS_BAR_REQUEST shares the foreground
	 * dialog.
	 */
	private enum PermissionRequestId
	{
		NO_PERMISSIONS_REQUEST						(-1, null),
		FOREGROUND_LOCATION_PERMISSIONS_REQUEST	(10, PermissionRequestDialog.FOREGROUND_LOCATION_DIALOG),
		BACKGROUND_LOCATION_PERMISSIONS_REQUEST	(11, PermissionRequestDialog.BACKGROUND_LOCATION_DIALOG),
		PERMISSIONS_CON_STATUS_BAR_REQUEST			(12, PermissionRequestDialog.FOREGROUND_LOCATION_DIALOG),
		GPS_ENABLE_PERMISSION_REQUEST					(13, PermissionRequestDialog.GPS_ENABLE_DIALOG),
		PHONE_STATE_PERMISSIONS_REQUEST				(14, PermissionRequestDialog.PHONE_STATE_DIALOG),
		STORAGE_PERMISSIONS_REQUEST					(15, PermissionRequestDialog.STORAGE_DIALOG),
		WHITELIST_PERMISSION_REQUEST					(16, PermissionRequestDialog.WHITELIST_DIALOG);

		final int id;
		PermissionRequestDialog permissionRequestDialog;

		PermissionRequestId(int id, PermissionRequestDialog permissionRequestDialog)
		{
			this.id = id;
			this.permissionRequestDialog = permissionRequestDialog;
		}

		/**
		 * Unknown codes give NO_PERMISSIONS_REQUEST, which restarts the permission chain.
		 */
		public static PermissionRequestId getValueById(int requestCode)
		{
			for (PermissionRequestId permissionRequestId : PermissionRequestId.values())
			{
				if (permissionRequestId.id == requestCode)
				{
					return permissionRequestId;
				}
			}

			return NO_PERMISSIONS_REQUEST;
		}

		/**
		 * Returns the first match in declaration order, so FOREGROUND_LOCATION_DIALOG maps to
		 * FOREGROUND_LOCATION_PERMISSIONS_REQUEST and never to PERMISSIONS_CON_STATUS_BAR_REQUEST.
		 * No constant holds NO_DIALOG, so that value gives NO_PERMISSIONS_REQUEST.
		 */
		public static PermissionRequestId getValueByDialog(PermissionRequestDialog dialog)
		{
			for (PermissionRequestId permissionRequestId : PermissionRequestId.values())
			{
				if (permissionRequestId.permissionRequestDialog == dialog)
				{
					return permissionRequestId;
				}
			}

			return PermissionRequestId.NO_PERMISSIONS_REQUEST;
		}

		/**
		 * Same lookup starting from a numeric dialog code. For example, 115 gives STORAGE_DIALOG
		 * and then STORAGE_PERMISSIONS_REQUEST, while 13 gives NO_DIALOG and then
		 * NO_PERMISSIONS_REQUEST.
		 */
		public static PermissionRequestId getValueByDialogId(int dialogId)
		{
			PermissionRequestDialog dialog = PermissionRequestDialog.getValueById(dialogId);

			for (PermissionRequestId permissionRequestId : PermissionRequestId.values())
			{
				if (permissionRequestId.permissionRequestDialog == dialog)
				{
					return permissionRequestId;
				}
			}

			return PermissionRequestId.NO_PERMISSIONS_REQUEST;
		}
	}
}
