package com.bratenor.core.net.tests;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Receives the outcome of WfLatencyTest. The cookie is the context object given to StartAsync.
 */
interface WfLatencyObserverItf extends WfUnknownItf
{
	/**
	 * Latency check finished, latency is the measured latency
	 * or a latency unavailability code
	 */
	void Latency_OnLatencyTestResults( long latency, WfUnknownItf cookie );
}
