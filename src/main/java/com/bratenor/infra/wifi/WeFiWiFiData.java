/*
 * Adapts a WifiInfo snapshot to WiFiData, passing each value straight through except the SSID,
 * which is normalised first.
 */
package com.bratenor.infra.wifi;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.util.types.Ssid;

/**
 * WiFiData read from the system's WifiInfo.
 */
public class WeFiWiFiData implements WiFiData
{
	private final WifiInfo m_info;

	public WeFiWiFiData(WifiInfo info)
	{
		// Every getter dereferences m_info, so it must not be null.
		m_info = info;
	}

	@Override
	public SupplicantState getSupplicantState()
	{
		return m_info.getSupplicantState();
	}

	@Override
	public Ssid getSsid()
	{
		String ssid = m_info.getSSID();
		// An empty or null name, or the platform's unknown-SSID marker, becomes null; any other
		// name goes to GlobalExt.fromString.
		return ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid) ? null : GlobalExt.fromString(ssid);
	}

	@Override
	public String getBssid()
	{
		return m_info.getBSSID();
	}

	@Override
	public int getIpAddress()
	{
		return m_info.getIpAddress();
	}
}
