/*
 * Carries a foreign connection's SSID and BSSID onto the ENGINE_CORE pool. When it runs, it logs
 * them and forwards them to the OS listener of the given context.
 */
package com.bratenor.engine.os.events;

import com.bratenor.types.Bssid;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.types.Ssid;

/**
 * Tells the OS listener, on the engine thread, that a network the engine did not ask for is
 * being connected.
 */
public class ForeignConnectionRnbl extends WeFiRunnable
{
	private final OsContext m_osCtx;
	private final Ssid m_ssid;
	private final Bssid m_bssid;

	public ForeignConnectionRnbl(OsContext osCtx, Ssid ssid, Bssid bssid)
	{
		super(PoolExecutor.ENGINE_CORE, "ForeignConnectionRnbl");
		m_osCtx = osCtx;
		m_ssid = ssid;
		m_bssid = bssid;
	}

	@Override
	public void onRun() throws Exception
	{
		FlowLogger.i("Foreign connection: ", m_ssid, " ", m_bssid);
		// The listener is read when the task runs, not when it is created; if none is set then,
		// the event is only logged.
		if (m_osCtx.getOsLstnr() != null)
		{
			m_osCtx.getOsLstnr().onForeignConnection(m_ssid, m_bssid);
		}
	}
}
