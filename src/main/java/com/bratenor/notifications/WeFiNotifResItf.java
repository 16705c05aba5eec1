/*
 * The app implements this and installs it with NotifMan.setNotifRes. String ids are resolved with
 * Context.getString, and drawable ids go to setSmallIcon.
 */
package com.bratenor.notifications;

/**
 * The app resources NotifMan shows: each method returns a string or drawable resource id.
 */
public interface WeFiNotifResItf
{
	/**
	 * Shown after the SSID when the internet is missing and the connection mode is not FOREIGN.
	 */
	int defaultWeFiNoInternetNotifContent();
	int defaultWeFiNotifTitle();
	int wakeUpWifiIsDisabledNotifTitle();
	int wakeUpWifiIsDisabledNotifContent();
	/**
	 * The toast NotifActionReceiver shows once enabling Wi-Fi has succeeded.
	 */
	int wakeUpWifiIsEnabledToast();
	int wifiAvailableNotifTitle();
	int failToConnectToastNotif();
	int openWiFiNotifTitle();
	int openWiFiNotifContent();
	int opnWrongCredsNotifTitle();
	int connect2cpNotifContent();
	int cpManualConnect();
	int cpOpenBrowserContent();
	int tryNextButtonString();
	int openBrowserButtonString();
	int connectedToWifi();
	int defaultUGMTitle();
	int defaultUGMContent();
	int ugmHome();
	int ugmPublic();
	int ugmWork();
	int usernamePasswordRequired();
	int connectingToWifi();
	int connectedToCellularNetwork();
	int connectedTo4G();
	int icMenuFf();
	/**
	 * Small icon of the connected-network notification.
	 */
	int icStatNotifyConnected();
	int failedOpenWeFi();
	int icMenuGlobe();
	int unknownSsid();
	int notificationUpdateDescription();
	int icStatNotifyUpdate();
	int notificationUpdateTitle();
	int icStatNotifyOpa();
	int wrongUsernamePassword();
	int spocNotifTitle();
	/**
	 * The realm's display name goes between this text and wisprOpnNotifTitleEnd.
	 */
	int wisprOpnNotifTitleStart();
	int wisprOpnNotifContent();
	/**
	 * Small icon of the open-network, SPOC and operator-network notifications.
	 */
	int icStatActionRecommended();
	int manualConnectedToWifiTitle();
	int manualConnectedNoInternetContent();
	/**
	 * Small icon of the Wi-Fi-off and captive-portal notifications.
	 */
	int icStatActionRequired();
	int manuallyCaptiveConnectedNoInternet();
	int checkingInternetAnim();
	/**
	 * Added after the SSID while the internet check on the active network is running.
	 */
	int checkingInternetOnWifi();
	int wisprOpnNotifTitleEnd();
}
