/*
 * Implements the setting-changer interface on the client side. Each method sends its own name as a
 * string, plus its arguments, to WeFiBaseClient.settingCall, and that call returns the reply
 * value. Getters cast the value back to the declared type and setters drop it. Every call needs an
 * initialized, connected client and blocks until the service answers. A refusal or an unreachable
 * service surfaces as IllegalStateException.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.TurnWiFiOnPref;

/**
 * The settings as a client sees them: each call runs the engine's setting changer through the
 * client's service, and answers with its result.
 */
public class ClientSettingChanger implements IWefiSettingChanger
{
	/**
	 * The client whose service and callback binder carry every call. It is set only by the
	 * package-private constructor, so only this package creates changers.
	 */
	private final WeFiBaseClient m_client;

	ClientSettingChanger(WeFiBaseClient client)
	{
		m_client = client;
	}

	@Override
	public ProvisionClientMode monitorMode()
	{
		// The literal is the method name sent in the SETTING transaction. Renaming the interface
		// method leaves this string as it is, so the two must be kept in step by hand.
		return (ProvisionClientMode) m_client.settingCall("monitorMode");
	}

	@Override
	public void setMonitorMode(ProvisionClientMode mode)
	{
		// The mode goes through Parcel.writeValue, so it must be a type Parcel can write; the
		// protocol lists enums among these. The returned value is ignored.
		m_client.settingCall("setMonitorMode", mode);
	}

	@Override
	public ProvisionClientMode getServerProvisionClientMode()
	{
		return (ProvisionClientMode) m_client.settingCall("getServerProvisionClientMode");
	}

	@Override
	public ProvisionClientMode getLastClientModeRequestedByApi()
	{
		return (ProvisionClientMode) m_client.settingCall("getLastClientModeRequestedByApi");
	}

	@Override
	public void setLastClientModeRequestedByApi(ProvisionClientMode mode)
	{
		m_client.settingCall("setLastClientModeRequestedByApi", mode);
	}

	@Override
	public BatteryOptimizationStatus getLastBatteryOptRequestedByApi()
	{
		return (BatteryOptimizationStatus) m_client.settingCall("getLastBatteryOptRequestedByApi");
	}

	@Override
	public void setLastBatteryOptRequestedByApi(BatteryOptimizationStatus status)
	{
		m_client.settingCall("setLastBatteryOptRequestedByApi", status);
	}

	@Override
	public boolean getWfApproveOpenNetworksEnabled()
	{
		// Unboxes the reply: a null value throws NullPointerException and a value of another type
		// throws ClassCastException; neither falls back to false.
		return (Boolean) m_client.settingCall("getWfApproveOpenNetworksEnabled");
	}

	@Override
	public void setWfApproveOpenNetworksEnabled(boolean enabled)
	{
		m_client.settingCall("setWfApproveOpenNetworksEnabled", enabled);
	}

	@Override
	public boolean getWeFiOnStartup()
	{
		return (Boolean) m_client.settingCall("getWeFiOnStartup");
	}

	@Override
	public void setWeFiOnStartup(boolean enabled)
	{
		m_client.settingCall("setWeFiOnStartup", enabled);
	}

	@Override
	public TurnWiFiOnPref getTurnWiFiOnStartup()
	{
		return (TurnWiFiOnPref) m_client.settingCall("getTurnWiFiOnStartup");
	}

	@Override
	public void setWfTurnWiFiOnStartup(TurnWiFiOnPref pref)
	{
		m_client.settingCall("setWfTurnWiFiOnStartup", pref);
	}

	@Override
	public boolean playSound()
	{
		return (Boolean) m_client.settingCall("playSound");
	}

	@Override
	public void setPlaySound(boolean play)
	{
		m_client.settingCall("setPlaySound", play);
	}

	@Override
	public String getCurInetNotif()
	{
		// String getters pass a null reply through unchanged, unlike the boxed-primitive getters.
		return (String) m_client.settingCall("getCurInetNotif");
	}

	@Override
	public void setCurInetNotif(String index)
	{
		m_client.settingCall("setCurInetNotif", index);
	}

	@Override
	public int getWfShowOpenNetworkNotif()
	{
		// Same unboxing rule for int settings: the reply must be a non-null Integer, so a Long or
		// String from the service throws ClassCastException.
		return (Integer) m_client.settingCall("getWfShowOpenNetworkNotif");
	}

