package com.bratenor.engine;

import com.bratenor.infra.WeFiCmds;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiVoipCallEvent;

import cache.findwifi.WfFindWifiException;

/**
 * TEMP (owner: e7): the engine's commands, bodies empty, for the SDK actions to compile.
 */
public class ServiceCmds implements WeFiCmds
{
	public IWefiSettingChanger getSettingChanger()
	{
		return null;
	}

	public void setAutoMode(final boolean on)
	{
	}

	public void setWiFi(boolean on)
	{
	}

	public void disconnect()
	{
	}

	public void doInternetTest()
	{
	}

	public void requestLocation()
	{
	}

	public void requestRealmsList()
	{
	}

	public void getPreferncesList()
	{
	}

	public void setDefaultNotifSettings()
	{
	}

	public void stopForegroundService()
	{
	}

	public void notifyNotificationCleared()
	{
	}

	public void notifySpocDisplayed()
	{
	}

	public void notifySpocClicked(WeFiSpocButton button)
	{
	}

	public void notifyStayConnectedEvent(WeFiStayConnectedEvent event)
	{
	}

	public boolean isStayConnected()
	{
		return false;
	}

	public void sendStatisticsEvent(final WeFiStatEventsITF event)
	{
	}

	public void sendLogMail()
	{
	}

	public void saveRealmCredentials(int realmId, String userName, String password, boolean autoLogin)
	{
	}

	public void setAcceptTermsAutoLogin(int realmId, boolean autoLogin)
	{
	}

	public void ForceWisprLogin()
	{
	}

	public void ForceBandwidthTest()
	{
	}

	public void getProfilesList()
	{
	}

	public void clearReportedApList()
	{
	}

	public void saveAPstoOfflineCache() throws WfFindWifiException
	{
	}

	public void cleanOfflineCache() throws WfFindWifiException
	{
	}

	public void uploadAllUxtFiles()
	{
	}

	public void launchUxtFileCreation()
	{
	}

	public void sendDebugInfo()
	{
	}

	public void notifyVoipCallEvent(WeFiVoipCallEvent event)
	{
	}

	public void doSpeedTest()
	{
	}
}
