/*
 * Defines the whole Wi-Fi command set the engine drives: radio state, throttled scans, connection
 * details, saved-profile reading and editing, connecting, and EAP handling. OsObjects supplies the
 * implementation, built on WeFiWiFiMgr. setOsRequestLstnr ties it to the engine, which decides
 * when getConfiguredNets must reread the profiles.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;

import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiAPInfo.EapConfig;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

import java.util.List;

/**
 * The engine's Wi-Fi commands: state, scans, saved profiles and connections.
 */
public interface WiFiCommands
{
	/** Sets the sink told of profile changes; it also says when the profiles must be read again. */
	void setOsRequestLstnr(OsRequestLstnr lstnr);

	boolean isOn();

	boolean isConnected();

	/** Turns the radio on or off; false when the OS refuses. */
	boolean setWiFiEnabled(boolean enabled);

	/** Asks the OS for a scan, at most once every 5 s; false when not asked. */
	boolean scan();

	List<ScanResult> getScanResults();

	/** The scan result of the network now connected: the strongest one with its SSID, or null. */
	ScanResult resolveCurrentSpotByList();

	SupplicantState getSupplicantState();

	WiFiState getWiFiState();

	/**
	 * Maps a supplicant state the caller already holds.
	 */
	WiFiState getWiFiState(SupplicantState suppStt);

	/** IPv4 address of the Wi-Fi link in the OS's int form; 0 when there is none. */
	int getIp();

	Ssid getConnectedSSID();

	Bssid getConnectedBSSID();

	DhcpInfo getDhcpInfo();

	/** The saved profiles, reread only when they changed. */
	List<WifiConfiguration> getConfiguredNets();

	TEncMode getWifiConfigurationEncMode(WifiConfiguration config);

	WfProfileItf getWiFiConfExtraInfo(WifiConfiguration config);

	StringBuilder wifiConfigToStr(WifiConfiguration config);

	/**
	 * Saves (or updates) the profile of ssid with the password or EAP settings given and asks the
	 * OS to connect to it; false when the OS refuses. A saved profile keeps its credentials when
	 * none are given.
	 */
	boolean connect(Ssid ssid, TEncMode encMode, String password, EapConfig eapConfig);

	/**
	 * Returns the OS result of the reconnect request.
	 */
	boolean reconnect();

	/** Disables every saved profile of that SSID; false when there is none. */
	boolean disableNetBySsid(Ssid ssid);

	/**
	 * Disables every enabled saved profile, or all but the connected one; calls within 2 s of the
	 * last are skipped.
	 */
	void disableAllNetworks(boolean exceptCurrent);

	/** When disableAllNetworks(true) last ran, in ms; 0 if never. */
	long disableAllProfilesExceptCurrTime();

	/**
	 * Removes the saved profiles whose SSID contains one of the ';'-separated substrings; returns
	 * how many were removed.
	 */
	int removeProhibitedProfiles(String ssidSubstrings);

	/**
	 * Gives the EAP helper that connect uses for enterprise networks.
	 */
	WiFiEapConfigHandlerItf getEapConfigHandler();
}
