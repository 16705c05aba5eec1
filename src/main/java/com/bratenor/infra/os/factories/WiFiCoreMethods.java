/*
 * Lists the raw Wi-Fi calls the command set depends on, mostly thin mirrors of WifiManager.
 * WeFiWiFiMgr implements the scan, profile and radio calls, each returning the OS result or a
 * fallback when the OS refuses.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.bratenor.engine.profiles.accesspoints.BaseConnection;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.types.sys.TMobileHotspotState;

import java.util.List;

/**
 * The Wi-Fi radio calls the command set runs on: one per WifiManager call it needs.
 */
public interface WiFiCoreMethods
{
	/** null while Wi-Fi is off or when the OS call fails. */
	WiFiData getConnectionInfo();

	int getWifiState();

	boolean isWifiEnabled();

	/**
	 * Returns whether the OS accepted the scan request.
	 */
	boolean startScan();

	void addNetworks(List<BaseConnection> connections);

	void removeNetworks(List<BaseConnection> connections);

	DhcpInfo getDhcpInfo();

	TMobileHotspotState getWiFiHotspotStatus();

	List<ScanResult> getScanResults();

	/** null when the OS refuses the list. */
	List<WifiConfiguration> getConfiguredNetworks();

	boolean setWifiEnabled(boolean enabled);

	boolean reconnect();

	/** The new profile's network id, or -1. */
	int addNetwork(WifiConfiguration config);

	/** The profile's network id, or -1. */
	int updateNetwork(WifiConfiguration config);

	boolean enableNetwork(int netId, boolean attemptConnect);

	/**
	 * Returns false when the OS refuses.
	 */
	boolean disableNetwork(int netId);

	boolean removeNetwork(int netId);
}
