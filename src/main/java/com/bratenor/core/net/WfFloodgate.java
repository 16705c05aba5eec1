/*
 * Serves as the floodgate that the net layer calls with each transfer. Traffic that is not on the
 * cell is ignored. Cellular bytes always feed a 30-day watcher, and feed a daily watcher only
 * while the screen is off. Each TrafficWatcher runs a period that restarts on the first add after
 * it ends, not on calendar boundaries. Only the stop-on-limit policy can be refused, and only by
 * the monthly watcher.
 */
package com.bratenor.core.net;

import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.net.fgate.WfFloodgateItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;

/**
 * The cellular data limiter: counts the bytes the net layer moves over the cell, refuses
 * stop-on-limit traffic once the monthly limit is used up, and tells a listener when mobile data
 * passed the monthly limit, and when the screen-off share of a day was passed.
 */
public class WfFloodgate implements WfFloodgateItf
{
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final long MONTH_MS = 30 * DAY_MS;

	/** Counts bytes per period and calls its listener once per period when they pass the limit. */
	public static class TrafficWatcher
	{
		/** Hears that the watched traffic passed the limit. */
		public interface OnLimitMeetListener
		{
			void limitMeet();
		}

		private final long m_limit;
		private final long m_periodMs;
		private final OnLimitMeetListener m_listener;
		/**
		 * A value of -1 means no period has started yet; the first add opens one at its own time.
		 */
		private long m_periodStart = -1;
		private long m_bytes;
		private boolean m_met;

		public TrafficWatcher(long limit, long periodMs, OnLimitMeetListener listener)
		{
			m_limit = limit;
			m_periodMs = periodMs;
			m_listener = listener;
		}

		/** Adds bytes at time now; true once the limit of the current period is reached. */
		synchronized boolean add(long bytes, long now)
		{
			// For example, with a one-day period started at 0, an add at 86400000 starts a new
			// period and sets the count back to zero.
			if (m_periodStart < 0 || now - m_periodStart >= m_periodMs)
			{
				m_periodStart = now;
				m_bytes = 0;
				m_met = false;
			}
			m_bytes += bytes;
			// m_met makes the listener fire once per period, on the add that crosses the limit,
			// even when later adds stay over it.
			if (!m_met && m_bytes >= m_limit)
			{
				m_met = true;
				if (m_listener != null)
				{
					// The listener runs while this watcher's lock is held.
					m_listener.limitMeet();
				}
			}
			return m_met;
		}

		synchronized boolean isMet()
		{
			return m_met;
		}

		@Override
		public synchronized String toString()
		{
			return m_bytes + "/" + m_limit;
		}
	}

	private final TrafficWatcher m_month;
	private final TrafficWatcher m_screenOffDay;
	private volatile boolean m_screenOn = true;
	private volatile TConnType m_activeConnType = TConnType.CNT_NONE;

	/**
	 * monthlyLimit bytes of cell data per 30 days (passing it calls limitListener); a thirtieth of
	 * it per day while the screen is off (passing that calls screenOffDayListener).
	 */
	public WfFloodgate(long monthlyLimit, TrafficWatcher.OnLimitMeetListener limitListener,
			TrafficWatcher.OnLimitMeetListener screenOffDayListener)
	{
		m_month = new TrafficWatcher(monthlyLimit, MONTH_MS, limitListener);
		// For example, a monthly limit of 3000000000 bytes gives 100000000 bytes per day while the
		// screen is off.
		m_screenOffDay = new TrafficWatcher(monthlyLimit / 30, DAY_MS, screenOffDayListener);
	}

	public void SetScreenOn(boolean on)
	{
		m_screenOn = on;
	}

	/** The connection the device's traffic goes over (what CNT_NONE means). */
	public void SetActiveConnType(TConnType connType)
	{
		m_activeConnType = connType;
	}

	@Override
	public void Pass(TFloodgation policy, TConnType connType, long bytes) throws WfFloodgateException
	{
		// CNT_NONE stands for the active connection, as set by SetActiveConnType.
		TConnType type = connType == TConnType.CNT_NONE ? m_activeConnType : connType;
		if (type != TConnType.CNT_CELL)
		{
			return;
		}
		// This check comes before counting, so refused bytes are never added.
		if (policy == TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT && m_month.isMet())
		{
			throw new WfFloodgateException("Cellular data limit reached: " + m_month);
		}
		long now = TimeGlobals.GetFactory().GmtTime();
		m_month.add(bytes, now);
		if (!m_screenOn)
		{
			m_screenOffDay.add(bytes, now);
		}
	}

	@Override
	public String toString()
	{
		return "month=" + m_month + ", screenOffDay=" + m_screenOffDay + ", screenOn=" + m_screenOn + ", conn=" + m_activeConnType;
	}
}
