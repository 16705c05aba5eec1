/*
 * Value object for one Wi-Fi broadcast: equality and hash use only the state and BSSID, so two
 * events with different log texts or ignore marks still match. The state and the ignore mark can
 * be changed after construction; the BSSID and log cannot.
 */
package com.bratenor.engine;

import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.types.Bssid;

/**
 * A Wi-Fi state and BSSID read from an OS broadcast, with a log text and a mark that the event
 * should be ignored.
 */
public class BroadcastWiFiData
{
	private final Bssid m_bssid;
	private WiFiState m_wifiState;
	private final String m_log;
	private boolean m_ignore;

	public BroadcastWiFiData(Bssid bssid, WiFiState wifiState)
	{
		this(bssid, wifiState, null, false);
	}

	public BroadcastWiFiData(Bssid bssid, WiFiState wifiState, String log)
	{
		this(bssid, wifiState, log, false);
	}

	public BroadcastWiFiData(Bssid bssid, WiFiState wifiState, String log, boolean ignore)
	{
		m_bssid = bssid;
		m_wifiState = wifiState;
		m_log = log;
		m_ignore = ignore;
	}

	public WiFiState wifiState()
	{
		return m_wifiState;
	}

	public void setWifiState(WiFiState wifiState)
	{
		m_wifiState = wifiState;
	}

	public Bssid bssid()
	{
		return m_bssid;
	}

	public boolean ignoreThisEvent()
	{
		return m_ignore;
	}

	public void ignoreThisEvent(boolean ignore)
	{
		m_ignore = ignore;
	}

	/** Same state and same BSSID (both null counts as same). */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof BroadcastWiFiData))
		{
			return false;
		}
		BroadcastWiFiData other = (BroadcastWiFiData) o;
		// An enum compared by identity; the BSSID is compared null-safe.
		return m_wifiState == other.m_wifiState && (m_bssid == null ? other.m_bssid == null : m_bssid.equals(other.m_bssid));
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals: the same state and BSSID give the same hash, and a null field counts
		// as 0.
		return (m_wifiState == null ? 0 : m_wifiState.hashCode()) * 31 + (m_bssid == null ? 0 : m_bssid.hashCode());
	}

	@Override
	public String toString()
	{
		// e.g. {CONNECTED <bssid> ignored some text}; the ignore mark and the log text appear only
		// when set.
		return "{" + m_wifiState + " " + m_bssid + (m_ignore ? " ignored" : "") + (m_log != null ? " " + m_log : "") + "}";
	}
}
