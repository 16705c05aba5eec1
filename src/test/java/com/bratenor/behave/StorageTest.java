/*
 * Tests Storage, the file-backed store of behaviour records, against a temporary file. Records are
 * added inside transactions through the shared file manager. Each test then reopens the file with
 * Storage.Create, as a restarted process would, and checks what GetData puts into a
 * ReqBehaviorV10. It also covers rollback, a transaction left open when the process dies, and
 * PurgeData. A last test checks the in-memory PendingItems queue.
 */
package com.bratenor.behave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.types.Bssid;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wefi.cl.ReqBehaviorV10;
import wefi.cl.WifiSession;

@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * File manager opened once per test and passed to every Storage call.
	 */
	private FileMgrItf m_mgr;
	private String m_file;

	@Before
	public void setUp() throws Exception
	{
		m_mgr = FileGlobals.GetFactory().CreateFileMgr();
		m_mgr.Open();
		// Each test gets a fresh folder from the rule, so no data carries over between tests.
		m_file = m_folder.getRoot().getPath() + "/behavior";
	}

	/**
	 * An end of 0 leaves the session open; GetData then gives it the read time as its end.
	 */
	private static WifiMeasurement wifi(long id, String ssid, long end)
	{
		WifiMeasurement msr = WifiMeasurement.Create();
		msr.connectionId = id;
		msr.ssid = ssid;
		msr.bssid = Bssid.FromString("0a:0b:0c:0d:0e:0f");
		msr.startTime = 1000;
		msr.endTime = end;
		msr.rxBytes = 5000;
		return msr;
	}

	/**
	 * Commits one Wi-Fi record per id in a single transaction and returns the commit's status.
	 */
	private int add(Storage storage, long... ids)
	{
		storage.StartTransaction(m_mgr);
		for (long id : ids)
		{
			storage.Add(wifi(id, "net" + id, 2000), 1, m_mgr);
		}
		return storage.CommitTransaction(m_mgr);
	}

	private ReqBehaviorV10 read(Storage storage)
	{
		ReqBehaviorV10 req = new ReqBehaviorV10();
		// Reads with the time 9000 and an adjuster of 100, which shifts every stored time by 100:
		// a start of 1000 is read as 1100.
		assertEquals(0, storage.GetData(req, 9000, SessionAdjuster.Create(100), m_mgr));
		return req;
	}

	@Test
	public void committedRecordsAreReadBackAfterReopening() throws Exception
	{
		Storage storage = Storage.Create(m_file, m_mgr);
		assertEquals(0, storage.StartTransaction(m_mgr));
		storage.Add(wifi(7, "home", 0), 1, m_mgr);
		Event event = Event.Create();
		event.type = 4;
		event.time = 1500;
		event.data = "scan";
		storage.Add(event, 2, m_mgr);
		CellMeasurement cell = CellMeasurement.Create();
		cell.plmn = 42501;
		storage.Add(cell, 3, m_mgr);
		DeviceTagReport tag = DeviceTagReport.Create();
		tag.tag = "office";
		tag.times = 2;
		storage.Add(tag, 7, m_mgr);
		assertEquals(0, storage.CommitTransaction(m_mgr));

		// A new Storage on the same path must rebuild all four records from the file alone.
		Storage reopened = Storage.Create(m_file, m_mgr);
		assertEquals(4, reopened.NumItems());
		ReqBehaviorV10 req = read(reopened);
		WifiSession wifi = req.getWifiSessions()[0];
		assertEquals("home", wifi.getSsid());
		assertEquals(7, wifi.getConnId());
		assertEquals(0x0f, wifi.getBssid()[5]);
		assertEquals("adjusted to the server clock", 1100, wifi.getStartTime());
		// The open session's end becomes the read time 9000 plus the adjustment of 100.
		assertEquals("open session ends now", 9100, wifi.getEndTime());
		assertEquals("scan", req.getEventList()[0].getEventData());
		assertEquals(42501, req.getCellSessions()[0].getPlmn());
		assertEquals("office", req.getDeviceTags()[0].getTag());
		assertEquals(2, req.getDeviceTags()[0].getTimes());
		// No WiMAX record was added, so the request's array stays null rather than empty.
		assertNull(req.getWimaxSessions());

		reopened.PurgeData(m_mgr);
		assertEquals(0, Storage.Create(m_file, m_mgr).NumItems());
	}

	@Test
	public void rollbackAndAnInterruptedUpdateRestoreTheLastCommit() throws Exception
	{
		Storage storage = Storage.Create(m_file, m_mgr);
		storage.StartTransaction(m_mgr);
		storage.Add(wifi(1, "rolled back", 2000), 1, m_mgr);
		storage.Rollback(m_mgr);
		assertEquals(0, storage.NumItems());
		// After Rollback, a record is added without a new StartTransaction, and the commit that
		// follows still succeeds.
		storage.Add(wifi(2, "kept", 2000), 1, m_mgr);
		assertEquals(0, storage.CommitTransaction(m_mgr));
		assertEquals("kept", read(storage).getWifiSessions()[0].getSsid());

		// Id 3 is committed, and id 4 then stays in an open transaction.
		add(storage, 3);
		storage.StartTransaction(m_mgr);
		storage.Add(wifi(4, "lost", 2000), 1, m_mgr);
		// The process dies here: the next start finds the update marker.
		Storage restarted = Storage.Create(m_file, m_mgr);
		// Only the committed ids 2 and 3 survive, and they are read back in the order they were
		// added.
		assertEquals(2, restarted.NumItems());
		WifiSession[] sessions = read(restarted).getWifiSessions();
		assertEquals(2, sessions.length);
		assertEquals(3, sessions[1].getConnId());

		// A rollback and commit must work the same way after the file has been purged.
		restarted.PurgeData(m_mgr);
		restarted.StartTransaction(m_mgr);
		restarted.Add(wifi(5, "rolled back", 2000), 1, m_mgr);
		restarted.Rollback(m_mgr);
		restarted.Add(wifi(6, "after purge", 2000), 1, m_mgr);
		restarted.CommitTransaction(m_mgr);
		assertEquals("after purge", read(restarted).getWifiSessions()[0].getSsid());
	}

	@Test
	public void pendingItemsAreQueuedAsCopiesUntilTaken()
	{
		PendingItems pending = PendingItems.Create();
		WifiMeasurement msr = wifi(1, "cafe", 2000);
		assertEquals(0, pending.Add(msr));
		// Changing the record after Add must not reach the queue, because it holds its own copy;
		// the "cafe" check below depends on this.
		msr.ssid = "changed later";
		assertEquals(0, pending.Add(Event.Create()));
		assertEquals(2, pending.NumItems());
		DeviceTagReport tag = DeviceTagReport.Create();
		tag.tag = "office";
		assertEquals(0, pending.Add(tag));
		assertEquals("a pending device tag counts", 3, pending.NumItems());
		assertEquals("office", pending.GetDeviceTags().get(0).tag);
		assertEquals("cafe", pending.GetWiFiMeasurements().get(0).ssid);
		// GetEvents returns the same list object on each call, not a new one.
		assertSame(pending.GetEvents(), pending.GetEvents());
		pending.PurgeData();
		assertEquals(0, pending.NumItems());
	}
}
