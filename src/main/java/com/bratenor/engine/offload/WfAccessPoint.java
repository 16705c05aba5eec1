/*
 * Holds one connected access point's audit details. The identity, establisher, profile creator,
 * disconnected-since-boot flag and connect-time traffic are final. The internet state, AP type,
 * affinity and captive-bypass owner change through package-private setters as later audit events
 * arrive. clone gives a field-by-field copy, so a snapshot is not affected by those setters.
 */
package com.bratenor.engine.offload;

import com.bratenor.infra.offload.TApType;
import com.bratenor.infra.offload.TCaptiveBypassOwner;
import com.bratenor.infra.offload.TProfileCreator;
import com.bratenor.infra.offload.TWifiConnEstablisher;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.types.TAffinity;

/**
 * The connected Wi-Fi access point as the offload state holds it, with the traffic counters
 * as they were at connect time.
 */
public class WfAccessPoint
{
	private final String m_ssid;
	private final String m_bssid;
	private boolean m_hasInternet;
	private final TWifiConnEstablisher m_establisher;
	private final TProfileCreator m_profileCreator;
	private TApType m_apType;
	private TAffinity m_affinity;
	private TCaptiveBypassOwner m_bypassOwner;
	private final boolean m_wasDisconnectedSinceBoot;
	/**
	 * Traffic counters captured when the connection was made.
	 */
	private final TrafficMeasurement m_trafficAtConnect;

	public WfAccessPoint(String ssid, String bssid, boolean hasInternet, TWifiConnEstablisher establisher,
			TProfileCreator profileCreator, TApType apType, TAffinity affinity, TCaptiveBypassOwner bypassOwner,
			boolean wasDisconnectedSinceBoot, TrafficMeasurement trafficAtConnect)
	{
		m_ssid = ssid;
		m_bssid = bssid;
		m_hasInternet = hasInternet;
		m_establisher = establisher;
		m_profileCreator = profileCreator;
		m_apType = apType;
		m_affinity = affinity;
		m_bypassOwner = bypassOwner;
		m_wasDisconnectedSinceBoot = wasDisconnectedSinceBoot;
		m_trafficAtConnect = trafficAtConnect;
	}

	public String getSsid()
	{
		return m_ssid;
	}

	public String getBssid()
	{
		return m_bssid;
	}

	public boolean hasInternet()
	{
		return m_hasInternet;
	}

	/**
	 * The setters are package-private, so only the offload package can change a held access point.
	 */
	void setHasInternet(boolean hasInternet)
	{
		m_hasInternet = hasInternet;
	}

	public TWifiConnEstablisher getEstablisher()
	{
		return m_establisher;
	}

	public TApType getApType()
	{
		return m_apType;
	}

	void setApType(TApType apType)
	{
		m_apType = apType;
	}

	public TAffinity getApAffinity()
	{
		return m_affinity;
	}

	void setApAffinity(TAffinity affinity)
	{
		m_affinity = affinity;
	}

	void setCaptiveBypassOwner(TCaptiveBypassOwner owner)
	{
		m_bypassOwner = owner;
	}

	/**
	 * Enum and primitive values are copied; the TrafficMeasurement reference is shared between the
	 * original and the clone.
	 */
	@Override
	public WfAccessPoint clone()
	{
		return new WfAccessPoint(m_ssid, m_bssid, m_hasInternet, m_establisher, m_profileCreator, m_apType, m_affinity,
				m_bypassOwner, m_wasDisconnectedSinceBoot, m_trafficAtConnect);
	}

	@Override
	public String toString()
	{
		return "{" + m_ssid + " " + m_bssid + ", inet=" + m_hasInternet + ", " + m_establisher + ", " + m_profileCreator + ", "
				+ m_apType + ", " + m_affinity + ", " + m_bypassOwner + ", discSinceBoot=" + m_wasDisconnectedSinceBoot + "}";
	}
}
