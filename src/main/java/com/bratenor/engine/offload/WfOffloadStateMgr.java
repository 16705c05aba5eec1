/*
 * Acts as the connection audit's observer and gathers screen, traffic, location, user identity and
 * engine data into one WfOffloadState. Every method is synchronized on the manager, so a snapshot
 * from getOffloadState never reflects half of an update. Each audit callback maps directly onto
 * one state setter, so the state always shows the latest event of each kind.
 */
package com.bratenor.engine.offload;

import com.bratenor.behave.WfAuditConnObserverItf;
import com.bratenor.infra.offload.IOffloadState;
import com.bratenor.infra.offload.TApType;
import com.bratenor.infra.offload.TCaptiveBypassOwner;
import com.bratenor.infra.offload.TProfileCreator;
import com.bratenor.infra.offload.TWifiConnEstablisher;
import com.bratenor.sdk.common.ILocation;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.types.TAffinity;

/**
 * Keeps the offload state current from the connection audit and the engine, and hands out
 * snapshots of it.
 */
public class WfOffloadStateMgr implements WfAuditConnObserverItf
{
	/**
	 * Owned by this manager and reached only through its synchronized methods; callers get clones,
	 * never this object.
	 */
	private final WfOffloadState m_state = new WfOffloadState();

	/** A copy that later changes leave as it is. */
	public synchronized IOffloadState getOffloadState()
	{
		return m_state.clone();
	}

	public synchronized void notifyIsScreenOn(boolean isScreenOn)
	{
		m_state.setIsScreenOn(isScreenOn);
	}

	public synchronized void notifyTraffic(TrafficMeasurement measurement)
	{
		m_state.setTrafficMeasurement(measurement);
	}

	public synchronized void notifyLocation(ILocation location)
	{
		m_state.setLocation(location);
	}

	public synchronized void setUserIdentify(WfUserIdentify userIdentify)
	{
		m_state.setUserIdentify(userIdentify);
	}

	public synchronized void setEngineData(WfEngineData engineData)
	{
		m_state.setEngineData(engineData);
	}

	@Override
	public synchronized void AuditConn_OnWifiConnected(String ssid, String bssid, boolean hasInternet, TWifiConnEstablisher establisher,
			TProfileCreator profileCreator, TApType apType, TAffinity affinity, TCaptiveBypassOwner bypassOwner,
			boolean wasDisconnectedSinceBoot)
	{
		// All connect details arrive together and are handed to the state in one call, under the
		// manager's lock.
		m_state.setWifiConnected(ssid, bssid, hasInternet, establisher, profileCreator, apType, affinity, bypassOwner,
				wasDisconnectedSinceBoot);
	}

	@Override
	public synchronized void AuditConn_OnWifiDisconnected()
	{
		m_state.setWifiDisconnected();
	}

	@Override
	public synchronized void AuditConn_OnInternetState(String ssid, String bssid, boolean hasInternet, TApType apType,
			TCaptiveBypassOwner bypassOwner)
	{
		// The SSID and BSSID travel with the internet result, so the state receives which network
		// the result applies to.
		m_state.setInternetState(ssid, bssid, hasInternet, apType, bypassOwner);
	}

	@Override
	public synchronized void AuditConn_OnApAffinity(TAffinity affinity)
	{
		m_state.setApAffinity(affinity);
	}

	@Override
	public synchronized void AuditConn_OnSessionId(long sessionId)
	{
		m_state.setAuditSessionId(sessionId);
	}
}
