/*
 * Moves items from a PendingItems buffer into the file-backed Storage in one transaction when
 * GetReport runs, builds the report from everything stored, and empties the store only on
 * OnReportSent. Device tags skip the buffer and go straight to storage in their own transaction.
 * Every public method is synchronized on the manager, so the buffer and the store always change
 * together.
 */
package com.bratenor.behave;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;

import wefi.cl.ReqBehaviorV10;

/**
 * What the engine gathers for the server: its Wi-Fi sessions and events wait in memory
 * (PendingItems), go into the behaviour store's files (Storage) when a report is made, and are
 * purged once the server took the report. A report that did not reach the server stays stored
 * for the next one.
 */
public class WfBehaviorMgr
{
	/** Event types of the report. */
	public static final int EVT_SCAN = 1, EVT_STATISTICS = 2;
	private static final String module = "Behavior";
	// Storage's record types
	private static final int WIFI_MSR = 1, EVENT = 2, DEVICE_TAG = 7;

	private final PendingItems m_pending = PendingItems.Create();
	private final FileMgrItf m_fileMgr;
	private final Storage m_storage;
	/**
	 * The open Wi-Fi session; null between a disconnect and the next connect.
	 */
	private WifiMeasurement m_session;
	/**
	 * Ids start at 1 for each manager, because this counter starts at 0 and is incremented before
	 * use.
	 */
	private long m_lastConnId;

	/** The store in the file fileName (and its companions), loaded as it was left. */
	public WfBehaviorMgr(String fileName) throws IOException, WfException
	{
		m_fileMgr = FileGlobals.GetFactory().CreateFileMgr();
		m_fileMgr.Open();
		m_storage = Storage.Create(fileName, m_fileMgr);
		if (m_storage == null)
		{
			throw new IOException("behaviour store not loaded: " + fileName);
		}
	}

	/** A Wi-Fi session starts: it is gathered when it ends. */
	public synchronized void OnWifiConnected(String ssid, Bssid bssid, byte encType, long gmtTime)
	{
		// A connect while a session is open replaces that session, and the earlier one never
		// reaches the pending items.
		m_session = WifiMeasurement.Create();
		m_session.connectionId = ++m_lastConnId;
		m_session.ssid = ssid;
		m_session.bssid = bssid;
		m_session.encType = encType;
		m_session.startTime = gmtTime;
	}

	public synchronized void OnWifiDisconnected(long gmtTime)
	{
		// A disconnect without an open session is ignored.
		if (m_session != null)
		{
			m_session.endTime = gmtTime;
			m_pending.Add(m_session);
			m_session = null;
		}
	}

	public synchronized void AddEvent(int type, String data)
	{
		Event event = Event.Create();
		event.type = type;
		event.time = TimeGlobals.GetFactory().GmtTime();
		event.data = data;
		m_pending.Add(event);
	}

	/** A tag the user gave the device and how many times: stored at once for the next report. */
	public synchronized void AddDeviceTag(String tag, int times)
	{
		DeviceTagReport report = DeviceTagReport.Create();
		report.tag = tag;
		report.times = times;
		// A result of 0 from StartTransaction is taken as success; any other result drops the tag
		// without a retry.
		if (m_storage.StartTransaction(m_fileMgr) == 0)
		{
			m_storage.Add(report, DEVICE_TAG, m_fileMgr);
			m_storage.CommitTransaction(m_fileMgr);
		}
	}

	/** The items waiting for a report: pending and stored. */
	public synchronized int NumItems()
	{
		return m_pending.NumItems() + m_storage.NumItems();
	}

	/** Stores the pending items and reads all stored ones into a report. */
	public synchronized ReqBehaviorV10 GetReport(long gmtTime)
	{
		// Pending items are cleared only after the commit. If the transaction cannot start they
		// stay pending, and the report holds only what was already stored.
		if (m_pending.NumItems() > 0 && m_storage.StartTransaction(m_fileMgr) == 0)
		{
			for (WifiMeasurement msr : m_pending.GetWiFiMeasurements())
			{
				m_storage.Add(msr, WIFI_MSR, m_fileMgr);
			}
			for (Event event : m_pending.GetEvents())
			{
				m_storage.Add(event, EVENT, m_fileMgr);
			}
			for (DeviceTagReport tag : m_pending.GetDeviceTags())
			{
				m_storage.Add(tag, DEVICE_TAG, m_fileMgr);
			}
			m_storage.CommitTransaction(m_fileMgr);
			m_pending.PurgeData();
		}
		ReqBehaviorV10 report = new ReqBehaviorV10();
		if (m_storage.NumItems() > 0)
		{
			// An offset of 0 leaves the session times on the device's clock.
			m_storage.GetData(report, gmtTime, SessionAdjuster.Create(0), m_fileMgr);
		}
		return report;
	}

	/** The server took the report: the stored items go. */
	public synchronized void OnReportSent()
	{
		try
		{
			// A failed purge is only logged, so the stored items remain and go into the next
			// report as well.
			m_storage.PurgeData(m_fileMgr);
		} catch (IOException e)
		{
			WfLog.Err(module, "purge failed: " + e);
		}
	}
}
