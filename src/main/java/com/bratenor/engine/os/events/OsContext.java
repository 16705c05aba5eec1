/*
 * Holds what the OS event receivers share and read back between events: the OS state object they
 * change, the setter and listener they report to, the Wi-Fi data they resolved last and the
 * engine's last connect request. registerReceivers builds each receiver with this context and
 * registers it with the given Android context. That context is kept so unregisterReceivers can
 * undo the registration with the same one, which means register has to run first.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.List;

/**
 * What the OS event receivers share: the OS state they change, what was resolved last, the
 * engine's last connect request, and who hears the changes. Its receivers run on the engine
 * thread.
 */
public class OsContext
{
	private final OSState m_osState;
	private final OsStateSetter m_osSetter;
	private final OsLstnr m_osLstnr;
	private final List<WeFiBroadcastReceiver> m_receivers = new ArrayList<>();
	private Context m_ctx;
	private BroadcastWiFiData m_lastResolved;
	private long m_lastConnectResolvedTime;
	private long m_lastResolvedEventTime;
	/**
	 * Volatile, like the attempted MAC below, so a value written on another thread is seen by the
	 * receivers without locking.
	 */
	private volatile Ssid m_lastConnectRequest;
	private volatile String m_lastKnownAttemptedMac;
	/**
	 * Starts at -1, so an incrementEmptyScanCount before any setEmptyScanCount gives 0.
	 */
	private int m_emptyScanCount = -1;

	public OsContext(OSState osState, OsStateSetter osSetter, OsLstnr osLstnr)
	{
		m_osState = osState;
		m_osSetter = osSetter;
		m_osLstnr = osLstnr;
		// Seeded from the OS state's active BSSID and Wi-Fi state, so a last resolved value exists
		// before the first event arrives.
		m_lastResolved = new BroadcastWiFiData(osState.activeBssid(), osState.wifiState());
	}

	/** Registers the Wi-Fi and screen receivers. */
	public void registerReceivers(Context ctx)
	{
		// Kept because unregisterReceivers must unregister with the same context the receivers
		// were registered with.
		m_ctx = ctx;
		PoolExecutor pool = PoolExecutor.ENGINE_CORE;
		m_receivers.add(new WiFiStateReceiver(this, pool));
		m_receivers.add(new SupplicantStateReceiver(this, pool));
		m_receivers.add(new NetworkStateReceiver(this, pool));
		m_receivers.add(new ScanResultsReceiver(this, pool));
		// Screen on and screen off are two instances of one receiver, one for each action.
		m_receivers.add(new ScreenStateReceiver(this, Intent.ACTION_SCREEN_ON, pool));
		m_receivers.add(new ScreenStateReceiver(this, Intent.ACTION_SCREEN_OFF, pool));
		for (WeFiBroadcastReceiver receiver : m_receivers)
		{
			receiver.register(ctx);
		}
	}

	/** Unregisters them from the context they were registered with. */
	public void unregisterReceivers()
	{
		for (WeFiBroadcastReceiver receiver : m_receivers)
		{
			receiver.unregister(m_ctx);
		}
		// Cleared so a later registerReceivers starts from an empty list and does not register the
		// old receivers a second time.
		m_receivers.clear();
	}

	public OSState osState()
	{
		return m_osState;
	}

	public OsStateSetter getOsSetter()
	{
		return m_osSetter;
	}

	public OsLstnr getOsLstnr()
	{
		return m_osLstnr;
	}

	public BroadcastWiFiData getLastResolvedWiFiData()
	{
		return m_lastResolved;
	}

	public void setLastResolvedWiFiData(BroadcastWiFiData data)
	{
		m_lastResolved = data;
	}

	public void setLastConnectResolvedTime(long time)
	{
		m_lastConnectResolvedTime = time;
	}

	public long lastConnectResolvedTime()
	{
		return m_lastConnectResolvedTime;
	}

	public void setLastResolvedEventTime(long time)
	{
		m_lastResolvedEventTime = time;
	}

	public Ssid lastConnectRequest()
	{
		return m_lastConnectRequest;
	}

	/** The SSID the engine asked to connect to; a connection to another one is foreign. */
	public void setLastConnectRequest(Ssid ssid)
	{
		m_lastConnectRequest = ssid;
	}

	public String lastKnownAttemptedMac()
	{
		return m_lastKnownAttemptedMac;
	}

	public void setLastKnownAttemptedMac(String mac)
	{
		m_lastKnownAttemptedMac = mac;
	}

	public int emptyScanCount()
	{
		return m_emptyScanCount;
	}

	public void setEmptyScanCount(int count)
	{
		m_emptyScanCount = count;
	}

	public void incrementEmptyScanCount()
	{
		m_emptyScanCount++;
	}

	/** Reads the cellular state again into the OS state. */
	public void extractCellState()
	{
		m_osState.readCellState();
	}

}
