/*
 * Implements the engine's Wi-Fi commands on top of BaseCmdsImpl, sending each one to the inherited
 * m_wifiMngr. Saved profiles are matched by comparing an Ssid with the unquoted
 * WifiConfiguration.SSID that GlobalExt.fromString returns. connect holds SCAN_CONNECT_LOCK while
 * it finds, creates or updates a profile and then enables it. Calls that add, update, disable or
 * remove profiles set the inherited m_profilesChanged flag.
 */
package com.bratenor.engine.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.os.factories.BaseCmdsImpl;
import com.bratenor.infra.os.factories.OsRequestLstnr;
import com.bratenor.infra.os.factories.WiFiCoreMethods;
import com.bratenor.infra.os.factories.WiFiEapConfigHandlerItf;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiAPInfo.EapConfig;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.types.Ssid;

import java.util.List;

/**
 * The engine's Wi-Fi commands: BaseCmdsImpl's state, scan and profile reading, plus the
 * connection, the saved profiles' changes and the radio switch.
 */
public class WiFiCmdsImpl extends BaseCmdsImpl
{
	public WiFiCmdsImpl(WiFiCoreMethods wifiMngr)
	{
		super(wifiMngr);
	}

	@Override
	public void setOsRequestLstnr(OsRequestLstnr lstnr)
	{
		m_osReqLstnr = lstnr;
	}

	@Override
	public boolean isOn()
	{
		return m_wifiMngr.isWifiEnabled();
	}

	@Override
	public boolean isConnected()
	{
		return getWiFiState() == WiFiState.CONNECTED;
	}

	@Override
	public boolean setWiFiEnabled(boolean enabled)
	{
		LOG.i("setWiFiEnabled ", enabled);
		return m_wifiMngr.setWifiEnabled(enabled);
	}

	@Override
	public int getIp()
	{
		WiFiData info = m_wifiMngr.getConnectionInfo();
		return info != null ? info.getIpAddress() : 0;
	}

	@Override
	public Ssid getConnectedSSID()
	{
		WiFiData info = m_wifiMngr.getConnectionInfo();
		return info != null ? info.getSsid() : null;
	}

	@Override
	public Bssid getConnectedBSSID()
	{
		WiFiData info = m_wifiMngr.getConnectionInfo();
		return info != null ? Bssid.FromString(info.getBssid()) : null;
	}

	@Override
	public ScanResult resolveCurrentSpotByList()
	{
		Ssid ssid = getConnectedSSID();
		ScanResult best = null;
		if (ssid != null)
		{
			// Picks the strongest scan result that carries the connected SSID. Levels are in dBm,
			// so -50 beats -70, and a tie keeps the first one found. The result is null when not
			// connected or when no scan result matches.
			for (ScanResult res : getScanResults())
			{
				if (ssid.toString().equals(res.SSID) && (best == null || res.level > best.level))
				{
					best = res;
				}
			}
		}
		return best;
	}

