/*
 * Holds one clock offset and applies it to any kind of session through ConnMeasurement.ShiftTimes;
 * for example, an offset of 3000 moves a session from 1000 to 5000 so that it runs from 4000 to
 * 8000.
 */
package com.bratenor.behave;

/**
 * Puts the sessions read for a report on the server's clock: each is moved by the difference
 * between the server's time and the device's, learned when the two last talked.
 */
public class SessionAdjuster
{
	private final long m_clockOffset;

	private SessionAdjuster(long clockOffset)
	{
		m_clockOffset = clockOffset;
	}

	/** clockOffset: server time minus device time, in ms. */
	public static SessionAdjuster Create(long clockOffset)
	{
		return new SessionAdjuster(clockOffset);
	}

	public void AdjustWifiSession(WifiMeasurement msr)
	{
		// The offset is added, so a negative offset moves sessions earlier.
		msr.ShiftTimes(m_clockOffset);
	}

	public void AdjustCellSession(CellMeasurement msr)
	{
		msr.ShiftTimes(m_clockOffset);
	}

	public void AdjustWimaxSession(WimaxMeasurement msr)
	{
		msr.ShiftTimes(m_clockOffset);
	}

	public void AdjustNoConnSession(NoConnMeasurement msr)
	{
		msr.ShiftTimes(m_clockOffset);
	}
}
