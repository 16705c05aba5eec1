/*
 * Runs network tests for one host and port and reports each outcome as a single long to a
 * listener. The constructor resolves the host and builds a connection context from the result.
 * ForceBandwidthTest starts an asynchronous latency test on that context with this object as
 * observer. The result comes back through Latency_OnLatencyTestResults and is passed on unchanged.
 */
package com.bratenor.core.net.tests;

import com.bratenor.net.WfHostAddressItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TLatencyUnavailability;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.function.LongConsumer;

/**
 * The network tests of one connection. A forced bandwidth test runs a WfLatencyTest to the test
 * host over the connection and hands its result (the latency in ms, or a TLatencyUnavailability
 * code) to the results listener.
 */
public class WfNetworkTestMgr implements WfNetworkTestMgrItf, WfLatencyObserverItf
{
	private final WfConnectionContext m_conn;
	private final LongConsumer m_results;

	public WfNetworkTestMgr(TConnType connType, String host, int port, LongConsumer results)
	{
		// A failed lookup leaves address null and keeps the resolver's message, so the context is
		// still built and carries the error.
		WfHostAddressItf address = null;
		String resolverErr = null;
		try
		{
			address = WfNetGlobals.ResolveHost(host);
		} catch (WfException e)
		{
			resolverErr = e.getMessage();
		}
		// Connection id 0, automatic mode and path "/" are fixed for every manager built here.
		m_conn = WfConnectionContext.Create(0, connType, TConnMode.WCM_AUTOMATIC, address, resolverErr, "/", host, port, false);
		m_results = results;
	}

	@Override
	public void ForceBandwidthTest()
	{
		try
		{
			WfLatencyTest.Create(this).StartAsync(m_conn.mConnType, m_conn);
		} catch (WfException e)
		{
			// A test that cannot start reports the incomplete-test code through the same listener
			// that receives latencies.
			m_results.accept(TLatencyUnavailability.LUAV_INCOMPLETE_TEST.FromEnumToInt());
		}
	}

	@Override
	public void Latency_OnLatencyTestResults(long latency, WfUnknownItf cookie)
	{
		// The latency arrives as is; the cookie is not used.
		m_results.accept(latency);
	}
}