	@Override
	public void setWfShowOpenNetworkNotif(int value)
	{
		m_client.settingCall("setWfShowOpenNetworkNotif", value);
	}

	@Override
	public int getWfShowCaptiveNetworkNotif()
	{
		return (Integer) m_client.settingCall("getWfShowCaptiveNetworkNotif");
	}

	@Override
	public void setWfShowCaptiveNetworkNotif(int value)
	{
		m_client.settingCall("setWfShowCaptiveNetworkNotif", value);
	}

	@Override
	public int getWfShowOpnNetworkNotif()
	{
		return (Integer) m_client.settingCall("getWfShowOpnNetworkNotif");
	}

	@Override
	public void setWfShowOpnNetworkNotif(int value)
	{
		m_client.settingCall("setWfShowOpnNetworkNotif", value);
	}

	@Override
	public int getWfShowConnectedWiFiNotif()
	{
		return (Integer) m_client.settingCall("getWfShowConnectedWiFiNotif");
	}

	@Override
	public void setWfShowConnectedWiFiNotif(int value)
	{
		m_client.settingCall("setWfShowConnectedWiFiNotif", value);
	}

	@Override
	public boolean getWfSPOCSettingEnabled()
	{
		return (Boolean) m_client.settingCall("getWfSPOCSettingEnabled");
	}

	@Override
	public void setWfSPOCSettingEnabled(boolean enabled)
	{
		m_client.settingCall("setWfSPOCSettingEnabled", enabled);
	}

	@Override
	public boolean getWfAutomaticWiFiOnEnabled()
	{
		// Read-only here: this class has no setter for this flag or for the carrier variant below.
		return (Boolean) m_client.settingCall("getWfAutomaticWiFiOnEnabled");
	}

	@Override
	public boolean getWfCarrierAutomaticWiFiOnEnabled()
	{
		return (Boolean) m_client.settingCall("getWfCarrierAutomaticWiFiOnEnabled");
	}

	@Override
	public int getWfSwitchWiFiSuspendMinutes()
	{
		return (Integer) m_client.settingCall("getWfSwitchWiFiSuspendMinutes");
	}

	@Override
	public void setWfSwitchWiFiSuspendMinutes(int minutes)
	{
		m_client.settingCall("setWfSwitchWiFiSuspendMinutes", minutes);
	}

	@Override
	public boolean getWifiControl()
	{
		return (Boolean) m_client.settingCall("getWifiControl");
	}

	@Override
	public void setWifiControl(boolean control)
	{
		m_client.settingCall("setWifiControl", control);
	}

	@Override
	public boolean getDiagnosticMode()
	{
		return (Boolean) m_client.settingCall("getDiagnosticMode");
	}

	@Override
	public void setDiagnosticMode(boolean enabled)
	{
		m_client.settingCall("setDiagnosticMode", enabled);
	}

	@Override
	public String getDiagnosticDurationInMinutes()
	{
		// This duration is a String in both getter and setter, unlike the suspend-minutes setting,
		// which is an int.
		return (String) m_client.settingCall("getDiagnosticDurationInMinutes");
	}

	@Override
	public void setDiagnosticDurationInMinutes(String minutes)
	{
		m_client.settingCall("setDiagnosticDurationInMinutes", minutes);
	}

	@Override
	public boolean getEnableQuitMenu()
	{
		return (Boolean) m_client.settingCall("getEnableQuitMenu");
	}

	@Override
	public boolean getShowUGMDialogForUserProfiles()
	{
		return (Boolean) m_client.settingCall("getShowUGMDialogForUserProfiles");
	}

	@Override
	public long getRemoveFromBlacklistSeconds()
	{
		// Needs a Long in the reply; an Integer does not widen through a cast of a boxed value and
		// throws ClassCastException instead.
		return (Long) m_client.settingCall("getRemoveFromBlacklistSeconds");
	}

	@Override
	public boolean getWatchDogEnabled()
	{
		return (Boolean) m_client.settingCall("getWatchDogEnabled");
	}

	@Override
	public boolean getWatchDogAlarmEnabled()
	{
		return (Boolean) m_client.settingCall("getWatchDogAlarmEnabled");
	}

	@Override
	public String getConnectivityServerUrl()
	{
		return (String) m_client.settingCall("getConnectivityServerUrl");
	}

	@Override
	public String getWefiVersion()
	{
		// The version string is fetched over the same blocking setting call as every other value.
		return (String) m_client.settingCall("getWefiVersion");
	}
}
