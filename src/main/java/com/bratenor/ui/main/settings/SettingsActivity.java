/*
 * Shows settings as one ListView of SettingsListItem rows, each holding a title, summary, type,
 * value and a click action that writes through an IWefiSettingChanger. prepareAndGetSettings
 * builds the rows from GuiPrefs flags. It runs first against TempSettingPrefs in onCreate, then
 * again in init with the changer from the app's commands, unless init replays a tap made before
 * initialization. A tap flips checkbox values, runs the action and often shows a waiting dialog.
 * onSettingsChange then refreshes the matching row, dismisses the dialog and records the change in
 * TempSettingPrefs.
 */
package com.bratenor.ui.main.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.domain.permissions.RequestPermissionUseCase;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.intnt.WeFiIntentsMgr;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiActionBarActivity;
import com.bratenor.ui.base.dialog.LoaderDialog;
import com.bratenor.ui.common.GuiPrefs;
import com.bratenor.ui.common.IGuiPrefs;
import com.bratenor.ui.main.BlacklistedNetworksActivity;
import com.bratenor.util.base.BaseUtil;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.wefiuilibs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends WeFiActionBarActivity {

    /**
     * Request code passed by askStoragePermission; onRequestPermissionsResult answers its grant by
     * sending logs. It has to differ from WRITE_STORAGE_REQUEST, since the switch there picks a
     * different follow-up for each code.
     */
    private final int PERMISSIONS_REQUEST = 13;

    private ListView m_settingsListView;
    private IWefiSettingChanger m_wefiSettingChanger;
    private boolean m_changedItemShowWaitingDialog = true;    // true - will start waiting dialog after change configuration item
    private SettingsListAdapter m_settingsListViewAdapter;
    /**
     * Type of the last tapped row, set by the click listener before preChangeSettings and
     * postChangeSettings read it to decide whether to flip a checkbox value or hand a group row to
     * the adapter.
     */
    private SettingsListItem.Type m_changedItemViewType;
    /**
     * The tapped row's view, stored together with its type; in the shown code only the click
     * listener's log reads it.
     */
    private View m_changedItemView;
    /**
     * Holds only the latest row tapped before the app finished initializing; init runs its action
     * with the value preChangeSettings already flipped, then clears it.
     */
    private SettingsListItem m_lastSelectedItemWhileNotInitialized = null;
    /**
     * Rows that onSettingsChange updates in place are kept in fields. Each stays null when the
     * GuiPrefs flags leave its row out, and each is replaced whenever the list is rebuilt.
     */
    private SettingsListItem m_automaticConnectivityItem;
    private SettingsListItem m_approveAnyNetworkItem;
    private SettingsListItem m_enableDiagnosticModeItem;
    private SettingsListItem m_diagnosticDurationItem;
    private SettingsListItem m_sendLogItem;
    /**
     * Single-thread scheduler that refreshes the countdown in the battery row's summary. A
     * shut-down executor takes no new tasks, so startRefreshBatterySuspendScheduler builds a fresh
     * one after shutdown.
     */
    private ScheduledExecutorService m_batterySuspendTimeRefreshScheduler;
    private SettingsListItem m_optimizeBatteryItem;
    private SettingsListItem m_suspendOptimizationItem;
    /**
     * Package-private rows of the notifications group. Each value is the stored setting ANDed with
     * isNotificationEnabled, so all of them read unchecked while notifications are off.
     */
    SettingsListItem m_openNetworkNotificationItem;
    SettingsListItem m_captivePortalsNotificationItem;
    SettingsListItem m_provisionedNetworksNotificationItem;
    SettingsListItem m_frequentlySeenNetworksNotificationItem;
    SettingsListItem m_connectedWiFiNotificationItem;
    /**
     * Request code used only by isStoragePermissionGranted; its grant opens the diagnostic
     * confirmation dialog in onRequestPermissionsResult.
     */
    private final int WRITE_STORAGE_REQUEST = 0x1000;
    private final String WRITE_EXTERNAL_STORAGE[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Counts taps on the About row since onCreate; the fifth tap turns debug mode on if it is off.
     */
    private int m_aboutCounter = 0;
    /**
     * One RequestPermissionUseCase serves both storage request paths, askStoragePermission and
     * isStoragePermissionGranted, which differ only in their request codes.
     */
    private RequestPermissionUseCase requestPermissionUseCase = new RequestPermissionUseCase();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is reported to ErrorReportsMngr instead of propagating, so a
        // failure before setAdapter leaves the screen without rows.
        try {
            super.onCreate(savedInstanceState);
            setActionBar();
            m_aboutCounter = 0;
            m_settingsListView = new ListView(this);

            // The listener is attached before the ListView has an adapter; it reads rows through
            // getItemAtPosition at tap time, so later adapter swaps need no new listener.
            setOnClickSettingsItem();

            addContentView(m_settingsListView, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

            // start waiting dialog and get changed settings
            if (!isFinishing()) {
                LoaderDialog.showWaitingDialog(this);
            }
            // When the app is already initialized the waiting dialog stays up, and init dismisses
            // it after rebuilding the list. Otherwise it is closed at once and TempSettingPrefs
            // serves as the changer.
            if (!GuiSingleWefiApp.getInstance().isInitialized()) {
                LoaderDialog.dismissWaitingDialog();
                m_wefiSettingChanger = TempSettingPrefs.getInstance();
            }
            // When initialized, m_wefiSettingChanger is still null here, so prepareAndGetSettings
            // falls back to TempSettingPrefs; init later rebuilds the rows from the real changer.
            m_settingsListViewAdapter = new SettingsListAdapter(this, 0, prepareAndGetSettings());
            m_settingsListView.setAdapter(m_settingsListViewAdapter);
        } catch (Throwable error) {
            ErrorReportsMngr.errorReport(error);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            WeFiActionBarActivity.removeWeFiStoppedActivity(this);
            // The countdown refresh shut down in onStop starts again while optimization is off.
            if (m_optimizeBatteryItem != null && !isBatteryOptimizationEnabled()) {
                startRefreshBatterySuspendScheduler();
            }
        } catch (Throwable error) {
            ErrorReportsMngr.errorReport(error);
        }
    }

    @Override
    protected void onStop() {
        try {
            // The countdown scheduler is shut down before the activity is registered as stopped.
            // onResume starts it again and removes that registration, as onDestroy does.
            stopRefreshBatterySuspendScheduler();
            WeFiActionBarActivity.addWeFiStoppedActivity(this);
            super.onStop();
        } catch (Throwable error) {
            ErrorReportsMngr.errorReport(error);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Clears the stopped registration that onStop made, so a destroyed activity is not
            // left registered as stopped.
            WeFiActionBarActivity.removeWeFiStoppedActivity(this);
            super.onDestroy();
        } catch (Throwable error) {
            ErrorReportsMngr.errorReport(error);
        }
    }

    @Override
    public void init(final WeFiExtendedState inCurrentState) {
        try {
            super.init(inCurrentState);
            // From here on, row actions write through the changer from the app's commands. Actions
            // read this field when they are clicked, so rows built against TempSettingPrefs also
            // write to the new changer.
            m_wefiSettingChanger = GuiSingleWefiApp.getInstance().cmds().getSettingChanger();
            LOG.d("SettingsActivity.init, m_lastSelectedItemWhileNotInitialized:", m_lastSelectedItemWhileNotInitialized);
            // A row tapped before initialization has its action run now, with the value
            // preChangeSettings already flipped. In this branch init neither rebuilds the list nor
            // dismisses the waiting dialog.
            if (m_lastSelectedItemWhileNotInitialized != null) {
                m_lastSelectedItemWhileNotInitialized.action.onClick(m_lastSelectedItemWhileNotInitialized.value);
            } else {
                LoaderDialog.dismissWaitingDialog();
                m_settingsListViewAdapter = new SettingsListAdapter(this, 0, prepareAndGetSettings());
                m_settingsListView.setAdapter(m_settingsListViewAdapter);
            }
            // Cleared in both branches so that a later init does not replay the same tap.
            m_lastSelectedItemWhileNotInitialized = null;
        } catch (Throwable error) {
            ErrorReportsMngr.errorReport(error);
        }
    }

    @Override
    public void initFailed(WeFiEventsInitFailedReason failedReason, String broadcastKey) {
        // need to dismiss the waiting dialog if in init failed situation.
        LoaderDialog.dismissWaitingDialog();
        super.initFailed(failedReason, broadcastKey);
    }

    @Override
    public void onSettingsChange(final WeFiExtendedState inNewState, final SettingsProperties property, final WeFiSettingsData inNewData) {
        super.onSettingsChange(inNewState, property, inNewData);
        LOG.d("SettingsActivity.onSettingsChange, property: ", property);
        // An item the prefs leave out of the list is never built and stays null, so each case
        // below updates its item only when it exists.
        switch (property) {
            case LAST_CLIENT_MODE_REQUESTED_BY_API:
                if (m_automaticConnectivityItem != null)
                    m_automaticConnectivityItem.value = isActiveMode();
                break;
            case CROSS_WfApproveOpenNetworksEnabled:
                if (m_approveAnyNetworkItem != null)
                    m_approveAnyNetworkItem.value = m_wefiSettingChanger.getWfApproveOpenNetworksEnabled();
                break;
            case SHOW_OPEN_NETWORK_NOTIF:
                // Notification rows combine the stored code, read through getSettingEnabled, with
                // isNotificationEnabled, matching how the rows were first built.
                if (m_openNetworkNotificationItem != null)
                    m_openNetworkNotificationItem.value = getSettingEnabled(m_wefiSettingChanger.getWfShowOpenNetworkNotif()) && isNotificationEnabled();
                break;
            case SHOW_CAPTIVE_NETWORK_NOTIF:
                if (m_captivePortalsNotificationItem != null)
                    m_captivePortalsNotificationItem.value = getSettingEnabled(m_wefiSettingChanger.getWfShowCaptiveNetworkNotif()) && isNotificationEnabled();
                break;
            case SHOW_OPN_NETWORK_NOTIF:
                if (m_provisionedNetworksNotificationItem != null)
                    m_provisionedNetworksNotificationItem.value = getSettingEnabled(m_wefiSettingChanger.getWfShowOpnNetworkNotif()) && isNotificationEnabled();
                break;
            case CROSS_WfSPOCSettingEnabled:
                if (m_frequentlySeenNetworksNotificationItem != null)
                    m_frequentlySeenNetworksNotificationItem.value = m_wefiSettingChanger.getWfSPOCSettingEnabled() && isNotificationEnabled();
                break;
            case SHOW_CONNECTED_WIFI_NOTIF:
                if (m_connectedWiFiNotificationItem != null)
                    m_connectedWiFiNotificationItem.value = getSettingEnabled(m_wefiSettingChanger.getWfShowConnectedWiFiNotif()) && isNotificationEnabled();
                break;
            // Both the requested battery status and the automatic Wi-Fi flag feed
            // isBatteryOptimizationEnabled. A change to either one recomputes the checkbox and
            // starts or stops the countdown scheduler to match.
            case LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API:
            case CROSS_WfAutomaticWiFiOnEnabled:
                if (m_optimizeBatteryItem != null) {
                    m_optimizeBatteryItem.value = isBatteryOptimizationEnabled();
                    if ((Boolean) m_optimizeBatteryItem.value) {
                        stopRefreshBatterySuspendScheduler();
                    } else {
                        startRefreshBatterySuspendScheduler();
                    }
                }
                break;
            case CROSS_WfSwitchWiFiSuspendMinutes:
                // The minutes are compared as text against R.array.suspend_period_minutes_val, and
                // the row stores the match's index. For example, a stored 30 becomes "30" and its
                // position in that array, or -1 if it is absent.
                String suspendPeriod = String.valueOf(m_wefiSettingChanger.getWfSwitchWiFiSuspendMinutes());
                if (m_suspendOptimizationItem != null)
                    m_suspendOptimizationItem.value = Arrays.asList(getResources().getStringArray(R.array.suspend_period_minutes_val)).indexOf(suspendPeriod);
                break;
            case DIAGNOSTIC_MODE_ENABLE:
                if (m_enableDiagnosticModeItem != null)
                    m_enableDiagnosticModeItem.value = m_wefiSettingChanger.getDiagnosticMode();
                break;
            // LOG_LEVEL has no row, but it still reaches the adapter refresh, the dialog dismissal
            // and the TempSettingPrefs record below.
            case LOG_LEVEL:
                break;
            case DIAGNOSTIC_DURATION_IN_MINUTES:
                // The duration is already a string and is looked up in
                // R.array.settingDiagnosticDurationVal; the index found is what the choice dialog
                // later shows as checked.
                String diagnosticDurationInMinutes = m_wefiSettingChanger.getDiagnosticDurationInMinutes();
                if (m_diagnosticDurationItem != null)
                    m_diagnosticDurationItem.value = Arrays.asList(getResources().getStringArray(R.array.settingDiagnosticDurationVal)).indexOf(diagnosticDurationInMinutes);
                break;
            // Any other property rebuilds the whole list, which also replaces the row fields and
            // the adapter.
            default:
                m_settingsListViewAdapter = new SettingsListAdapter(this, 0, prepareAndGetSettings());
                m_settingsListView.setAdapter(m_settingsListViewAdapter);
                break;
        }

        // Runs for every case, including after the default rebuild, so changed values on existing
        // rows are redrawn.
        m_settingsListViewAdapter.notifyDataSetChanged();

        // The waiting dialog raised by a tap is dismissed here, whatever property arrived.
        LoaderDialog.dismissWaitingDialog();
        // TempSettingPrefs keeps a copy of each reported change, so the changer used before
        // initialization holds these values.
        TempSettingPrefs.getInstance().setProperty(property, inNewData);
    }

    @Override
    public WeFiActivityType getActivityType() {
        return WeFiActivityType.SETTINGS_ACTIVITY;
    }

    private List<SettingsListItem> prepareAndGetSettings() {
        // Networks, feedback and About rows are always added; every other row depends on GuiPrefs,
        // the changer, activity meta-data or debug mode, and rows appear in the order of the adds
        // below.
        List<SettingsListItem> settingsList = new ArrayList<SettingsListItem>();

        // onCreate calls this before init sets the real changer, so the row builders below always
        // have a changer to read.
        if (m_wefiSettingChanger == null) {
            m_wefiSettingChanger = TempSettingPrefs.getInstance();
        }

        ProvisionClientMode provisionClientMode = m_wefiSettingChanger.getServerProvisionClientMode();
        boolean isServerModeDontCare = provisionClientMode.equals(ProvisionClientMode.DONT_CARE);

        IGuiPrefs.ShowManagedConnection showManagedConnection = GuiPrefs.getInstance().getShowManagedConnections();
        // For example, SHOW_DEPEND_SERVER with server mode ACTIVE_MODE hides the automatic
        // connectivity row and with DONT_CARE shows it; SHOW_ALWAYS shows it whatever the server
        // mode.
        boolean showAutomaticConnectivity = (showManagedConnection.equals(IGuiPrefs.ShowManagedConnection.SHOW_ALWAYS) ||
                (showManagedConnection.equals(IGuiPrefs.ShowManagedConnection.SHOW_DEPEND_SERVER) && isServerModeDontCare));
        LOG.d("SettingsActivity.prepareAndGetSettings - showManagedConnection=", showManagedConnection, ",isServerModeDontCare=", isServerModeDontCare,
                ",showAutomaticConnectivity=", showAutomaticConnectivity);

        /* Networks menu */
        settingsList.add(NetworksMenuItem());

        /* Automatic Connectivity */
        if (showAutomaticConnectivity) {
            settingsList.add(automaticConnectivityItem());
        }

        /* Approve handling of any network */
        if (GuiPrefs.getInstance().getShowOpenNetworksPref()) {
            settingsList.add(approveAnyNetworkItem());
        }

        /* Accounts */
        if (GuiPrefs.getInstance().getShowSettingsAccountsItem() && (getCurrentState() == null || (getCurrentState() != null) && getCurrentState().getRealmListSize() != 0)) {
            // The accounts row needs its pref and either no current state yet or a realm list that
            // is not empty; a state reporting zero realms hides it.
            settingsList.add(accountsItem());
        }

        /* Blacklisted networks */
        if (GuiPrefs.getInstance().getEnableBlacklist() && GuiPrefs.getInstance().getShowBlacklistedNetworks()) {
            settingsList.add(blacklistedNetworksItem());
        }

        /* WeFi on start up */
        if (GuiPrefs.getInstance().getShowWefiOnStartup()) {
            settingsList.add(wefiOnStartupItem());
        }

        /* Play sound */
        if (GuiPrefs.getInstance().getShowSoundCheckbox()) {
            settingsList.add(soundItem());
        }

        /* Notifications */
        if (GuiPrefs.getInstance().getShowNotificationsSettings()) {
            settingsList.add(notificationsItem());
        }

        /* Distance units */
        if (GuiPrefs.getInstance().getShowDistanceUnits()) {
            settingsList.add(distanceUnitsItem());
        }

        /* Automatic WiFi control on/off */
        if (m_wefiSettingChanger.getWfCarrierAutomaticWiFiOnEnabled()
            && GuiPrefs.getInstance().getShowAutomaticWiFi())
        {
            // Needs both the carrier automatic Wi-Fi flag from the changer and the GuiPrefs flag.
            settingsList.add(automaticWiFiItem());
        }

        /* Battery life optimization */
        if (GuiPrefs.getInstance().getShowSuspendBatteryOptimization()) {
            // The suspend pref wins: it places optimizeBatteryItem inside the battery group along
            // with the suspend and about rows. The plain pref alone places optimizeBatteryItem at
            // top level. Either way, building it may start the countdown scheduler.
            settingsList.add(batteryLifeOptimizationItem());
        } else if (GuiPrefs.getInstance().getShowBatteryOptimization()) {
            settingsList.add(optimizeBatteryItem());
        }

        /* Diagnostic settings */
        if (GuiPrefs.getInstance().getShowDiagnosticSettings()) {
            settingsList.add(diagnosticModeItem());
        }

        /* Wifi on stand by */
        if (GuiPrefs.getInstance().getShowWiFiSleepPolicySettings()) {
            settingsList.add(wifiOnStandbyItem());
        }

        /* Wifi on start up settings */
        if (GuiPrefs.getInstance().getShowWiFiOnStartupSettings()) {
            settingsList.add(wifiOnStartupItem());
        }

        /* Send feedback */
        settingsList.add(feedbackItem());

        if (GuiPrefs.getInstance().getShowForceSendData()) {
            settingsList.add(forceSendData());
        }

        if (isShowTrailInMenu()) {
            settingsList.add(trialItem());
        }

        /* About */
        settingsList.add(aboutItem());

        // Debug mode can also be set by the fifth About tap, which appends the development row
        // directly instead of rebuilding the list.
        if (GuiPrefs.getInstance().getDebugMode()) {
            settingsList.add(developmentItem());
        }

        return settingsList;
    }

    private SettingsListItem tagItem(final String lastTag) {
        // Builds a row that opens SendTagActivity in a new task and clears the waiting flag, since
        // opening a screen writes no setting; the summary appends lastTag to a fixed label.
        return new SettingsListItem() {{
            title = "Send device tag";
            summary = "Last tag:" + lastTag;
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                    Intent i = new Intent(SettingsActivity.this, SendTagActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            };
        }};
    }

    private boolean isShowTrailInMenu() {
        try {
            // Reads the show_trail_in_menu boolean from this activity's manifest meta-data,
            // defaulting to false when the key is absent; a failed activity lookup also gives
            // false.
            return getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData
                    .getBoolean("show_trail_in_menu", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    private void setActionBar() {
        // Sets the title and the Up arrow on the support action bar.
        ActionBar actionBar = getSupportActionBar();
        setActionBarTitle(R.string.settingsMenuStr);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**************/
    /* List items */
    /**************/
    private void setOnClickSettingsItem() {
        m_settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SettingsListItem item = (SettingsListItem) m_settingsListView.getItemAtPosition(position);
                    m_changedItemViewType = item.type;
                    m_changedItemView = view;

                    // The flip comes before the action so that a checkbox action receives the new
                    // state; for example, tapping a checked row passes false.
                    preChangeSettings(item);

                    boolean isInitialized = GuiSingleWefiApp.getInstance().isInitialized();
                    if (!isInitialized) {
                        // Only the newest tap is kept; an earlier tap made before initialization
                        // is overwritten and never replayed.
                        m_lastSelectedItemWhileNotInitialized = item;
                        LOG.d("SettingsActivity.onItemClick, m_lastSelectedItemWhileNotInitialized:", m_lastSelectedItemWhileNotInitialized,
                                ",m_changedItemView:", m_changedItemView);
                    }

                    // Before initialization only EXTENDED rows run their action now, and those
                    // actions only clear the waiting flag. Other rows wait for init to replay
                    // them, and they still raise the waiting dialog below.
                    if (item.action != null && (isInitialized ||
                            (!isInitialized && item.type.equals(SettingsListItem.Type.EXTENDED)))) {
                        item.action.onClick(item.value);
                    }

                    // Actions that open a dialog or a screen clear m_changedItemShowWaitingDialog,
                    // so no waiting dialog appears for them; the flag is then set back to true for
                    // the next tap.
                    if (m_changedItemShowWaitingDialog) {
                        if (!isFinishing()) {
                            LoaderDialog.showWaitingDialog(SettingsActivity.this);
                        }
                    } else {
                        m_changedItemShowWaitingDialog = true;
                    }

                    postChangeSettings(item);
                } catch (Exception error) {
                    ErrorReportsMngr.errorReport(error);
                }
            }
        });
    }

    private void preChangeSettings(SettingsListItem item) {
        // CHECK_BOX rows must hold a Boolean value, for example TRUE becomes FALSE; rows of other
        // types keep their value untouched.
        if (m_changedItemViewType.equals(SettingsListItem.Type.CHECK_BOX)) {
            item.value = !((Boolean) item.value);
        }
    }

    private void postChangeSettings(SettingsListItem item) {
        // Only EXTENDED rows are handed to the adapter's extendedItemClicked, after their action
        // has run.
        if (m_changedItemViewType.equals(SettingsListItem.Type.EXTENDED)) {
            m_settingsListViewAdapter.extendedItemClicked(item);
        }
    }

    private SettingsListItem NetworksMenuItem() {
        // Opens the spots list through WeFiIntentsMgr and is always the first row of the list.
        return new SettingsListItem() {{
            title = getString(R.string.networksMenuStr);
            summary = getString(R.string.settingsNetworksMenuSummary);
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    WeFiIntentsMgr.showSpotsList(SettingsActivity.this);
                }
            };
        }};
    }

    private SettingsListItem automaticConnectivityItem() {
        // Kept in m_automaticConnectivityItem so onSettingsChange can reset its value from
        // isActiveMode when LAST_CLIENT_MODE_REQUESTED_BY_API arrives.
        m_automaticConnectivityItem = new SettingsListItem() {{
            title = getString(R.string.automaticConnectivityTitle);
            summary = getString(R.string.automaticConnectivitySummary);
            type = Type.CHECK_BOX;
            value = isActiveMode();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    /*The Automatic wifi activation option will change the client mode.*/
                    if ((Boolean) value) {
                        // value is the already flipped state, so checking requests ACTIVE_MODE and
                        // unchecking requests MONITOR_MODE; the waiting dialog stays up until the
                        // change is reported.
                        m_wefiSettingChanger.setLastClientModeRequestedByApi(ProvisionClientMode.ACTIVE_MODE);
                    } else {
                        m_wefiSettingChanger.setLastClientModeRequestedByApi(ProvisionClientMode.MONITOR_MODE);
                    }
                }
            };
        }};
        return m_automaticConnectivityItem;
    }

    private boolean isActiveMode() {
        // Checked when the API asked for ACTIVE_MODE, or asked for DONT_CARE while monitorMode()
        // reports ACTIVE_MODE. MONITOR_MODE, or DONT_CARE with any other monitorMode(), reads
        // unchecked.
        return m_wefiSettingChanger.getLastClientModeRequestedByApi().equals(ProvisionClientMode.ACTIVE_MODE) ||
                (m_wefiSettingChanger.getLastClientModeRequestedByApi().equals(ProvisionClientMode.DONT_CARE) &&
                        m_wefiSettingChanger.monitorMode().equals(ProvisionClientMode.ACTIVE_MODE));
    }

    private SettingsListItem approveAnyNetworkItem() {
        m_approveAnyNetworkItem =  new SettingsListItem() {{
            title = getString(R.string.approveOpenNetworksTitle);
            summary = getString(R.string.approveOpenNetworksSummary);
            type = Type.CHECK_BOX;
            value = m_wefiSettingChanger.getWfApproveOpenNetworksEnabled();
        }};
        // The branch follows the changer's stored value, not the row's flipped value: turning
        // approval on needs the user's confirmation, while turning it off does not.
        m_approveAnyNetworkItem.action = new SettingsListItem.Action() {
            @Override
            public void onClick(Object value) {
                m_changedItemShowWaitingDialog = false;

                if (!m_wefiSettingChanger.getWfApproveOpenNetworksEnabled()) {
                    m_approveAnyNetworkItem.value = Boolean.FALSE;  // in order to stay same value of checkbox
                    // The dialog cannot be closed with Back, so the user must pick OK or Cancel,
                    // and Cancel leaves the row unchecked.
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setMessage(R.string.aprroveOpenNetworksDialogMessage)
                            .setPositiveButton(R.string.dialogOK,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only OK writes the setting and raises the waiting
                                            // dialog that onSettingsChange dismisses.
                                            m_wefiSettingChanger.setWfApproveOpenNetworksEnabled(true);
                                            dialog.dismiss();
                                            m_approveAnyNetworkItem.value = Boolean.TRUE; //in order to show the correct value only if the user pressed ok
                                            if (!isFinishing()) {
                                                LoaderDialog.showWaitingDialog(SettingsActivity.this);
                                            }
                                            LOG.d("SettingsActivity.approveAnyNetworkItem, aprrove dialog click OK ");
                                        }
                                    })
                            .setNegativeButton(R.string.dialogCancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                }
                else { // value == false
                    // Turning approval off needs no confirmation, because the flipped FALSE
                    // already shows; the waiting dialog stays up until the change is reported.
                    m_wefiSettingChanger.setWfApproveOpenNetworksEnabled(false);
                    if (!isFinishing()) {
                        LoaderDialog.showWaitingDialog(SettingsActivity.this);
                    }
                }
            }
        };
        return m_approveAnyNetworkItem;
    }

    private SettingsListItem accountsItem() {
        return new SettingsListItem() {{
            title = getString(R.string.settingsAcountsTitle);
            summary = getString(R.string.settingsAcountsSummary);
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // Opening another screen writes no setting here, so the waiting flag is
                    // cleared; the blacklisted networks row follows the same pattern.
                    m_changedItemShowWaitingDialog = false;
                    startActivity(new Intent(SettingsActivity.this, AccountsActivity.class));
                }
            };
        }};
    }

    private SettingsListItem blacklistedNetworksItem() {
        return new SettingsListItem() {{
            title = getString(R.string.settingsBlacklistedNetworksTitle);
            summary = getString(R.string.settingsBlacklistedNetworksSummary);
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                    startActivity(new Intent(SettingsActivity.this, BlacklistedNetworksActivity.class));
                }
            };
        }};
    }

    private SettingsListItem wefiOnStartupItem() {
        return new SettingsListItem() {{
            title = getString(R.string.wefiOnStartTitle);
            summary = getString(R.string.wefiOnStartSummary);
            type = Type.CHECK_BOX;
            value = m_wefiSettingChanger.getWeFiOnStartup();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // The new state is the negation of the stored setting, not the passed value;
                    // it matches the flipped checkbox as long as the row's value still mirrors the
                    // stored setting.
                    m_wefiSettingChanger.setWeFiOnStartup(!m_wefiSettingChanger.getWeFiOnStartup());
                }
            };
        }};
    }

    private SettingsListItem soundItem() {
        return new SettingsListItem() {{
            title = getString(R.string.soundTitle);
            summary = getString(R.string.soundSummary);
            type = Type.CHECK_BOX;
            value = m_wefiSettingChanger.playSound();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // Toggles sound the same way, from the stored playSound() value.
                    m_wefiSettingChanger.setPlaySound(!m_wefiSettingChanger.playSound());
                }
            };
        }};
    }

    private SettingsListItem notificationsItem() {
        // Child rows of the notifications group in display order. The overall notification choice
        // comes first only when GuiPrefs shows it, and building the other children stores them in
        // their fields for onSettingsChange.
        final List<SettingsListItem> extendedList = new ArrayList<>();

        if (GuiPrefs.getInstance().getShowNotificationPref()) {
            extendedList.add(showNotificationsItem());
        }
        extendedList.add(openNetworkNotificationItem());
        extendedList.add(captivePortalsNotificationItem());
        extendedList.add(provisionedNetworksNotificationItem());
        extendedList.add(frequentlySeenNetworksNotificationItem());
        extendedList.add(connectedWiFiNotificationItem());

        return new SettingsListItem() {{
            title = getString(R.string.notificationsSettingsTitle);
            summary = getString(R.string.notificationsSettingsSummary);
            type = Type.EXTENDED;
            // The group row's value stays FALSE, and its action only clears the waiting flag; the
            // adapter receives the group through postChangeSettings.
            value = Boolean.FALSE;
            extendedItems = extendedList;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                }
            };
        }};
    }

    private SettingsListItem showNotificationsItem() {
        return new SettingsListItem() {{
            title = getString(R.string.notifPrefTitle);
            summary = getString(R.string.notifPrefSummary);
            type = Type.SIMPLE;
            // The value is the notification choice as a numeric string, parsed to give the checked
            // index; the chosen index is stored back as a string. For example, choosing the third
            // entry stores "2", which isNotificationEnabled reads as off.
            value = m_wefiSettingChanger.getCurInetNotif();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                    showChoiceDialog(R.string.notifPrefTitle, R.array.settingNotifStr, Integer.parseInt(m_wefiSettingChanger.getCurInetNotif()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_wefiSettingChanger.setCurInetNotif(String.valueOf(which));
                            if (!isFinishing()) {
                                LoaderDialog.showWaitingDialog(SettingsActivity.this);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            };
        }};
    }

    private SettingsListItem openNetworkNotificationItem(){
        m_openNetworkNotificationItem = new SettingsListItem() {{
            title = getString(R.string.open_networks_notification_title);
            summary = getString(R.string.open_networks_notification_summary);
            type = Type.CHECK_BOX;
            // Checked only when the stored code's last digit is 1 and notifications are on;
            // enabled greys the row out while notifications are off.
            value = getSettingEnabled(m_wefiSettingChanger.getWfShowOpenNetworkNotif()) && isNotificationEnabled();
            enabled = isNotificationEnabled();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // The flipped Boolean is stored as a code through getUserSettingValue: true
                    // gives 11 and false gives 10, which getSettingEnabled reads back as checked
                    // and unchecked.
                    m_wefiSettingChanger.setWfShowOpenNetworkNotif(getUserSettingValue((Boolean) value));
                }
            };
        }};
        return m_openNetworkNotificationItem;
    }

    private SettingsListItem captivePortalsNotificationItem(){
        m_captivePortalsNotificationItem = new SettingsListItem() {{
            title = getString(R.string.captive_portals_notification_title);
            summary = getString(R.string.captive_portals_notification_summary);
            type = Type.CHECK_BOX;
            // Same code rule as the open-network row, applied to the captive portal setting.
            value = getSettingEnabled(m_wefiSettingChanger.getWfShowCaptiveNetworkNotif()) && isNotificationEnabled();
            enabled = isNotificationEnabled();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_wefiSettingChanger.setWfShowCaptiveNetworkNotif(getUserSettingValue((Boolean) value));
                }
            };
        }};
        return m_captivePortalsNotificationItem;
    }

    private SettingsListItem provisionedNetworksNotificationItem(){
        m_provisionedNetworksNotificationItem = new SettingsListItem() {{
            title = getString(R.string.provisioned_networks_notification_title);
            summary = getString(R.string.provisioned_networks_notification_summary);
            type = Type.CHECK_BOX;
            // Same code rule as the open-network row, applied to the provisioned network setting.
            value = getSettingEnabled(m_wefiSettingChanger.getWfShowOpnNetworkNotif()) && isNotificationEnabled();
            enabled = isNotificationEnabled();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_wefiSettingChanger.setWfShowOpnNetworkNotif(getUserSettingValue((Boolean) value));
                }
            };
        }};
        return m_provisionedNetworksNotificationItem;
    }

    private SettingsListItem frequentlySeenNetworksNotificationItem(){
        m_frequentlySeenNetworksNotificationItem = new SettingsListItem() {{
            title = getString(R.string.suggest_spots_settings_title);
            summary = getString(R.string.suggest_spots_settings_summary);
            type = Type.CHECK_BOX;
            value = m_wefiSettingChanger.getWfSPOCSettingEnabled() && isNotificationEnabled();
            enabled = isNotificationEnabled();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // Unlike its siblings, this setting is a plain Boolean and is stored without
                    // the 11/10 code.
                    m_wefiSettingChanger.setWfSPOCSettingEnabled((Boolean) value);
                }
            };
        }};
        return m_frequentlySeenNetworksNotificationItem;
    }

    private SettingsListItem connectedWiFiNotificationItem(){
        m_connectedWiFiNotificationItem = new SettingsListItem() {{
            title = getString(R.string.connected_wifi_notification_title);
            summary = getString(R.string.connected_wifi_notification_summary);
            type = Type.CHECK_BOX;
            // Same code rule as the open-network row, applied to the connected Wi-Fi setting.
            value = getSettingEnabled(m_wefiSettingChanger.getWfShowConnectedWiFiNotif()) && isNotificationEnabled();
            enabled = isNotificationEnabled();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_wefiSettingChanger.setWfShowConnectedWiFiNotif(getUserSettingValue((Boolean) value));
                }
            };
        }};
        return m_connectedWiFiNotificationItem;
    }

    private SettingsListItem distanceUnitsItem() {
        // The current unit is read once; after that, the row's summary and value change only
        // through the dialog below.
        IGuiPrefs.DistanceUnits distanceUnits = GuiPrefs.getInstance().getDistanceUnits();
        final SettingsListItem distanceUnitItem = new SettingsListItem() {{
            title = getString(R.string.distnaceUnitsTitle);
            summary = getString(distanceUnits == IGuiPrefs.DistanceUnits.US
                    ? R.string.settingDistaceUnitsUS : R.string.settingDistaceUnitsMetric);
            type = Type.SIMPLE;
            value = distanceUnits;
        }};
        distanceUnitItem.action = new SettingsListItem.Action() {
            @Override
            public void onClick(Object value) {
                m_changedItemShowWaitingDialog = false;
                // The enum's getValue() is the checked index and
                // DistanceUnits.getDistanceUnits(which) maps a choice back, so both must follow
                // the order of R.array.distanceUnitsStr.
                showChoiceDialog(R.string.distnaceUnitsTitle, R.array.distanceUnitsStr, ((IGuiPrefs.DistanceUnits) value).getValue(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IGuiPrefs.DistanceUnits newDistanceUnit = IGuiPrefs.DistanceUnits.getDistanceUnits(which);
                        // The unit is stored in GuiPrefs, not in the changer, so this listener
                        // updates and redraws the row itself and shows no waiting dialog.
                        GuiPrefs.getInstance().setDistanceUnits(newDistanceUnit);
                        distanceUnitItem.summary = getString(newDistanceUnit == IGuiPrefs.DistanceUnits.US
                                ? R.string.settingDistaceUnitsUS : R.string.settingDistaceUnitsMetric);
                        distanceUnitItem.value = newDistanceUnit;
                        m_settingsListViewAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
            }
        };
        return distanceUnitItem;
    }

    private SettingsListItem wifiOnStandbyItem() {
        return new SettingsListItem() {{
            title = getString(R.string.standbyTitle);
            summary = getString(R.string.standbySummary);
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // Tries Wi-Fi IP settings, then Wi-Fi settings, then wireless settings, and
                    // stops at the first screen that opens. For example, if the first intent
                    // throws, its error is reported and the second is tried.
                    if (!openSettings(Settings.ACTION_WIFI_IP_SETTINGS, R.string.wifiOnStandby_IP_SETTINGS_ToastText)) {
                        if (!openSettings(Settings.ACTION_WIFI_SETTINGS, R.string.wifiOnStandby_WIFI_SETTINGS_ToastText)) {
                            openSettings(Settings.ACTION_WIRELESS_SETTINGS, R.string.wifiOnStandby_WIRELESS_SETTINGS_ToastText);
                        }
                    }
                }

                private boolean openSettings(String settings, int toastId) {
                    try {
                        startActivity(new Intent(settings));
                        // The toast appears only after startActivity returns without throwing, so
                        // a failed intent shows no toast.
                        Toast.makeText(SettingsActivity.this, toastId, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        ErrorReportsMngr.errorReport(e);
                        return false;
                    }
                    return true;
                }
            };
        }};
    }

    private SettingsListItem wifiOnStartupItem() {
        final SettingsListItem wifiOnStartupItem = new SettingsListItem() {{
            title = getString(R.string.startupTitle);
            summary = getString(R.string.startupSummary);
            type = Type.SIMPLE;
            // The value is a TurnWiFiOnPref whose value() is the checked index;
            // TurnWiFiOnPref.fromInt(which) maps a choice back, so R.array.settingWifiOnStartupStr
            // must list the options in that order.
            value = m_wefiSettingChanger.getTurnWiFiOnStartup();
        }};
        wifiOnStartupItem.action = new SettingsListItem.Action() {
            @Override
            public void onClick(Object value) {
                m_changedItemShowWaitingDialog = false;
                showChoiceDialog(R.string.startupTitle, R.array.settingWifiOnStartupStr, ((TurnWiFiOnPref)value).value(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TurnWiFiOnPref turnWiFiOnStartup = TurnWiFiOnPref.fromInt(which);
                        m_wefiSettingChanger.setWfTurnWiFiOnStartup(turnWiFiOnStartup);
                        // The row takes the new choice at once, so reopening the dialog checks it,
                        // while the waiting dialog stays up until the change is reported.
                        wifiOnStartupItem.value = turnWiFiOnStartup;
                        if (!isFinishing()) {
                            LoaderDialog.showWaitingDialog(SettingsActivity.this);
                        }
                        dialog.dismiss();
                        LOG.i("SettingActivity.wifiOnStartupItem - onClick - set WiFi on startup to ", getResources().getStringArray(R.array.settingWifiOnStartupStr)[which]);
                    }
                });
            }
        };
        return wifiOnStartupItem;
    }

    private SettingsListItem automaticWiFiItem() {
        return new SettingsListItem() {{
            title = getString(R.string.automaticWifiOnTitle);
            summary = getString(R.string.automaticWifiOnSummary);
            type = Type.CHECK_BOX;
            // Same rule as isBatteryOptimizationEnabled: DISABLE reads unchecked, ENABLE reads
            // checked, and DONT_CARE follows getWfAutomaticWiFiOnEnabled.
            BatteryOptimizationStatus status = m_wefiSettingChanger.getLastBatteryOptRequestedByApi();
            value = status != BatteryOptimizationStatus.DISABLE &&
                    (status != BatteryOptimizationStatus.DONT_CARE || m_wefiSettingChanger.getWfAutomaticWiFiOnEnabled());
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // The flipped value becomes an explicit ENABLE or DISABLE request, replacing
                    // whatever status was requested before, DONT_CARE included.
                    BatteryOptimizationStatus newStatus = (Boolean) value ? BatteryOptimizationStatus.ENABLE : BatteryOptimizationStatus.DISABLE;
                    m_wefiSettingChanger.setLastBatteryOptRequestedByApi(newStatus);
                }
            };
        }};
    }

    private SettingsListItem batteryLifeOptimizationItem() {
        // Child rows in display order. Building optimizeBatteryItem here may start the countdown
        // scheduler, and the suspend row is stored in m_suspendOptimizationItem.
        final List<SettingsListItem> extendedList = new ArrayList<>();
        extendedList.add(optimizeBatteryItem());
        extendedList.add(suspendBatteryOptimizationItem());
        extendedList.add(aboutBatteryOptimizationItem());

        return new SettingsListItem() {{
            title = getString(R.string.batteryLifeOptimizationTitle);
            summary = getString(R.string.batteryLifeOptimizationSummary);
            type = Type.EXTENDED;
            value = Boolean.FALSE;
            extendedItems = extendedList;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                }
            };
        }};
    }

    private SettingsListItem optimizeBatteryItem() {
        // When optimization is off, the countdown scheduler starts so that the summary can show
        // the time left in the suspension.
        final boolean automaticWifiOn = isBatteryOptimizationEnabled();
        if (!automaticWifiOn) {
            startRefreshBatterySuspendScheduler();
        }

        m_optimizeBatteryItem = new SettingsListItem() {{
            title = getString(R.string.optimizeBatteryTitle);
            summary = getString(R.string.optimizeBatterySummary);
            type = Type.CHECK_BOX;
            value = automaticWifiOn;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // Checking requests ENABLE and unchecking requests DISABLE; onSettingsChange
                    // then recomputes the value and starts or stops the scheduler.
                    BatteryOptimizationStatus status = (boolean)value ? BatteryOptimizationStatus.ENABLE : BatteryOptimizationStatus.DISABLE;
                    m_wefiSettingChanger.setLastBatteryOptRequestedByApi(status);
                }
            };
        }};
        return m_optimizeBatteryItem;
    }

    private boolean isBatteryOptimizationEnabled() {
        // For example, ENABLE gives true, DISABLE gives false, and DONT_CARE gives whatever
        // getWfAutomaticWiFiOnEnabled returns.
        BatteryOptimizationStatus status = m_wefiSettingChanger.getLastBatteryOptRequestedByApi();
        return (status != BatteryOptimizationStatus.DISABLE &&
                (status != BatteryOptimizationStatus.DONT_CARE || m_wefiSettingChanger.getWfAutomaticWiFiOnEnabled()));
    }

    private SettingsListItem suspendBatteryOptimizationItem() {
        String suspendPeriod = String.valueOf(m_wefiSettingChanger.getWfSwitchWiFiSuspendMinutes());
        // The value is the position of the stored minutes in R.array.suspend_period_minutes_val,
        // or -1 when they are absent, which leaves no option checked in the dialog.
        final int suspendIndex = Arrays.asList(getResources().getStringArray(R.array.suspend_period_minutes_val)).indexOf(suspendPeriod);

        m_suspendOptimizationItem = new SettingsListItem() {{
            title = getString(R.string.suspendBatteryOptimizationTitle);
            summary = getString(R.string.suspendBatteryOptimizationSummary);
            type = Type.SIMPLE;
            value = suspendIndex;
        }};
        m_suspendOptimizationItem.action = new SettingsListItem.Action() {
            @Override
            public void onClick(Object value) {
                m_changedItemShowWaitingDialog = false;
                // Labels come from R.array.suspend_period_str, but the chosen index is read from
                // R.array.suspend_period_minutes_val, so the two arrays must match in length and
                // order. For example, index 2 stores the third minutes value.
                showChoiceDialog(R.string.suspendBatteryOptimizationTitle, R.array.suspend_period_str, (Integer) value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_wefiSettingChanger.setWfSwitchWiFiSuspendMinutes(Integer.valueOf(getResources().getStringArray(R.array.suspend_period_minutes_val)[which]));
                        m_suspendOptimizationItem.value = which;
                        if (!isFinishing()) {
                            LoaderDialog.showWaitingDialog(SettingsActivity.this);
                        }
                        dialog.dismiss();
                        LOG.i("SettingActivity.suspendBatteryOptimizationItem - onClick - set suspend period of Automatic WiFi to ",
                                getResources().getStringArray(R.array.suspend_period_minutes_val)[which], " minutes.");
                    }
                });
            }
        };
        return m_suspendOptimizationItem;
    }

    private SettingsListItem aboutBatteryOptimizationItem() {
        final SettingsListItem aboutOptimizationItem = new SettingsListItem() {{
            // The title joins the About label and the suspend title with a space; the row has no
            // summary, and its dialog only shows text.
            title = BaseUtil.buildStr(getString(R.string.aboutMenuStr), " ", getString(R.string.suspendBatteryOptimizationTitle));
            type = Type.SIMPLE;
        }};
        aboutOptimizationItem.action = new SettingsListItem.Action() {
            @Override
            public void onClick(Object value) {
                m_changedItemShowWaitingDialog = false;
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(aboutOptimizationItem.title)
                        .setMessage(R.string.aboutSuspendBatteryOptimizationTitle)
                        .setPositiveButton(R.string.dialogOK, null)
                        .show();
            }
        };
        return aboutOptimizationItem;
    }

    private SettingsListItem diagnosticModeItem() {
        final List<SettingsListItem> extendedList = new ArrayList<SettingsListItem>();

        extendedList.add(enableDiagnosticModeItem());
        extendedList.add(diagnosticModeDurationItem());
        // The send-logs child is added only when the primary activity pref equals 3, so
        // m_sendLogItem stays null otherwise and the null checks below skip it.
        if (GuiPrefs.getInstance().getPrimaryActivity() == 3) {
            extendedList.add(sendLogItem());
        }

        return new SettingsListItem() {{
            title = getString(R.string.diagnosticModeTitle);
            summary = getString(R.string.diagnosticModeSummary);
            type = Type.EXTENDED;
            value = Boolean.FALSE;
            extendedItems = extendedList;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                }
            };
        }};
    }

    private SettingsListItem enableDiagnosticModeItem() {
        m_enableDiagnosticModeItem = new SettingsListItem() {{
            title = getString(R.string.diagnosticModeEnableTitle);
            summary = getString(R.string.diagnosticModeEnableSummary);
            type = Type.CHECK_BOX;
            value = m_wefiSettingChanger.getDiagnosticMode();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                    // Checking goes on only once storage permission is granted; if the permission
                    // must be requested, the confirmation dialog opens from
                    // onRequestPermissionsResult instead. Only that dialog's OK writes the
                    // setting.
                    if (((Boolean) value).booleanValue()) {
                        if (isStoragePermissionGranted()) {
                            showDiagnosticModeDialog();
                        }
                    } else {
                        // Unchecking takes effect at once and greys out the send-logs row.
                        m_wefiSettingChanger.setDiagnosticMode(false);
                        if (m_sendLogItem != null) {
                            m_sendLogItem.enabled = false;
                        }

                        if (!isFinishing()) {
                            LoaderDialog.showWaitingDialog(SettingsActivity.this);
                        }
                    }
                }
            };
        }};
        return m_enableDiagnosticModeItem;
    }

    private void showDiagnosticModeDialog() {
        if (!isFinishing()) {
            // The dialog has only OK and cannot be cancelled; its one exit is OK, which turns
            // diagnostic mode on and enables the send-logs row.
            new AlertDialog.Builder(SettingsActivity.this)
                    .setMessage(R.string.diagnostic_mode_change_message)
                    .setPositiveButton(R.string.dialogOK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    m_wefiSettingChanger.setDiagnosticMode(true);
                                    if (m_sendLogItem != null) {
                                        m_sendLogItem.enabled = true;
                                    }
                                    dialog.dismiss();
                                    if (!isFinishing()) {
                                        LoaderDialog.showWaitingDialog(SettingsActivity.this);
                                    }
                                }
                            })
                    .setCancelable(false)
                    .show();
        }
    }


    private SettingsListItem diagnosticModeDurationItem() {
        // Durations are kept as strings; the row's value is the index of the stored one in
        // R.array.settingDiagnosticDurationVal, or -1 when it is absent.
        final String diagnosticDurationInMinutes = m_wefiSettingChanger.getDiagnosticDurationInMinutes();
        final int durationIndex = Arrays.asList(getResources().getStringArray(R.array.settingDiagnosticDurationVal)).indexOf(diagnosticDurationInMinutes);

        m_diagnosticDurationItem = new SettingsListItem() {{
            title = getString(R.string.diagnosticDurationTitle);
            summary = getString(R.string.diagnosticDurationSummary);
            type = Type.SIMPLE;
            value = durationIndex;
        }};
        m_diagnosticDurationItem.action = new SettingsListItem.Action() {
            @Override
            public void onClick(Object value) {
                m_changedItemShowWaitingDialog = false;
                String foreverStr = getResources().getString(R.string.settingDiagnosticDurationForever);
                String []diagnosticDurationStr = getResources().getStringArray(R.array.settingDiagnosticDurationStr);
                // hide the last ("forever") option unless it is allowed
                if (foreverStr.equals(diagnosticDurationStr[diagnosticDurationStr.length -1]) && !GuiPrefs.getInstance().getShowDiagnosticForeverDuration()) {
                    // Copies every label but the last, so the indices of the shown options still
                    // match R.array.settingDiagnosticDurationVal and the shared listener maps them
                    // unchanged. For example, eight labels give seven options, indices 0 to 6.
                    CharSequence []  sevenDurationStr = new CharSequence[diagnosticDurationStr.length - 1];
                    for (int i = 0 ; i < diagnosticDurationStr.length - 1 ;i++ ){
                        sevenDurationStr[i] = diagnosticDurationStr[i];
                    }
                    showChoiceDialog(R.string.diagnosticDurationTitle, sevenDurationStr,(int)value, m_diagnosticDurationChangedListener);
                } else {
                    showChoiceDialog(R.string.diagnosticDurationTitle, R.array.settingDiagnosticDurationStr, (int) value, m_diagnosticDurationChangedListener);
                }
            }
            // Both dialog variants share this listener, created along with the action object; it
            // stores the value string at the chosen index and keeps that index as the row's value.
            private DialogInterface.OnClickListener m_diagnosticDurationChangedListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_wefiSettingChanger.setDiagnosticDurationInMinutes(getResources().getStringArray(R.array.settingDiagnosticDurationVal)[which]);
                    m_diagnosticDurationItem.value = which;
                    if (!isFinishing()) {
                        LoaderDialog.showWaitingDialog(SettingsActivity.this);
                    }
                    dialog.dismiss();
                    LOG.i("SettingActivity.diagnosticModeDurationItem - onClick - set diagnostic mode duration to", getResources().getStringArray(R.array.settingDiagnosticDurationStr)[which]);
                }
            };
        };
        return m_diagnosticDurationItem;
    }

    private SettingsListItem sendLogItem() {
        m_sendLogItem = new SettingsListItem() {{
            title = getString(R.string.sendLogsTitle);
            summary = getString(R.string.sendLogsSummary);
            type = Type.SIMPLE;
            // Enabled only while diagnostic mode is on; the diagnostic toggle and its confirmation
            // dialog change this flag later.
            enabled = m_wefiSettingChanger.getDiagnosticMode();
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // Checked without asking: askStoragePermission asks once, and its grant sends the logs.
                    if (PermissionType.WRITE_EXTERNAL_STORAGE.enabled()) {
                        sendLogs();
                    } else {
                        askStoragePermission();
                    }
                }
            };
        }};
        return m_sendLogItem;
    }

    private void askStoragePermission() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-element array holding the write-storage permission.
        String permissionArray[] = permissions.toArray(new String[permissions.size()]);
        // This uses PERMISSIONS_REQUEST, whose grant onRequestPermissionsResult answers by sending
        // the logs.
        requestPermissionUseCase.invoke(this, permissionArray, PERMISSIONS_REQUEST);
    }

    private SettingsListItem feedbackItem() {
        return new SettingsListItem() {{
            // The title is picked when the list is built: with diagnostic mode on it gets the
            // send-logs label, otherwise the feedback label; both variants send logs the same way.
            if (m_wefiSettingChanger.getDiagnosticMode()) {
                title = getString(R.string.sendLogsMenuStr);
                summary = getString(R.string.settingsFeedbackSummary);
                type = Type.SIMPLE;
            } else {
                title = getString(R.string.feedbackMenuStr);
                summary = getString(R.string.settingsFeedbackSummary);
                type = Type.SIMPLE;
            }
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    // Checked without asking: askStoragePermission asks once, and its grant sends the logs.
                    if (PermissionType.WRITE_EXTERNAL_STORAGE.enabled()) {
                        sendLogs();
                    } else {
                        askStoragePermission();
                    }
                }
            };
        }};
    }

    private SettingsListItem forceSendData() {
        return new SettingsListItem() {{
            title = getString(R.string.forceSendDataMenuStr);
            summary = getString(R.string.forceSendDataSummary);
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                    // Runs only after initialization, because the click listener holds back
                    // actions of rows that are not EXTENDED until init; the three commands are
                    // issued in this order.
                    WeFiCmds cmds = GuiSingleWefiApp.getInstance().cmds();
                    cmds.ForceServerTalk();
                    cmds.launchUxtFileCreation();
                    cmds.uploadAllUxtFiles();
                }
            };
        }};
    }

    private SettingsListItem aboutItem() {
        // The app label is read once and formatted into the About summary.
        final String appName = getString(getApplicationInfo().labelRes);
        return new SettingsListItem() {{
            title = getString(R.string.settingsAboutTitle);
            summary = String.format(getString(R.string.settingsAboutSummary), appName);
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                    showAboutDialog();
                    m_aboutCounter++;
                    LOG.d("m_aboutCounter: ", m_aboutCounter);
                    IGuiPrefs guiPrefs = GuiPrefs.getInstance();
                    // enable debug mode after the about item was clicked 5 times
                    if (m_aboutCounter < 5 || guiPrefs.getDebugMode()) {
                        return;
                    }
                    // For example, taps one to four return early; the fifth, with debug mode off,
                    // sets it, appends the development row and reattaches the adapter, and later
                    // taps return because debug mode is on.
                    guiPrefs.setDebugMode(true);
                    m_settingsListViewAdapter.add(developmentItem());
                    m_settingsListView.setAdapter(m_settingsListViewAdapter);
                }
            };
        }};
    }

    private SettingsListItem developmentItem() {
        return new SettingsListItem() {{
            title = getString(R.string.settingsDevelopmentTitle);
            // The summary arguments are the dev-mode label from getDevMode, then the label and the
            // package name from getProductFlavors, which is called twice.
            summary = String.format(getString(R.string.settingsDevelopmentSummary), getDevMode(), getProductFlavors()[1], getProductFlavors()[0]);
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                    Intent i = new Intent(SettingsActivity.this, DevelopmentActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            };
        }};
    }

    private String getDevMode() {
        // Returns the R.string.off label on every call.
        return getString(R.string.off);
    }

    private SettingsListItem trialItem() {
        getString(getApplicationInfo().labelRes);
        SettingsListItem item = new SettingsListItem() {{
            title = getString(R.string.settingsTrialTitle);
            summary = getString(R.string.settingsTrialSummary);
            type = Type.SIMPLE;
            action = new Action() {
                @Override
                public void onClick(Object value) {
                    m_changedItemShowWaitingDialog = false;
                    // Opens TrialActivity in a new task; the row is listed only when
                    // isShowTrailInMenu finds the meta-data flag.
                    Intent i = new Intent(SettingsActivity.this, TrialActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            };
        }};
        return item;
    }

    private String[] getProductFlavors() {
        // Index 0 holds the package name. Index 1 holds a label chosen by the switch for the
        // package names it lists, and stays null for any other package.
        String[] flavorsAndPackageName = new String[2];
        flavorsAndPackageName[0] = getApplicationContext().getPackageName();
        switch (flavorsAndPackageName[0]) {//flavorsAndPackageName[0] - packageName
            case "com.bratenor.tc.go":
                flavorsAndPackageName[1] = "WeFi Connect Go";
                break;
            case "com.bratenor.wefi":
                flavorsAndPackageName[1] = "WeFi Pro / Consumer";
                break;
            case "com.bratenor.wefi.beta":
                flavorsAndPackageName[1] = "WeFi Beta";
                break;
        }

        return flavorsAndPackageName;
    }

    private void refreshBatteryOptimizationItem() {
        try {
            // Called on the UI thread by the scheduler's task. While optimization is off, it
            // rewrites the battery row's summary as the base text plus the prefix and the time
            // left, or as the base text alone when no time is left.
            boolean isOptimizationEnabled = isBatteryOptimizationEnabled();
            if (!isOptimizationEnabled) {
                String suspend = getOptimizeBatterySuspendTime(getCurrentState());
                LOG.d("SettingsActivity.refreshBatteryOptimizationItem - suspend=", suspend);
                m_optimizeBatteryItem.summary = getString(R.string.optimizeBatterySummary) + (suspend == null ? ""  // integrate the battery optimization timer suspend status into the summary of "Optimize battery life" item in the Settings UI
                        : (getString(R.string.suspendBatteryOptimizationTimerPrefix) + suspend));
            }
            // The redraw runs whether or not the summary changed; any exception is reported, and
            // the next scheduled run tries again.
            m_settingsListViewAdapter.notifyDataSetChanged();
        } catch (Exception error) {
            ErrorReportsMngr.errorReport(error);
        }
    }

    /********/
    /* UTIl */
    /********/
    private AlertDialog showChoiceDialog(final int title, final int array, final int checkedItem, DialogInterface.OnClickListener listener) {
        // Single-choice dialog over an array resource. A tap reports its index to listener without
        // closing the dialog, so each listener dismisses it; Cancel only closes it, and a
        // checkedItem of -1 checks nothing.
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(array, checkedItem, listener)
                .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private AlertDialog showChoiceDialog(final int title, final CharSequence[] array, final int checkedItem, DialogInterface.OnClickListener listener) {
        // Same dialog for an explicit label array, used when the diagnostic duration list is
        // shortened.
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(array, checkedItem, listener)
                .setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private String getOptimizeBatterySuspendTime(WeFiExtendedState currentState) {
        if (currentState == null) {
            return null;
        }
        // Time left is the last suspend time plus the suspend period in milliseconds minus now.
        // For example, a 90-minute period begun 25.5 minutes ago leaves 3,870,000 ms; 3,870,000 /
        // 60,000 is 64, plus 1 gives 65 minutes.
        long timeLeftMillis = currentState.getLastSuspendTime() + m_wefiSettingChanger.getWfSwitchWiFiSuspendMinutes() * 60 * 1000 - WeFiTimeType.localTimeInMillis();
        LOG.d("SettingsActivity.getOptimizeBatterySuspendTime - timeLeftMillis = ", timeLeftMillis);
        String timeStr = null;
        final String hours = getString(R.string.hourShort);
        final String minutes = getString(R.string.minuteShort);
        // No state, or no time left, gives null, which the caller shows as the bare summary.
        if (timeLeftMillis > 0) {
            StringBuilder timeSb = new StringBuilder();
            long timeLeftMinutes = timeLeftMillis / (1000 * 60) + 1;  // (+1) round up the countdown
            long timeLeftHours = timeLeftMinutes / 60;

            // Hours appear only when nonzero, and leftover minutes only when nonzero; for example,
            // 65 minutes becomes "1", the hour suffix, "5" and the minute suffix.
            if (timeLeftHours > 0) {
                timeSb.append(timeLeftHours);
                timeSb.append(hours);
            }

            timeLeftMinutes -= timeLeftHours * 60;
            if (timeLeftMinutes > 0) {
                timeSb.append(timeLeftMinutes);
                timeSb.append(minutes);
            }

            timeStr = timeSb.toString();
        }
        return timeStr;
    }

    private void startRefreshBatterySuspendScheduler() {
        // Builds a new executor only when none exists or the last one was shut down, so repeated
        // calls while it runs add no second task.
        if (m_batterySuspendTimeRefreshScheduler == null || m_batterySuspendTimeRefreshScheduler.isShutdown()) {
            m_batterySuspendTimeRefreshScheduler = Executors.newScheduledThreadPool(1);
            Runnable periodicTask = new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshBatteryOptimizationItem();
                            LOG.d("SettingsActivity.startRefreshBatterySuspendScheduler - run refreshBatteryOptimizationItem()");
                        }
                    });
                }
            };

            // The first refresh runs at once, then one every 120 seconds; the pool thread only
            // posts refreshBatteryOptimizationItem to the UI thread, where the list may be
            // touched.
            m_batterySuspendTimeRefreshScheduler.scheduleAtFixedRate(periodicTask, 0, 120, TimeUnit.SECONDS);
        }
    }

    private void stopRefreshBatterySuspendScheduler() {
        if (m_batterySuspendTimeRefreshScheduler != null && !m_batterySuspendTimeRefreshScheduler.isShutdown()) {
            // After shutdown no further runs start, and isShutdown then lets
            // startRefreshBatterySuspendScheduler create a fresh executor.
            m_batterySuspendTimeRefreshScheduler.shutdown();
        }
    }

    private boolean isNotificationEnabled(){
        // Notifications count as off only when the stored choice is the string "2"; any other
        // value, for example "0", counts as on.
        return !m_wefiSettingChanger.getCurInetNotif().equals("2");
    }

    private boolean getSettingEnabled(int userSetting) {
            // Reads the last decimal digit: 11 and 21 give true, 10 gives false; this pairs with
            // getUserSettingValue.
            return (userSetting%10 == 1);
    }

    /**********/
    /*Permissions*/
    /**********/
    public boolean isStoragePermissionGranted() {
        // From API 23 the permission is checked at run time. When it is missing, the request goes
        // out with WRITE_STORAGE_REQUEST and false is returned, so the caller waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionType permissionType = PermissionType.WRITE_EXTERNAL_STORAGE;
            if (permissionType.enabled()) {
                LOG.d("SettingsActivity.isStoragePermissionGranted = ", "Permission is granted");
                return true;
            } else {
                LOG.d("SettingsActivity.isStoragePermissionGranted = ", "Permission is revoked");
                requestPermissionUseCase.invoke(this, WRITE_EXTERNAL_STORAGE, WRITE_STORAGE_REQUEST);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            LOG.d("SettingsActivity.isStoragePermissionGranted = ", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only this request code opens the diagnostic confirmation. A grant here shows that
            // dialog for the diagnostic item, the one item that asks through
            // isStoragePermissionGranted. A denial only logs.
            case WRITE_STORAGE_REQUEST: {
                // An empty result array, as Android delivers when the request is interrupted,
                // skips both branches.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showDiagnosticModeDialog();
                        LOG.d("SettingsActivity.onRequestPermissionsResult = ", "Permission: " + permissions[0] + "was " + grantResults[0]);
                    } else {
                        LOG.d("SettingsActivity.onRequestPermissionsResult = ", "Permission is revoked");
                    }
                }
                break;
            }
            // A grant asked by askStoragePermission sends the logs that the tap asked for.
            case PERMISSIONS_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendLogs();
                }
                break;
            }
        }
        // Every result is passed on to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /*********************/
    /*Persistent Storage*/
    /********************/
    private static File getLogsDir(final String inSubDir) {
        // Returns the sub-directory under the zipped-logs folder of external storage, creating
        // missing directories, or null when no external storage is present; the File is returned
        // even if mkdirs fails.
        final boolean     storageIsPresent = WeFiUtil.isExternalMemPresent();
        if (storageIsPresent) {
            final File        sdRoot  = Environment.getExternalStorageDirectory();
            final File        wefiDir = new File(sdRoot, "/wefi/WeFiZippedLogs/");
            final File        logsDir = new File(wefiDir, inSubDir);
            logsDir.mkdirs();
            return logsDir;
        } else {
            return null;
        }
    }


    private static boolean isListEmpty(File[]  inList) {
        // True for a null array or one of length zero.
        return ((inList == null) || (inList.length == 0));
    }

    private void sendLogs(){
        // Replaces the VM policy with a default builder's policy, which enables no checks, so any
        // VM checks set earlier are dropped before the log mail is requested.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        final File           logFilesDir = getLogsDir("WeFiLog");
        // The directory is only checked for and created here; sendLogMail is not passed it.
        if (logFilesDir != null) {
            GuiSingleWefiApp.getInstance().cmds().sendLogMail();
        }
        else
            LOG.d("logDirectory is null.");
    }

    private int getUserSettingValue(boolean value){
        // Encodes a checkbox state for the notification settings: true gives 11 and false gives
        // 10.
        return (value?11:10);
    }
}
