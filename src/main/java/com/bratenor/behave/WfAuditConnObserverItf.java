/*
 * The callback contract for the connection audit. It has one call per Wi-Fi connect, with how the
 * connection was made and who created its profile, and one per disconnect. It also carries updates
 * on internet state and affinity, and the id of the audit session.
 */
package com.bratenor.behave;

import com.bratenor.infra.offload.TApType;
import com.bratenor.infra.offload.TCaptiveBypassOwner;
import com.bratenor.infra.offload.TProfileCreator;
import com.bratenor.infra.offload.TWifiConnEstablisher;
import com.bratenor.types.TAffinity;

/**
 * Hears the connection audit: Wi-Fi connects and disconnects, what the internet test found and
 * the AP's affinity, and the audit session.
 */
public interface WfAuditConnObserverItf
{
	void AuditConn_OnWifiConnected(String ssid, String bssid, boolean hasInternet, TWifiConnEstablisher establisher,
			TProfileCreator profileCreator, TApType apType, TAffinity affinity, TCaptiveBypassOwner bypassOwner,
			boolean wasDisconnectedSinceBoot);

	void AuditConn_OnWifiDisconnected();

	void AuditConn_OnInternetState(String ssid, String bssid, boolean hasInternet, TApType apType, TCaptiveBypassOwner bypassOwner);

	void AuditConn_OnApAffinity(TAffinity affinity);

	void AuditConn_OnSessionId(long sessionId);
}
