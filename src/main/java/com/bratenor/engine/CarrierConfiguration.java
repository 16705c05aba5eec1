/*
 * Holds the rx and latency thresholds, each with a time value, and the client mode that a
 * carrier's provisioning file sets.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.ProvisionClientMode;

/**
 * What a carrier's provisioning file sets: the rx and latency thresholds and the client mode.
 */
public class CarrierConfiguration
{
	/**
	 * All four thresholds start at -1 until a setter runs; the mode starts as DONT_CARE.
	 */
	private long m_rxTrsh = -1;
	private long m_rxTrshTime = -1;
	private long m_latencyTrsh = -1;
	private long m_latencyTrshTime = -1;
	private ProvisionClientMode m_monitorMode = ProvisionClientMode.DONT_CARE;

	public void setRxTrsh(long value)
	{
		m_rxTrsh = value;
	}

	public void setRxTrshTime(long value)
	{
		m_rxTrshTime = value;
	}

	public void setLatencyTrsh(long value)
	{
		m_latencyTrsh = value;
	}

	public void setLatencyTrshTime(long value)
	{
		m_latencyTrshTime = value;
	}

	public ProvisionClientMode getMonitorMode()
	{
		return m_monitorMode;
	}

	@Override
	public String toString()
	{
		return "{rx=" + m_rxTrsh + "/" + m_rxTrshTime + ", latency=" + m_latencyTrsh + "/" + m_latencyTrshTime + ", mode=" + m_monitorMode + "}";
	}
}
