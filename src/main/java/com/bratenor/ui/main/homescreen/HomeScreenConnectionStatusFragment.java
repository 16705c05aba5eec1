/*
 * Shows the home screen's connection status: which kind of network is in use (Wi-Fi, WiMAX,
 * cellular or none), its name, score and tag, any internet or login problem, and buttons that
 * return to automatic mode, turn Wi-Fi on or hold the current connection. updateFragment takes one
 * WeFiExtendedState, picks a Network kind with getNetwork, and then runs a fixed chain of setters
 * that each rewrite one part of the views, starting from visibility defaults it resets on every
 * redraw. The stay-connected choice lives in m_stayConnected, is mirrored in the "wefi" shared
 * preferences and is reported through cmds().notifyStayConnectedEvent on each change. Tagging,
 * permission and captive-login flows open other activities, and onActivityResult tells their
 * results apart by request code.
 */
package com.bratenor.ui.main.homescreen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.domain.permissions.RequestPermissionUseCase;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.common.WeFiWiFiAvailability;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.cptv.WeFiCaptiveBrowserActivity;
import com.bratenor.ui.base.dialog.NetworkScoreDialogActivity;
import com.bratenor.ui.base.dialog.PhonePermissionDialogActivity;
import com.bratenor.ui.base.dialog.ugm.UgmDialogActivity;
import com.bratenor.ui.common.GuiPrefs;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.wefiuilibs.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeScreenConnectionStatusFragment extends HomeScreenFragment
{
    /**
     * Request code handed to RequestPermissionUseCase when the phone-permission dialog returns OK;
     * it differs from the two activity request codes below.
     */
    private final int PERMISSIONS_CON_STATUS_BAR_REQUEST = 11;
    /**
     * Key of the stay-connected flag in the PREF_NAME preferences; read in getStayConnectedStatus
     * and written in setStayConnectedStatus.
     */
    private final String STAY_CONNECTED_STATUS = "stay_connected";
    /**
     * Preferences file holding both the stay-connected flag and the "wifi_control_warning" flag.
     */
    private final String PREF_NAME = "wefi";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the tagging dialog (1) from
     * the phone-permission dialog (21) by these values.
     */
    private static final int UGM_DIALOG_ACTIVITY = 1;
    private static final int PHONE_DIALOG = 21;
    private View m_connectionDetailsLayout;//Statitstics and ssid/ status text views + tag image
    private View m_networkLayout;//text views of internet status
    /**
     * Clickable area that opens the tagging dialog; its listener is cleared and re-bound on every
     * update, and it is made unclickable while the dialog is open.
     */
    private View m_tapToTagAreaLayout;
    /**
     * Prompt shown when phone-state permission is not enabled; tapping it runs checkPermissions.
     */
    private TextView tvHide;
    /**
     * Warning shown only on the matched manufacturer while the "wifi_control_warning" preference
     * is still true.
     */
    private TextView tvWarning;

    private TextView m_statusTextView;
    private TextView m_networkNameTextView;
    private TextView m_networkStatusTextView;
    private TextView m_cellWifiAvailableTextView;
    private TextView m_networkScore;
    private ImageView m_tagImage;
    private Button m_stayConnectedButton;
    private Button m_connectionButton;

    /**
     * True when the active access point already has an affinity, so the prompt reads "retag" and
     * the dialog opens in retag mode; written by setWiFiTaggingViews, read by the tap-to-tag
     * listener.
     */
    private boolean m_isRetag = false;
    /**
     * In-memory copy of the stay-connected choice; every change goes through
     * setStayConnectedStatus so the stored value matches it.
     */
    private boolean m_stayConnected = false;
    /**
     * Holds the enum name of the last Network kind (such as "WIFI"), not an SSID; empty until the
     * first update records one.
     */
    private String m_connectedNetwork = "";
    private RequestPermissionUseCase requestPermissionUseCase = new RequestPermissionUseCase();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
    {
        try
        {
            m_fragmentView = inflater.inflate(R.layout.home_screen_connection_status_fragment_layout, container, false);

            // The stored flag is loaded first and then announced, so the stay-connected state on
            // the command side matches the preference each time the view is built: a stored true
            // sends SCE_START, while false or a failed read sends SCE_END.
            getStayConnectedStatus();
            notifyStayConnected(m_stayConnected ? WeFiStayConnectedEvent.SCE_START : WeFiStayConnectedEvent.SCE_END);

            // Must run before the tvHide and tvWarning lines below, which would otherwise
            // dereference null fields.
            findComponents();

            // Visibility depends only on the phone-state permission, but the tap handler checks
            // both location permissions as well and hides the prompt only when all three are
            // granted.
            if(!PermissionType.READ_PHONE_STATE.enabled()) {
                tvHide.setVisibility(View.VISIBLE);
                tvHide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPermissions();
                    }
                });
            } else {
                tvHide.setVisibility(View.GONE);
            }

            // Lower-casing first makes the match ignore case; the warning also needs the stored
            // preference to be absent or true.
            String mnfctr = Build.MANUFACTURER;
            mnfctr = mnfctr.toLowerCase();
            if(mnfctr.contains("xiaomi") && getShowWifiControlWarning()) {
                tvWarning.setVisibility(View.VISIBLE);
                tvWarning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMiuiPermissionDialog();
                    }
                });
            }

        }
        catch(final Throwable ex)
        {
            // Any failure while wiring the views is reported and the view is still returned, so
            // the screen may show with some listeners missing.
            ErrorReportsMngr.errorReport(ex);
        }
        return m_fragmentView;
    }

    /**
     * Asks whether to open the permission screen; OK runs goToMiuiPermissionsScreen, while "not
     * now" only cancels, so the preference stays true and the warning is shown again the next time
     * the view is created.
     */
    private void showMiuiPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.miuiPrmsnDialogTitle);
        builder.setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                goToMiuiPermissionsScreen();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.notNowBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void goToMiuiPermissionsScreen() {
        try {
            // The Wi-Fi control setting is switched on first; a failure here is only printed, and
            // the remaining steps still run.
            GuiSingleWefiApp.getInstance().cmds().getSettingChanger().setWifiControl(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LOG.d("getWifiControl(): ", GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getWifiControl());
        // Storing false makes getShowWifiControlWarning return false from now on, so tvWarning
        // stays hidden on later onCreateView calls; the visible view is hidden right below.
        try {
            SingleWeFiApp
                    .getInstance()
                    .App()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("wifi_control_warning", false)
                    .apply();
        } catch (Exception e) {
            LOG.e("getShowWifiControlWarning(), Exception: ", e);
        }
        tvWarning.setVisibility(View.GONE);

        final String PACKAGE_NAME = getActivity().getPackageName();

        // An explicit component in the vendor's security app, with this app's package name as an
        // extra, so the permission editor opens directly on this app.
        final Intent i = new Intent("android.settings.APP_PERM_EDITOR");
        i.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        i.putExtra("extra_pkgname", PACKAGE_NAME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Starting an intent that no activity can handle throws ActivityNotFoundException, so the
        // launch is guarded; where the component is absent only an error is logged.
        if (isIntentAvailable(i, getActivity())) {
            getActivity().startActivity(i);
        } else {
            LOG.e("goToMiuiPermissionsScreen() Intent is not available!");
        }
    }

    /**
     * Returns true when at least one activity matches under MATCH_DEFAULT_ONLY; a null intent
     * gives false without querying the package manager.
     */
    private static boolean isIntentAvailable(Intent intent, Context context) {
        if (intent == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Public so that code outside the fragment can hide the permission prompt.
     */
    public void hideTvHide() {
        tvHide.setVisibility(View.GONE);
    }

    /**
     * When all three permissions are already granted the prompt is just hidden; otherwise an
     * explanation activity opens with PHONE_DIALOG, and only a RESULT_OK from it makes
     * onActivityResult ask the system for the permissions.
     */
    private void checkPermissions() {
        boolean coarseLocationGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean fineLocationGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStateGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if(coarseLocationGranted && fineLocationGranted && phoneStateGranted) {
            hideTvHide();
        } else {
            Intent intent = new Intent(getActivity(), PhonePermissionDialogActivity.class);
            startActivityForResult(intent, PHONE_DIALOG);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState)
    {
        super.onActivityCreated(savedState);
    }

    /**
     * Only reveals the details layout; updateFragment fills its contents.
     */
    @Override
    void initFragment(WeFiExtendedState state)
    {
        m_connectionDetailsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateFragment(WeFiExtendedState state)
    {
        try
        {
            checkFragment();

            // Visibility defaults for each redraw: the setters below switch on only what their
            // case needs, so the tag image, connection button and cellular Wi-Fi message never
            // linger from an earlier state.
            setVisible(View.VISIBLE, m_networkLayout, m_statusTextView, m_networkScore);
            setVisible(View.GONE, m_tagImage, m_connectionButton, m_cellWifiAvailableTextView);

            Network currentNetwork = getNetwork(state);

            // Because m_connectedNetwork holds the kind's name, a change of kind (say Wi-Fi to
            // cellular) ends stay-connected through refreshStayConnectedStatus, while moving
            // between two Wi-Fi access points does not; the first update only records the kind.
            if(currentNetwork!=null){
                if(m_connectedNetwork.equals("") || currentNetwork.name().equals(m_connectedNetwork)){
                    m_connectedNetwork = currentNetwork.name();
                }else{
                    m_connectedNetwork = currentNetwork.name();
                    refreshStayConnectedStatus();
                }
            }

            // Order matters: setNetworkNameTextView makes the name and status views visible before
            // setNetworkStatusViews may hide them again for the cellular Wi-Fi message.
            setStatusTextView(currentNetwork, state);
            setNetworkNameTextView(currentNetwork, state);
            setNetworkStatusViews(currentNetwork, state);
            setConnectionButton(currentNetwork, state);
            setStayConnectedButton(currentNetwork, state);
            setNetworkScore(currentNetwork, state);
        }
        catch(Throwable ex)
        {
            // A failure partway leaves the views as far as the chain got; it is only logged.
            LOG.e(ex);
        }
    }

    /**
     * Runs once the tagging result is in: the waiting dialog opened by onActivityResult is closed
     * in every case, but the tag icon and prompt are redrawn only when the state reports success.
     */
    void onUGMUpdateFinished(WeFiExtendedState state) {
        dismissWaitingDialog();
        if(state.isUgmSuccess()) {
            setWiFiTaggingViewsAccordingToUgmStatus(state.getActiveAP(), state.getServerState());
        }
    }

    /**
     * Ends stay-connected on the command side, in the field and in preferences together, then
     * repaints the button so all three agree; called when the network kind changes.
     */
    void refreshStayConnectedStatus() {
        LOG.d("refreshStayConnectedStatus()");
        notifyStayConnected(WeFiStayConnectedEvent.SCE_END);
        m_stayConnected = false;
        setStayConnectedStatus(m_stayConnected);
        setStayConnectedButtonView();
    }

    private void notifyStayConnected(WeFiStayConnectedEvent eventType) {
        try {
            // Exceptions are logged and swallowed, so callers still update the flag and preference
            // even if the notice fails.
            SingleWeFiApp.getInstance().cmds().notifyStayConnectedEvent(eventType);
        } catch (Exception e) {
            LOG.e("notifyStayConnected(), Exception: ", e);
        }
    }

    /**
     * Called from onCreateView right after inflation; every view field the setters use is assigned
     * here.
     */
    private void findComponents()
    {
        m_connectionDetailsLayout = findViewCheckNoNull(R.id.homeScreenConnectionDetailsLayout);
        m_networkLayout = findViewCheckNoNull(R.id.networkLayout);
        m_tapToTagAreaLayout = findViewCheckNoNull(R.id.tapToTagAreaLayout);

        m_statusTextView = (TextView) findViewCheckNoNull(R.id.statusTextView);
        m_networkNameTextView = (TextView) findViewCheckNoNull(R.id.networkNameTextView);
        m_networkStatusTextView = (TextView) findViewCheckNoNull(R.id.networkStatusTextView);
        m_cellWifiAvailableTextView = (TextView) findViewCheckNoNull(R.id.cellWifiAvailableTextView);
        m_networkScore = (TextView) findViewCheckNoNull(R.id.tvNetworkScore);
        tvHide = (TextView) findViewCheckNoNull(R.id.tvHide);
        tvWarning = (TextView) findViewCheckNoNull(R.id.tvWarning);
        m_tagImage = (ImageView) findViewCheckNoNull(R.id.tagImage);
        m_connectionButton = (Button) findViewCheckNoNull(R.id.connectionButton);
        m_stayConnectedButton = (Button) findViewCheckNoNull(R.id.btnStayConnected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A confirmed tagging dialog shows the waiting dialog until onUGMUpdateFinished closes it;
        // a cancelled one shows nothing.
        if((resultCode == Activity.RESULT_OK) && (requestCode == UGM_DIALOG_ACTIVITY)) {
            showWaitingDialog();
        }
        if(requestCode == UGM_DIALOG_ACTIVITY) {
            // Any tagging result, OK or not, re-enables the tap area that its click listener
            // disabled to block a second dialog.
            m_tapToTagAreaLayout.setClickable(true);
        }
        if(requestCode == PHONE_DIALOG && resultCode == Activity.RESULT_OK) {
            // A cancelled phone-permission dialog requests nothing, so the prompt stays visible
            // for another try.
            requestPermissionUseCase.invoke(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_CON_STATUS_BAR_REQUEST);

        }
    }

    /**
     * Kind of network in use, chosen by getNetwork in the order WIFI, WIMAX, CELL, NONE; every
     * setter switches on it.
     */
    private enum Network
    {
        NONE,
        WIFI,
        WIMAX,
        CELL
    }

    /**
     * Priority: FOREIGN connection mode wins and shows "connected to" even with no network; then
     * NONE; then Wi-Fi checking internet; then Wi-Fi associating or in DHCP; anything else keeps
     * the default. Example: Wi-Fi in DHCP_PHASE while the internet result is WF_CHECK_IN_PROGRESS
     * shows "checking internet", since that test comes first.
     */
    private void setStatusTextView(Network network, WeFiExtendedState state) {

        String statusStr = getString(R.string.connectedTo);

        if (state.getConnectionMode().equals(WeFiConnectionModeType.FOREIGN)){
            statusStr = getString(R.string.connectedTo);
        }else if(network.equals(Network.NONE)){
            statusStr = getString(R.string.notConnected);
        }
        else if(network.equals(Network.WIFI)&&(isCheckingInternetWifi(state))){
            statusStr = getString(R.string.checkingInternetOnWifi);
        }
        else if(network.equals(Network.WIFI)&&isConnectingWifi(state.getActiveAP(), state)){
            statusStr = getString(R.string.connectingTo);
        }

        m_statusTextView.setText(statusStr);
        LOG.d("HomeScreenConnectionStatusFragment.setStatusTextView: connection status - ", statusStr);
    }

    /**
     * Only Wi-Fi shows a score: exactly 10 shows "10", 0 shows "N", any other value goes through
     * formatScore, so 7.36 shows "7.4". Tapping opens the score dialog with the SSID and the shown
     * text.
     */
    private void setNetworkScore(Network network, WeFiExtendedState state) {
        if(m_networkScore == null) return;
        if(network == Network.WIFI){
            String score;
            if(state.getActiveAP().getNetworkScore() == 10) {
                score = "10";
            } else if(state.getActiveAP().getNetworkScore() == 0){
                score = "N";
            } else {
                score = formatScore(state.getActiveAP().getNetworkScore());
            }

            m_networkScore.setText(score);
            // Copied into a final local so the listener passes the text shown at this redraw; the
            // SSID is read from the same state object when tapped.
            final String networkScoreStr = score;
            m_networkScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SingleWeFiApp.getInstance().App(), NetworkScoreDialogActivity.class);
                    intent.putExtra("network_ssid", state.getActiveAP().getSSID());
                    intent.putExtra("network_score", networkScoreStr);
                    // The intent is built on the application context, and starting an activity
                    // from outside an activity needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    SingleWeFiApp.getInstance().startActivity(intent, true);
                }
            });

            m_networkScore.setVisibility(View.VISIBLE);
        }else {
            m_networkScore.setVisibility(View.GONE);
        }
    }

    /**
     * "##.#" keeps at most one fraction digit and drops a trailing zero, so 8.0 gives "8" and 7.36
     * gives "7.4"; Locale.US keeps the separator a dot whatever the device language. A new
     * formatter is built per call.
     */
    private String formatScore(double score) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        df.applyPattern("##.#");

        return df.format(score);
    }

    /**
     * Wi-Fi shows the SSID, or the unknown-SSID text when it is empty or only spaces; cellular
     * shows the current operator name; WiMAX hides the name but keeps the status; NONE hides both.
     * INVISIBLE rather than GONE keeps their layout space.
     */
    private void setNetworkNameTextView(Network network, WeFiExtendedState state)
    {
        setVisible(View.VISIBLE, m_networkNameTextView, m_networkStatusTextView);
        switch(network)
        {
            case WIFI:
                final String ssid = state.getActiveAP().getSSID();
                final String ssidTxt = TextUtils.isEmpty(ssid.trim()) ?
                        getString(R.string.unknownSsid) : ssid;
                m_networkNameTextView.setText(ssidTxt);
            break;
            case WIMAX:
                m_networkNameTextView.setVisibility(View.INVISIBLE);
            break;
            case CELL:
                m_networkNameTextView.setText(state.getActiveCell().getCurrentNetworkOperatorName());
            break;
            case NONE:
                setVisible(View.INVISIBLE, m_networkNameTextView, m_networkStatusTextView);
            break;
            default:
            break;
        }
        m_networkNameTextView.setSelected(true);//applies marquee effect to long names by triggering 'focus'
        LOG.d("HomeScreenConnectionStatusFragment.setNetworkNameTextView: network name - ", m_networkNameTextView.getText(), ", visible - ", m_networkNameTextView.getVisibility());
    }

    /**
     * Resets the colour and clears the tap-to-tag listener first, so only the Wi-Fi path, through
     * setOnStatusTextViewTapping, leaves a working tag tap. WiMAX shows a fixed 4G type, and the
     * cellular case does anything only while Wi-Fi is not connected.
     */
    private void setNetworkStatusViews(Network network, WeFiExtendedState state)
    {
        m_networkStatusTextView.setVisibility(View.VISIBLE);
        m_networkStatusTextView.setTextColor(getResources().getColor(R.color.weFiSecondaryColor));
        m_tapToTagAreaLayout.setOnClickListener(null);
        switch(network)
        {
            case WIFI:
                // Order matters: the tag prompt goes first, so an internet problem's text, set
                // next in the same text view, replaces it.
                setWiFiTaggingViewsAccordingToUgmStatus(state.getActiveAP(), state.getServerState());
                if (!(state.getWiFiState().equals(WeFiWiFiState.INTERNET)))
                {
                    setNetworkStatusTextViewInternetStatus(network, state);
                }
                break;
            case WIMAX:
                m_networkStatusTextView.setText(String.format(
                        getString(R.string.cellularNetworkType), getString(R.string.network4G)));
                break;
            case CELL:
                if(!state.isWiFiConnected()){
                    String cellularNetworkName = state.getActiveCell().getCurrentNetworkOperatorName();
                    // When the current operator id equals the SIM home id and neither is -1, the
                    // home operator name is used: ids 7 and 7 give the home name, 7 and -1 keep
                    // the current name.
                    int cell_mnc = state.getActiveCell().getCurrentNetworkOperatorId();
                    int cell_sim_homeid = state.getActiveCell().getHomeNetworkOperatorId();
                    if(cell_mnc != -1 && cell_sim_homeid != -1
                            && cell_mnc == cell_sim_homeid) {
                        cellularNetworkName = state.getActiveCell().getHomeNetworkOperatorName();
                    }
                    m_networkStatusTextView.setText(String.format(
                            getString(R.string.cellularNetworkType), ""));

                    String recommendedSsid = null;
                    // The stored list chooses the source: null means the recommended access point
                    // from the availability data; otherwise the first visible access point whose
                    // lower-cased SSID is in the list and is not blacklisted. List entries
                    // therefore match only if stored in lower case, and an empty list never
                    // matches.
                    ArrayList<String> betterCellMessageSsidsList = GuiPrefs.getInstance().getBetterCellMessageSsidsList();
                    if (betterCellMessageSsidsList == null)
                    {
                        // an ssid from visible ssid list wasn't provided - show message for most available ssid
                        WeFiWiFiAvailability wiFiAvailability = state.getWiFiAvailability();
                        if(wiFiAvailability != null) {
                            WeFiAPInfo availableSsid = wiFiAvailability.RecommendedAccessPoint();
                            if(availableSsid != null) {
                                String availableSsidStr = availableSsid.getSSID();
                                recommendedSsid = availableSsidStr;
                                LOG.d("cellWifiAvailable - show message for mostAvailableSsid: ", availableSsidStr);
                            }
                        }
                    }
                    else
                    {

                        WeFiAPInfo[] visibleAPList = state.getVisibleAPList();

                        if(visibleAPList != null) {
                            // try to find an ssid from scan list to use
                            for(WeFiAPInfo ssidInfo: visibleAPList){
                                String ssid = ssidInfo.getSSID();
                                WeFiUserPreference userPreference = ssidInfo.getUserPreference();
                                if(betterCellMessageSsidsList.contains(ssid.toLowerCase(Locale.US))
                                        && userPreference != WeFiUserPreference.UPRF_BLACKLIST) {
                                    LOG.d("cellWifiAvailable - show message for availableSsid in scan: ", ssid, ", userPreference = ", userPreference);
                                    recommendedSsid = ssid;
                                    break;
                                }
                            }
                        }
                    }
                    // With a recommendation, the cellular message replaces the tag image, name and
                    // status; without one, those three are shown again. The message names the
                    // operator, not the SSID that was found.
                    if(recommendedSsid != null)
                    {
                        m_cellWifiAvailableTextView.setVisibility(View.VISIBLE);
                        m_tagImage.setVisibility(View.GONE);
                        m_networkNameTextView.setVisibility(View.GONE);
                        m_networkStatusTextView.setVisibility(View.GONE);

                        // Avoids a doubled word: if the operator name already contains "mobile" in
                        // any case, the extra word is empty, so "City Mobile" gets "" while "City
                        // Net" or a null name gets the mobile string.
                        String mobileWord = (cellularNetworkName != null && cellularNetworkName.toLowerCase(Locale.US).contains("mobile"))? "" : getString(R.string.mobile);
                        String msg = getString(R.string.cellularWiFiAvialable, cellularNetworkName, mobileWord);

                        m_cellWifiAvailableTextView.setText(msg);
                    }
                    else {
                        m_tagImage.setVisibility(View.VISIBLE);
                        m_networkNameTextView.setVisibility(View.VISIBLE);
                        m_networkStatusTextView.setVisibility(View.VISIBLE);
                    }
                }
            break;
            default:
                // Only NONE reaches here; the status is hidden but keeps its space.
                m_networkStatusTextView.setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * A null active access point leaves the views as they are; otherwise the tag icon and prompt
     * are drawn and the tap area is armed with the same access point.
     */
    private void setWiFiTaggingViewsAccordingToUgmStatus(WeFiAPInfo activeAP, WeFiServerState serverState) {
        if(activeAP == null) return;

        LOG.d("HomeScreenConnectionStatusFragment.setWiFiTaggingViewsAccordingToUgmStatus - ugm status = ", activeAP.getUgmStatus(),",serverState=",serverState);

        setWiFiTaggingViews(activeAP);
        setOnStatusTextViewTapping(activeAP);
    }

    private void setWiFiTaggingViews(WeFiAPInfo activeAP) {
        // m_isRetag starts true on each call and only the APA_NONE and fallback branches clear it,
        // so any known affinity gives its icon plus "tap to retag", while no affinity gives the
        // question icon plus "tap to tag".
        String statusString;        m_isRetag = true;
        int imageResId;

        switch(activeAP.getAffinity()){
            case APA_HOME_OR_FRIEND:
                imageResId = R.drawable.ugm_home_small;
                break;
            case APA_WORKPLACE:
                imageResId = R.drawable.ugm_work_small;
                break;
            case APA_MOBILE_HOTSPOT:
                imageResId = R.drawable.ugm_mobile_hotspot_small;
                break;
            case APA_OTHER_LOCAL:
                imageResId = R.drawable.ugm_other_small;
                break;
            case APA_PUBLIC:
                imageResId = R.drawable.ugm_public_small;
                break;
            case APA_ONBOARD:
                imageResId = R.drawable.ugm_transport_wifi_small;
                break;
            case APA_NONE:
                imageResId = R.drawable.ugm_question_small;
                m_isRetag = false;
                break;
            default:
                imageResId = R.drawable.ugm_question_small;
                m_isRetag = false;
        }
        statusString = m_isRetag ? getResources().getString(R.string.tapToRetag) : getResources().getString(R.string.tapToTag);
        setTagValues(statusString, imageResId);
    }

    /**
     * The prompt goes into the shared status text view, where internet-status text can later
     * overwrite it; a zero image id leaves the image hidden as updateFragment set it.
     */
    private void setTagValues(String statusString, int imageResId) {
        m_networkStatusTextView.setText(statusString);
        m_tagImage.setImageResource(imageResId);
        if(imageResId!=0) m_tagImage.setVisibility(View.VISIBLE);
        LOG.d("HomeScreenConnectionStatusFragment.setTagValues - statusString = ", statusString);
    }

    /**
     * Checks in fixed priority and the first match wins: wrong credentials, Opn access point
     * needing credentials or approval, captive portal, then no internet. The three login cases
     * make the status text open the captive browser; no internet only clears the listener, and no
     * match hides the text, tag prompt included. Example: a captive access point with WF_CAPTIVE
     * shows "web login required", since the Opn test matches only the WISPR results.
     */
    private void setNetworkStatusTextViewInternetStatus(Network network, WeFiExtendedState state)
    {
        if(network.equals(Network.WIFI))
        {
            // The warning colour is set before the checks and stays even where the text ends up
            // hidden; setNetworkStatusViews resets it on the next update.
            m_networkStatusTextView.setTextColor(getResources().getColor(R.color.weFiWarningColor));
            String internetStatusString;
            if(isWrongCredentials(state))
            {
                internetStatusString = getString(R.string.wrongUsernamePassword);
                m_networkStatusTextView.setText(internetStatusString);//"wrong username/password" text view
                m_networkStatusTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openCaptiveBrowserActivity();
                    }
                });
            }
            else if(isOpnNoCredentials(state.getActiveAP(), state))
            {
                internetStatusString = getString(R.string.usernamePasswordRequired);
                m_networkStatusTextView.setText(internetStatusString);//"username/password required" text view
                m_networkStatusTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openCaptiveBrowserActivity();
                    }
                });
            }
            else if(isCaptiveNoCredentials(state.getActiveAP(), state))
            {
                internetStatusString = getString(R.string.webLoginRequired);
                m_networkStatusTextView.setText(internetStatusString);//"web login required" text view
                m_networkStatusTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openCaptiveBrowserActivity();
                    }
                });
            }
            else if(isNoInternet(state))
            {
                internetStatusString = getString(R.string.noInternet);
                m_networkStatusTextView.setText(internetStatusString);//"no internet" text view
                m_networkStatusTextView.setOnClickListener(null);
            }
            else
            {
                m_networkStatusTextView.setVisibility(View.INVISIBLE);//empty text view
                m_networkStatusTextView.setOnClickListener(null);
            }
        }
        else// internet status applies to Wi-Fi only
        {
            m_networkStatusTextView.setOnClickListener(null);
        }
        LOG.d("HomeScreenConnectionStatusFragment.setNetworkStatusTextViewInternetStatus: Internet status - ", m_networkStatusTextView.getText(), ", visible - ", m_networkStatusTextView.getVisibility());
    }

    /**
     * Opens the in-app captive login browser in a new task.
     */
    private void openCaptiveBrowserActivity(){
        final Intent intent = new Intent(getActivity(), WeFiCaptiveBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Repaints the button for the current flag, then binds a toggle that flips m_stayConnected,
     * sends SCE_START or SCE_END, stores the new value and repaints; the listener is replaced on
     * every update.
     */
    private void setStayConnectedButton(Network network, WeFiExtendedState state) {
        setStayConnectedButtonView();

        m_stayConnectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_stayConnected){
                    notifyStayConnected(WeFiStayConnectedEvent.SCE_START);
                    m_stayConnected = true;
                }else{
                    notifyStayConnected(WeFiStayConnectedEvent.SCE_END);
                    m_stayConnected = false;
                }
                setStayConnectedStatus(m_stayConnected);
                setStayConnectedButtonView();
            }
        });
    }

    /**
     * Off shows a blue "stay connected" button; on shows an orange "allow reselection" button.
     */
    private void setStayConnectedButtonView() {
        if (!m_stayConnected){
            final String title = getResources().getString(R.string.stayConnected);
            m_stayConnectedButton.setBackgroundResource(R.drawable.wefi_blue_rectangular_button);
            m_stayConnectedButton.setText(title);
        }else {
            final String title = getResources().getString(R.string.allowReselection);
            m_stayConnectedButton.setBackgroundResource(R.drawable.wefi_orange_rectangular_button);
            m_stayConnectedButton.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button shows the stay-connected choice loaded in onCreateView (and kept by the toggle
        // and refreshStayConnectedStatus since); a resume does not end it.
        setStayConnectedButtonView();
    }

    /**
     * Hidden by default. On Wi-Fi that is neither connecting nor checking, an orange auto button
     * appears only in FOREIGN mode with no internet or one of the three credential problems. Wi-Fi
     * off then overrides title and listener with "turn Wi-Fi on", keeping whichever background was
     * chosen. Example: FOREIGN mode, a captive access point with WF_CAPTIVE and Wi-Fi on gives the
     * orange auto button.
     */
    private void setConnectionButton(Network network, WeFiExtendedState state)
    {
        try
        {
            String title = getResources().getString(R.string.connectionButtonRetag);
            int drawableRes = R.drawable.wefi_blue_rectangular_button;
            boolean setVisible = false;
            if(network.equals(Network.WIFI))
            {
                final WeFiAPInfo activeAP = state.getActiveAP();
                if(activeAP == null)
                {
                    return;
                }
                final boolean isCheckingInternet = isCheckingInternetWifi(state);
                final boolean isConnecting = isConnectingWifi(activeAP, state);
                if(!isConnecting && !isCheckingInternet)//otherwise status label is 'checking internet', no buttons
                {
                    final boolean isForeign = state.getConnectionMode().equals(WeFiConnectionModeType.FOREIGN);
                    final boolean isNoInternet = isNoInternet(state);
                    final boolean isOpnNoCredentials = isOpnNoCredentials(activeAP, state);
                    final boolean isCaptiveNoCredentials = isCaptiveNoCredentials(activeAP, state);
                    final boolean isWrongCredentials = isWrongCredentials(state);
                    if(isForeign && (isNoInternet || isOpnNoCredentials || isCaptiveNoCredentials || isWrongCredentials))
                    {
                        LOG.d("HomeScreenConnectionStatusFragment.setConnectionButton - connectionMode = ", state.getConnectionMode());
                        title = getResources().getString(R.string.connectionButtonAuto);
                        drawableRes = R.drawable.wefi_orange_rectangular_button;
                        setOnAutoButtonClick();
                        setVisible = true;
                    }
                }
            }

            if(!state.isWiFiOn())
            {
                title = getResources().getString(R.string.connectionButtonTurnWiFiOn);
                setOnTurnWiFiOnButtonClick();
                setVisible = true;
            }

            //keeping the space reserved for the button, visibility is base on setVisible
            m_connectionButton.setVisibility(setVisible ? View.VISIBLE : View.INVISIBLE);

            if(setVisible)
            {
                m_connectionButton.setText(title);
                m_connectionButton.setBackgroundResource(drawableRes);
                LOG.d("HomeScreenConnectionStatusFragment.setConnectionButton - button = ", title);
            }
            else
            {
                LOG.d("HomeScreenConnectionStatusFragment.setConnectionButton - button invisible");
            }
        }
        catch(Throwable ex)
        {
            LOG.e(ex);
        }
    }

    /**
     * An active access point wins even when cellular data is up; WiMAX comes next, then cellular.
     * Example: no active access point, no WiMAX info, cell data CONNECTED and service not
     * POWER_OFF gives CELL.
     */
    private Network getNetwork(WeFiExtendedState state)
    {
        return state.getActiveAP() != null ?
                Network.WIFI :
                    isConnectedWiMax(state) ?
                            Network.WIMAX :
                                isConnectedCell(state.getActiveCell()) ?
                                        Network.CELL :
                                        Network.NONE;
    }

    /**
     * The tap disables the area so a second dialog cannot open before onActivityResult re-enables
     * it; the next update's setOnClickListener calls also make it clickable again. The dialog gets
     * the activity's current state, not the one at binding time, and its type follows m_isRetag.
     */
    private void setOnStatusTextViewTapping(final WeFiAPInfo activeAP)
    {
        if(activeAP == null) {
            return;
        }

        m_tapToTagAreaLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_tapToTagAreaLayout.setClickable(false);
                GuiSingleWefiApp.getInstance().requestLocation();
                if ((m_homeScreenActivity.getState() != null) && (m_homeScreenActivity.getState().getActiveAP() != null))
                {
                    final Intent intent = new Intent(m_homeScreenActivity, UgmDialogActivity.class);
                    intent.putExtra("wefiextendedstate", m_homeScreenActivity.getState());
                    intent.putExtra("ugmtype", m_isRetag ? UgmDialogType.UGM_DIALOG_RETAG.getValue() : UgmDialogType.UGM_DIALOG_TAG.getValue());
                    startActivityForResult(intent, UGM_DIALOG_ACTIVITY);
                }
                else
                {
                    LOG.e("HomeScreenConnectionStatusFragment.setOnStatusTextViewTapping - onClick - state is null or active AP is null");
                }
            }
        });
    }

    /**
     * Switches to automatic mode and then disconnects from the current access point, in that
     * order; any failure is reported and the rest is skipped.
     */
    private void setOnAutoButtonClick()
    {
        m_connectionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    SingleWeFiApp.getInstance().cmds().setAutoMode(true);
                    SingleWeFiApp.getInstance().cmds().disconnect();
                    LOG.d("HomeScreenConnectionStatusFragment.setOnDisconnectButtonClick - on disconnect button, change to automatic mode and disconnect from current spot");
                }
                catch(Throwable ex)
                {
                    ErrorReportsMngr.errorReport(ex);
                }
            }
        });
    }

    private void setOnTurnWiFiOnButtonClick()
    {
        m_connectionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // From Android 10 the platform no longer lets ordinary apps switch Wi-Fi on, so
                // the user is sent to the Wi-Fi settings screen and setWiFi is never called.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    Intent panelIntent = new Intent("android.settings.WIFI_SETTINGS");
                    startActivity(panelIntent);
                    return;
                }

                try
                {
                    LOG.d("HomeScreenConnectionStatusFragment.setOnTurnWiFiOnButtonClick - onClick");
                    GuiSingleWefiApp.getInstance().cmds().setWiFi(true);
                    // If battery optimisation was last requested as enabled, a toast warns that it
                    // may switch Wi-Fi off again.
                    if(GuiSingleWefiApp.getInstance().cmds().getSettingChanger().getLastBatteryOptRequestedByApi() == BatteryOptimizationStatus.ENABLE){
                        Toast.makeText(m_homeScreenActivity, R.string.batteryOptimizerMayTurnOffWifi, Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Throwable ex)
                {
                    ErrorReportsMngr.errorReport(ex);
                }
            }
        });
    }

    /**
     * Connected only when the WiMAX info and its NetworkInfo both exist and the state is
     * CONNECTED; any null along the way gives false.
     */
    private boolean isConnectedWiMax(WeFiExtendedState state)
    {
        final WeFiWimaxInfo wiMaxInfo = state.getWiMaxInfo();
        if(wiMaxInfo != null)
        {
            final NetworkInfo wiMaxNetworkInfo = wiMaxInfo.getWimaxNetworkInfo();
            if(wiMaxNetworkInfo != null)
            {
                final NetworkInfo.State wiMaxState = wiMaxNetworkInfo.getState();
                return wiMaxState.equals(NetworkInfo.State.CONNECTED);
            }
        }
        return false;
    }

    /**
     * A null service state counts as powered off, so data CONNECTED with a null or POWER_OFF
     * service state gives false; a null cell info also gives false.
     */
    private boolean isConnectedCell(WeFiCellInfo cellInfo)
    {
        if(cellInfo == null)
        {
            return false;
        }

        final WeFiCellServiceState cellServiceState = cellInfo.getCellServiceState();
        final boolean cellServiceOn = (cellServiceState!=null) && !cellServiceState.equals(WeFiCellServiceState.POWER_OFF);
        final WeFiCellDataState cellDataState = cellInfo.getCellDataState();
        LOG.d("HomeScreenConnectionStatusFragment.isConnectedCell: cellServiceState = ", cellServiceState, " , cellDataState = ", cellDataState);
        return WeFiCellDataState.CONNECTED.equals(cellDataState) && cellServiceOn;
    }

    /**
     * Either signal counts: the internet result WF_CHECK_IN_PROGRESS or the Wi-Fi state
     * CHECKING_INTERNET.
     */
    private boolean isCheckingInternetWifi(WeFiExtendedState state) {
        return WeANDSFInternetStatus.WF_CHECK_IN_PROGRESS.equals(state.getInetRes()) || state.getWiFiState().equals(WeFiWiFiState.CHECKING_INTERNET);
    }

    /**
     * Connecting covers only the association and DHCP phases and is decided from the Wi-Fi state
     * alone.
     */
    private boolean isConnectingWifi(WeFiAPInfo activeAP, WeFiExtendedState state)
    {
        return state.getWiFiState().equals(WeFiWiFiState.ASSOCIATING) ||  state.getWiFiState().equals(WeFiWiFiState.DHCP_PHASE);
    }

    private boolean isWrongCredentials(WeFiExtendedState state) {
        return WeANDSFInternetStatus.WF_WISPR_WRONG_CREDENTIALS.equals(state.getInetRes());
    }

    /**
     * True only for an Opn access point whose internet result asks for credentials or for user
     * approval to log in.
     */
    private boolean isOpnNoCredentials(WeFiAPInfo activeAP, WeFiExtendedState state) {
        return activeAP.getIsOpn() &&
                (
                    WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS.equals(state.getInetRes()) ||
                    WeANDSFInternetStatus.WF_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN.equals(state.getInetRes())
                );
    }

    private boolean isCaptiveNoCredentials(WeFiAPInfo activeAP, WeFiExtendedState state) {
        return activeAP.getIsCaptivePortal() && WeANDSFInternetStatus.WF_CAPTIVE.equals(state.getInetRes());
    }

    /**
     * No internet may come from the Wi-Fi state or the internet result, but it is suppressed in
     * both automatic modes, so there the status text is hidden instead.
     */
    private boolean isNoInternet(WeFiExtendedState state) {
        return ((state.getWiFiState().equals(WeFiWiFiState.NO_INTERNET)) ||
                (WeANDSFInternetStatus.WF_NO_INTERNET.equals(state.getInetRes()))) &&
                !state.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON)&&
                !state.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF);
    }

    /**
     * A failed read is only logged and leaves m_stayConnected unchanged; a missing key reads as
     * false.
     */
    private void getStayConnectedStatus() {
        LOG.d("getStayConnectedStatus()");
        try {
            SharedPreferences prefs = SingleWeFiApp
                    .getInstance()
                    .App()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            m_stayConnected = prefs.getBoolean(STAY_CONNECTED_STATUS, false);

            LOG.d("getStayConnectedStatus(), m_stayConnected: ", m_stayConnected);
        } catch (Exception e) {
            LOG.e("getStayConnectedStatus(), Exception: ", e);
        }
    }

    /**
     * apply writes in the background; a failure is only logged, so the stored value can then
     * differ from the field.
     */
    private void setStayConnectedStatus(boolean stayConnected) {
        LOG.d("setStayConnectedStatus(), stayConnected: ", stayConnected);
        try {
            SharedPreferences prefs = SingleWeFiApp
                    .getInstance()
                    .App()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(STAY_CONNECTED_STATUS, stayConnected);
            editor.apply();
        } catch (Exception e) {
            LOG.e("setStayConnectedStatus(), Exception: ", e);
        }
    }

    /**
     * Defaults to true when the key is missing and when the read fails, so the warning keeps
     * showing until goToMiuiPermissionsScreen stores false.
     */
    private boolean getShowWifiControlWarning() {
        LOG.d("getShowWifiControlWarning()");
        boolean showWarning = true;
        try {
            SharedPreferences prefs = SingleWeFiApp
                    .getInstance()
                    .App()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            showWarning = prefs.getBoolean("wifi_control_warning", true);

            LOG.d("getShowWifiControlWarning(), ", showWarning);
        } catch (Exception e) {
            LOG.e("getShowWifiControlWarning(), Exception: ", e);
        }
        return showWarning;
    }

}