	/** WPA-Enterprise, WPA/WPA2 personal, WEP (a WEP key set) or open. */
	@Override
	public TEncMode getWifiConfigurationEncMode(WifiConfiguration config)
	{
		// Enterprise key management is tested first, so a profile that allows both EAP and PSK
		// reads as ENC_WPA_EAP.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
		{
			return TEncMode.ENC_WPA_EAP;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
		{
			return TEncMode.ENC_WPA_PSK;
		}
		return config.wepKeys[0] != null ? TEncMode.ENC_WEP : TEncMode.ENC_NONE;
	}

	private WifiConfiguration findProfile(Ssid ssid)
	{
		for (WifiConfiguration config : getConfiguredNets())
		{
			if (ssid.equals(GlobalExt.fromString(config.SSID)))
			{
				return config;
			}
		}
		return null;
	}

	@Override
	public boolean connect(Ssid ssid, TEncMode encMode, String password, EapConfig eapConfig)
	{
		synchronized (SCAN_CONNECT_LOCK)
		{
			WifiConfiguration config = findProfile(ssid);
			boolean isNew = config == null;
			int netId = isNew ? NO_NETID : config.networkId;
			// An existing profile is rewritten only when a password is given or its EAP settings
			// differ; otherwise its saved security is kept and it is just enabled. Example:
			// reconnecting to a saved PSK network with a null password skips both setSecurity and
			// updateNetwork.
			if (isNew || password != null || (eapConfig != null && !m_eapConfigHandler.isSameEapConfig(config, eapConfig)))
			{
				if (isNew)
				{
					config = new WifiConfiguration();
					config.SSID = TextUtil.convertToQuotedString(ssid.toString());
				}
				setSecurity(config, encMode, password, eapConfig);
				// A new profile is added and an existing one is updated. If either returns
				// NO_NETID, connect returns false without enabling anything. Only a new profile
				// that got an id is recorded in EnginePrefs.
				netId = isNew ? m_wifiMngr.addNetwork(config) : m_wifiMngr.updateNetwork(config);
				m_profilesChanged = true;
				if (isNew && netId != NO_NETID)
				{
					EnginePrefs.getInstance().addWefiProfile(ssid.toString());
				}
			}
			LOG.i("connect ", ssid, " ", encMode, " new=", isNew, " netId=", netId);
			return netId != NO_NETID && m_wifiMngr.enableNetwork(netId, true);
		}
	}

	private void setSecurity(WifiConfiguration config, TEncMode encMode, String password, EapConfig eapConfig)
	{
		switch (encMode)
		{
			case ENC_WPA_EAP:
				m_eapConfigHandler.configEapParams(config, eapConfig, password);
				break;
			case ENC_WPA_PSK:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				// A null password keeps the profile's stored key, so an update that changes other
				// fields does not wipe it.
				config.preSharedKey = password != null ? TextUtil.convertToQuotedString(password) : config.preSharedKey;
				break;
			case ENC_WEP:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				config.wepKeys[0] = password != null ? TextUtil.convertToQuotedString(password) : config.wepKeys[0];
				config.wepTxKeyIndex = 0;
				break;
			default:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
		}
	}

	@Override
	public boolean reconnect()
	{
		return m_wifiMngr.reconnect();
	}

	@Override
	public boolean disableNetBySsid(Ssid ssid)
	{
		boolean found = false;
		// Every saved profile with that SSID is disabled, since duplicates can exist. The result
		// says whether any profile matched, not whether disabling succeeded.
		for (WifiConfiguration config : getConfiguredNets())
		{
			if (ssid.equals(GlobalExt.fromString(config.SSID)))
			{
				found = true;
				LOG.d("disableNetBySsid ", wifiConfigToStr(config), " done=", m_wifiMngr.disableNetwork(config.networkId));
			}
		}
		m_profilesChanged |= found;
		return found;
	}

	@Override
	public void disableAllNetworks(boolean exceptCurrent)
	{
		long now = WeFiTimeType.currentTimeMillis();
		// Throttles calls: a run that starts within the guard interval of the previous one is
		// skipped. Math.abs makes a clock that was set far enough backwards count as elapsed time,
		// instead of blocking runs until the clock catches up.
		if (Math.abs(now - m_lastDisableNetworksStartTime) < DISABLE_PROFILES_CALLS_GUARD_MILLISECONDS)
		{
			LOG.d("disableAllNetworks skipped, last run ", now - m_lastDisableNetworksStartTime, " ms ago");
			return;
		}
		m_lastDisableNetworksStartTime = now;
		// When not connected this is null and every profile is disabled, yet the except-current
		// time below is still recorded.
		Ssid current = exceptCurrent ? getConnectedSSID() : null;
		for (WifiConfiguration config : getConfiguredNets())
		{
			if (config.status != WifiConfiguration.Status.DISABLED && (current == null || !current.equals(GlobalExt.fromString(config.SSID))))
			{
				m_wifiMngr.disableNetwork(config.networkId);
				m_profilesChanged = true;
			}
		}
		if (exceptCurrent)
		{
			m_lastDisableAllProfilesExceptCurrent = now;
		}
	}

	@Override
	public long disableAllProfilesExceptCurrTime()
	{
		return m_lastDisableAllProfilesExceptCurrent;
	}

	@Override
	public int removeProhibitedProfiles(String ssidSubstrings)
	{
		// The parsed substrings are kept in the inherited field, and an empty or null argument
		// clears them. split treats the separator as a regular expression.
		m_substringsOfProhibitedSsids = TextUtils.isEmpty(ssidSubstrings) ? new String[0] : ssidSubstrings.split(PROHIBITED_SSIDS_SEPARATOR);
		List<WifiConfiguration> profiles = getConfiguredNets();
		int removed = 0;
		for (WifiConfiguration config : profiles.toArray(new WifiConfiguration[0]))
		{
			for (String sub : m_substringsOfProhibitedSsids)
			{
				// Empty substrings are skipped, since every SSID contains the empty string.
				// Matching runs on the raw, possibly quoted SSID, and break stops at the first
				// match, so each profile is removed at most once.
				if (!sub.isEmpty() && config.SSID.contains(sub))
				{
					// The tracker is told before the removal, and is told even if removeNetwork
					// then fails; removed counts only successful removals.
					m_profsTrckr.removedByEngine(GlobalExt.fromString(config.SSID));
					if (m_wifiMngr.removeNetwork(config.networkId))
					{
						++removed;
					}
					break;
				}
			}
		}
		m_profilesChanged |= removed > 0;
		LOG.i("removeProhibitedProfiles ", ssidSubstrings, " removed=", removed);
		return removed;
	}

	@Override
	public WiFiEapConfigHandlerItf getEapConfigHandler()
	{
		return m_eapConfigHandler;
	}
}
