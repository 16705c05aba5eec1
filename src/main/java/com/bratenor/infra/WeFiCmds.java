/*
 * SingleWeFiApp.cmds returns the process's implementation, and callers reach the engine through it
 * alone.
 */
package com.bratenor.infra;

import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;

/**
 * The commands a process gives the engine. In the engine process they run there; in the UI
 * process they travel to the engine through the SDK client.
 */
public interface WeFiCmds
{
	/**
	 * The setting changer behind SingleWeFiApp.settingChanger, monitorMode and setMonitorMode, and
	 * behind the diagnostic-mode check in debugToast.
	 */
	IWefiSettingChanger getSettingChanger();

	void setAutoMode(boolean on);

	void setWiFi(boolean on);

	void disconnect();

	void doInternetTest();

	void requestLocation();

	void requestRealmsList();

	void getPreferencesList();

	void setDefaultNotifSettings();

	void stopForegroundService();

	void notifyNotificationCleared();

	void notifySpocDisplayed();

	void notifySpocClicked(WeFiSpocButton button);

	void notifyStayConnectedEvent(WeFiStayConnectedEvent event);

	void sendStatisticsEvent(WeFiStatEventsITF event);

	void sendLogMail();

	void saveRealmCredentials(int realmId, String userName, String password, boolean autoLogin);

	void setAcceptTermsAutoLogin(int realmId, boolean autoLogin);

	void ForceWisprLogin();

	void ForceBandwidthTest();

	void ForceServerTalk();

	void launchUxtFileCreation();

	void uploadAllUxtFiles();
}
