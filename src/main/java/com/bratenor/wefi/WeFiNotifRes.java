/*
 * Maps each WeFiNotifResItf accessor to one resource id of this app: string ids for notification
 * titles, contents, toasts and button labels, and drawable ids for icons and one animation.
 * WeFi.onCreate installs an instance through NotifMan.setNotifRes before it chooses between engine
 * and GUI setup, so the mapping is in place in both processes. Every method returns a fixed R
 * constant, and the class holds no state.
 */
package com.bratenor.wefi;

import com.bratenor.dish.R;
import com.bratenor.notifications.WeFiNotifResItf;

public class WeFiNotifRes implements WeFiNotifResItf {

    @Override
    public int defaultWeFiNoInternetNotifContent() {
        // Returns an R.string id, not text; the caller resolves it against a Context.
        return R.string.notif_defaultWeFiNoInternetNotifContent;
    }

    @Override
    public int defaultWeFiNotifTitle() {
        return R.string.notif_defaultWeFiNotifTitle;
    }

    @Override
    public int wakeUpWifiIsDisabledNotifTitle() {
        return R.string.notif_wakeUpWifiIsDisabledNotifTitle;
    }

    @Override
    public int wakeUpWifiIsDisabledNotifContent() {
        return R.string.notif_wakeUpWifiIsDisabledNotifContent;
    }

    @Override
    public int wakeUpWifiIsEnabledToast() {
        return R.string.notif_wakeUpWifiIsEnabledToast;
    }

    @Override
    public int wifiAvailableNotifTitle() {
        return R.string.notif_wifiAvailableNotifTitle;
    }

    @Override
    public int failToConnectToastNotif() {
        return R.string.notif_failToConnectToastNotif;
    }

    @Override
    public int openWiFiNotifTitle() {
        return R.string.notif_openWiFiNotifTitle;
    }

    @Override
    public int openWiFiNotifContent() {
        return R.string.notif_openWiFiNotifContent;
    }

    @Override
    public int opnWrongCredsNotifTitle() {
        return R.string.notif_opnWrongCredsNotifTitle;
    }

    @Override
    public int connect2cpNotifContent() {
        return R.string.notif_connect2cpNotifContent;
    }

    @Override
    public int cpManualConnect() {
        // The resource name is spelled differently from the method: cpManualConnect maps to
        // notif_cpManulConnect.
        return R.string.notif_cpManulConnect;
    }

    @Override
    public int cpOpenBrowserContent() {
        return R.string.notif_cpOpenBrowserContent;
    }

    @Override
    public int tryNextButtonString() {
        // Likewise, tryNextButtonString maps to notif_tryNextButtoneString, so renaming either
        // side means updating the other too.
        return R.string.notif_tryNextButtoneString;
    }

    @Override
    public int openBrowserButtonString() {
        return R.string.notif_openBrowserButtonString;
    }

    @Override
    public int connectedToWifi() {
        return R.string.notif_connectedToWifi;
    }

    @Override
    public int defaultUGMTitle() {
        return R.string.notif_defaultUGMTitle;
    }

    @Override
    public int defaultUGMContent() {
        return R.string.notif_defaultUGMContent;
    }

    @Override
    public int ugmHome() {
        return R.string.notif_ugmHome;
    }

    @Override
    public int ugmPublic() {
        return R.string.notif_ugmPublic;
    }

    @Override
    public int ugmWork() {
        return R.string.notif_ugmWork;
    }

    @Override
    public int usernamePasswordRequired() {
        return R.string.notif_usernamePasswordRequired;
    }

    @Override
    public int connectingToWifi() {
        return R.string.notif_connectingToWifi;
    }

    @Override
    public int connectedToCellularNetwork() {
        return R.string.notif_connectedToCellularNetwork;
    }

    @Override
    public int connectedTo4G() {
        return R.string.notif_connectedTo4G;
    }

    @Override
    public int icMenuFf() {
        // The drawable accessors use the wf_ prefix, while the string accessors use notif_;
        // icMenuFf and the other icon methods return R.drawable ids.
        return R.drawable.wf_ic_menu_ff;
    }

    @Override
    public int icStatNotifyConnected() {
        return R.drawable.wf_ic_stat_notify_connected;
    }

    /**
     * failedOpenWeFi is a string id placed among the drawable accessors, so the order of methods
     * here does not group them by resource type.
     */
    @Override
    public int failedOpenWeFi() {
        return R.string.notif_failedOpenWeFi;
    }

    @Override
    public int icMenuGlobe() {
        return R.drawable.wf_ic_menu_globe;
    }

    @Override
    public int unknownSsid() {
        return R.string.notif_unknownSsid;
    }

    @Override
    public int notificationUpdateDescription() {
        return R.string.notif_notificationUpdateDescription;
    }

    @Override
    public int icStatNotifyUpdate() {
        return R.drawable.wf_ic_stat_notify_update;
    }

    @Override
    public int notificationUpdateTitle() {
        return R.string.notif_notificationUpdateTitle;
    }

    @Override
    public int icStatNotifyOpa() {
        return R.drawable.wf_ic_stat_notify_opa;
    }

    @Override
    public int wrongUsernamePassword() {
        return R.string.notif_wrongUsernamePassword;
    }

    @Override
    public int spocNotifTitle() {
        return R.string.notif_spocNotifTitle;
    }

    /**
     * wisprOpnNotifTitleStart and wisprOpnNotifTitleEnd are two separate strings; how they are
     * combined is decided by the caller.
     */
    @Override
    public int wisprOpnNotifTitleStart() {
        return R.string.notif_wisprOpnNotifTitleStart;
    }

    @Override
    public int wisprOpnNotifContent() {
        return R.string.notif_wisprOpnNotifContent;
    }

    @Override
    public int icStatActionRecommended() {
        return R.drawable.wf_ic_stat_action_recommended;
    }

    @Override
    public int manualConnectedToWifiTitle() {
        return R.string.notif_manualConnectedToWifiTitle;
    }

    @Override
    public int manualConnectedNoInternetContent() {
        return R.string.notif_manualConnectedNoInternetContent;
    }

    @Override
    public int icStatActionRequired() {
        return R.drawable.wf_ic_stat_action_required;
    }

    @Override
    public int manuallyCaptiveConnectedNoInternet() {
        return R.string.notif_manuallyCaptiveConnectedNoInternet;
    }

    /**
     * checkingInternetAnim returns a drawable id like the icons do; what it draws depends only on
     * the resource file.
     */
    @Override
    public int checkingInternetAnim() {
        return R.drawable.wf_checking_internet_anim;
    }

    @Override
    public int checkingInternetOnWifi() {
        return R.string.notif_checkingInternetOnWifi;
    }

    @Override
    public int wisprOpnNotifTitleEnd() {
        return R.string.notif_wisprOpnNotifTitleEnd;
    }
}
