/*
 * Implements the Wi-Fi profile and radio calls on the WifiManager held by BaseWeFiMgr. Scan and
 * profile reads turn a SecurityException into an empty list or null, while the other calls pass
 * the OS result through unchanged.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.bratenor.engine.sdk.SdkService;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi manager of the process: BaseWeFiMgr's reads plus the scan list, the saved profiles
 * and the calls that change them.
 */
class WeFiWiFiMgr extends BaseWeFiMgr
{
	WeFiWiFiMgr(Context c)
	{
		super(c);
	}

	@Override
	public List<ScanResult> getScanResults()
	{
		try
		{
			List<ScanResult> res = m_wifiMngr.getScanResults();
			// The OS may return null, so callers always get a list they can iterate.
			return res != null ? res : new ArrayList<ScanResult>();
		}
		catch (SecurityException ex)
		{
			// A refused scan read is logged and reported as no results, not as an error.
			SdkService.LOG.e("getScanResults refused: ", ex.getMessage());
			return new ArrayList<ScanResult>();
		}
	}

	@Override
	public List<WifiConfiguration> getConfiguredNetworks()
	{
		try
		{
			// Unlike scan results, a refusal here gives null, so callers must check for null.
			return m_wifiMngr.getConfiguredNetworks();
		}
		catch (SecurityException ex)
		{
			SdkService.LOG.e("getConfiguredNetworks refused: ", ex.getMessage());
			return null;
		}
	}

	@Override
	public boolean setWifiEnabled(boolean enabled)
	{
		return m_wifiMngr.setWifiEnabled(enabled);
	}

	@Override
	public boolean reconnect()
	{
		return m_wifiMngr.reconnect();
	}

	@Override
	public int addNetwork(WifiConfiguration config)
	{
		return m_wifiMngr.addNetwork(config);
	}

	@Override
	public int updateNetwork(WifiConfiguration config)
	{
		return m_wifiMngr.updateNetwork(config);
	}

	@Override
	public boolean enableNetwork(int netId, boolean attemptConnect)
	{
		return m_wifiMngr.enableNetwork(netId, attemptConnect);
	}

	@Override
	public boolean disableNetwork(int netId)
	{
		return m_wifiMngr.disableNetwork(netId);
	}

	@Override
	public boolean removeNetwork(int netId)
	{
		return m_wifiMngr.removeNetwork(netId);
	}
}
