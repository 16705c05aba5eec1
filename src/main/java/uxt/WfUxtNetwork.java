/*
 * Accumulates one network's statistics for a UXT pixel from event callbacks. Connect and
 * disconnect calls keep a running connected time and count. Signal updates track current, best and
 * worst values and hold link speed, Ec/Io and BER at the strongest signal, and outcome callbacks
 * bump success and failure counters. App sessions are AppRecord objects appended to m_appRecords;
 * m_app and m_apiApp point at the open foreground and API sessions, and sample and traffic
 * callbacks add to whichever open record matches. Equality and hashing come from m_id alone, and
 * Clone gives an independent copy with those pointers remapped.
 */
package uxt;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.uxt.TAppRecordReason;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One network within a UXT pixel, equal to another by its id: connection time, signal, link speed,
 * Ec/Io and BER, throughput, latency, association, DHCP and internet outcomes, app installs, and
 * the app sessions (foreground app and API app) held while it was the active network.
 */
public class WfUxtNetwork implements Cloneable
{
	/**
	 * Filled in by Create or SetId; equals and hashCode read only this.
	 */
	private WfUxtNetId m_id = WfUxtNetId.Create();
	private TConnType m_connType;
	/**
	 * The five prop bytes given to Create, kept for toString.
	 */
	private byte[] m_props;
	private int m_frequency;
	private boolean m_connected;
	/**
	 * Start of the current connection; meaningful only while m_connected is true.
	 */
	private long m_connectedSince;
	/**
	 * Connected time summed over finished connections; the open one is added only at
	 * OnDisconnected.
	 */
	private long m_connectedMillis;
	/**
	 * Counts transitions to connected, so repeated OnConnected calls count once.
	 */
	private int m_connections;
	private int m_timesSeen;
	private byte m_currSignal;
	private byte m_maxSignal;
	private int m_currLinkSpeed;
	/**
	 * Starts at Integer.MAX_VALUE so the first UpdateLinkSpeed always becomes the minimum; until
	 * then getMinLinkSpeed returns MAX_VALUE.
	 */
	private int m_minLinkSpeed = Integer.MAX_VALUE;
	private int m_linkSpeedOfMaxSignal;
	private int m_currEcio;
	/**
	 * Seeded like m_minLinkSpeed, for Ec/Io.
	 */
	private int m_minEcio = Integer.MAX_VALUE;
	private int m_ecioOfMaxSignal;
	private int m_currBer;
	/**
	 * Starts at Integer.MIN_VALUE so the first UpdateBer always becomes the maximum.
	 */
	private int m_maxBer = Integer.MIN_VALUE;
	private int m_berOfMaxSignal;
	private ThroughputCalculator m_throughput = ThroughputCalculator.Create("UxtNetwork");
	private int m_latencyCount;
	/**
	 * Sum of the non-negative latencies; it is divided by m_latencyCount only in toString.
	 */
	private long m_latencySum;
	/** Counts of [succeeded, failed] outcomes. */
	private int[] m_associations = new int[2];
	private int[] m_dhcps = new int[2];
	private int[] m_internetResults = new int[2];
	private long m_lastInternetResultTime;
	/** Counts of installs, uninstalls and upgrades while connected. */
	private int[] m_appChanges = new int[3];
	/**
	 * Every session opened on this network, in opening order, ended ones included; m_app and
	 * m_apiApp point at the open entries or are null.
	 */
	private ArrayList<AppRecord> m_appRecords = new ArrayList<AppRecord>();
	private AppRecord m_app;
	private AppRecord m_apiApp;

	/** An app's session on this network. */
	private static class AppRecord implements Cloneable
	{
		String m_name;
		int m_hashId;
		boolean m_api;
		long m_start;
		long m_end;
		TAppRecordReason m_entryReason;
		TAppRecordReason m_exitReason;
		long m_rx;
		long m_tx;
		long m_cpuTime;
		long m_cpuQuota;

		@Override
		public String toString()
		{
			return (m_api ? "api:" : "") + m_name + "[" + m_start + "-" + m_end + " " + m_entryReason + "/" + m_exitReason + " rx=" + m_rx + " tx=" + m_tx
					+ " cpu=" + m_cpuTime + "/" + m_cpuQuota + "]";
		}

		@Override
		protected AppRecord clone() throws CloneNotSupportedException
		{
			return (AppRecord) super.clone();
		}
	}

	/**
	 * Current and maximum signal start at the given value, so until a stronger RSSI arrives the
	 * link speed, Ec/Io and BER updates also fill the of-max-signal values.
	 */
	public static WfUxtNetwork Create(TConnType connType, byte signal, byte id0, int id1, int id2, long id3, byte id4, byte id5, byte prop6, byte prop7,
			byte prop8, byte prop9, byte prop10, int frequency)
	{
		WfUxtNetwork network = new WfUxtNetwork();
		network.m_connType = connType;
		network.m_currSignal = network.m_maxSignal = signal;
		network.m_id.mNetId0 = id0;
		network.m_id.mNetId1 = id1;
		network.m_id.mNetId2 = id2;
		network.m_id.mNetId3 = id3;
		network.m_id.mNetId4 = id4;
		network.m_id.mNetId5 = id5;
		network.m_props = new byte[] {prop6, prop7, prop8, prop9, prop10};
		network.m_frequency = frequency;
		return network;
	}

	/** A deep copy: later changes to either do not reach the other. */
	public static WfUxtNetwork Clone(WfUxtNetwork source)
	{
		try
		{
			// Object.clone copies fields shallowly; each line after it replaces a mutable part
			// that the copy would otherwise share with source.
			WfUxtNetwork copy = (WfUxtNetwork) source.clone();
			copy.m_id = WfUxtNetId.Create();
			copy.m_id.CopyFrom(source.m_id);
			copy.m_throughput = ThroughputCalculator.Create("UxtNetwork");
			copy.m_throughput.Copy(source.m_throughput);
			copy.m_associations = source.m_associations.clone();
			copy.m_dhcps = source.m_dhcps.clone();
			copy.m_internetResults = source.m_internetResults.clone();
			copy.m_appChanges = source.m_appChanges.clone();
			copy.m_appRecords = new ArrayList<AppRecord>();
			// Cleared first so that, if the open sessions are not in the list, the copy has none
			// open rather than pointing into source.
			copy.m_app = copy.m_apiApp = null;
			for (AppRecord record : source.m_appRecords)
			{
				AppRecord recordCopy = record.clone();
				copy.m_appRecords.add(recordCopy);
				// Matched by identity. If source.m_app is the second record, copy.m_app becomes
				// the copy of that second record, so ending a session on the copy leaves source's
				// record untouched.
				copy.m_app = record == source.m_app ? recordCopy : copy.m_app;
				copy.m_apiApp = record == source.m_apiApp ? recordCopy : copy.m_apiApp;
			}
			return copy;
		} catch (CloneNotSupportedException e)
		{
			// Reached only if cloning were refused, which Cloneable on both classes prevents;
			// rethrown unchecked so callers need no handler.
			throw new IllegalStateException(e);
		}
	}

	/** Takes a copy of id's values (used on the lookup probe). */
	public void SetId(WfUxtNetId id)
	{
		m_id.CopyFrom(id);
	}

	public boolean IsConnected()
	{
		return m_connected;
	}

	public TConnType GetConnType()
	{
		return m_connType;
	}

	/** The foreground flags are the pixel's to act on (it moves the app sessions). */
	public void OnConnected(long time, boolean foreground, TAppRecordReason reason, boolean networkForeground)
	{
		// A second OnConnected while connected neither restarts the timer nor counts another
		// connection.
		if (!m_connected)
		{
			m_connected = true;
			m_connectedSince = time;
			m_connections++;
		}
	}

	/** Ends the connection and the app sessions on it, with reason as their exit reason. */
	public void OnDisconnected(long time, TAppRecordReason reason)
	{
		if (m_connected)
		{
			// Example: connected at 1000 and disconnected at 4000 adds 3000 ms; a disconnect while
			// not connected adds nothing.
			m_connectedMillis += time - m_connectedSince;
			m_connected = false;
		}
		// Runs even when not connected, so open app sessions always close here.
		EndCurrentAppRecord(time, reason);
	}

	public void OnTraffic(long rx, long tx, long timeMillis, long lastTime, long lastRx, long lastTx)
	{
		m_throughput.SetThroughput(rx, tx, timeMillis, lastTime, lastRx, lastTx);
	}

	/** The other values are remembered as those of the strongest signal when it is a new maximum. */
	public void UpdateRssi(byte rssi)
	{
		m_currSignal = rssi;
		// Strictly greater, so an equal RSSI keeps the values stored at the earlier maximum. The
		// stored values are the last ones reported before this RSSI.
		if (rssi > m_maxSignal)
		{
			m_maxSignal = rssi;
			m_linkSpeedOfMaxSignal = m_currLinkSpeed;
			m_ecioOfMaxSignal = m_currEcio;
			m_berOfMaxSignal = m_currBer;
		}
	}

	public void UpdateLinkSpeed(int linkSpeed)
	{
		m_currLinkSpeed = linkSpeed;
		m_minLinkSpeed = Math.min(m_minLinkSpeed, linkSpeed);
		// While the current signal is the maximum, a new link speed also replaces the max-signal
		// one. Example: with signal -50 and max -50, link speeds 54 then 72 leave 72. After the
		// signal falls to -60, a link speed of 24 changes only the current and minimum.
		if (m_currSignal == m_maxSignal)
		{
			m_linkSpeedOfMaxSignal = linkSpeed;
		}
	}

	public void UpdateEcio(int ecio)
	{
		m_currEcio = ecio;
		m_minEcio = Math.min(m_minEcio, ecio);
		if (m_currSignal == m_maxSignal)
		{
			m_ecioOfMaxSignal = ecio;
		}
	}

	public void UpdateBer(int ber)
	{
		m_currBer = ber;
		// BER keeps a maximum rather than a minimum, so the highest value reported is the one
		// remembered.
		m_maxBer = Math.max(m_maxBer, ber);
		if (m_currSignal == m_maxSignal)
		{
			m_berOfMaxSignal = ber;
		}
	}

	public byte getMaxSignal()
	{
		return m_maxSignal;
	}

	public int getCurrLinkSpeed()
	{
		return m_currLinkSpeed;
	}

	public int getLinkSpeedOfMaxSignal()
	{
		return m_linkSpeedOfMaxSignal;
	}

	public int getMinLinkSpeed()
	{
		return m_minLinkSpeed;
	}

	public int getCurrEcio()
	{
		return m_currEcio;
	}

	public int getMinEcio()
	{
		return m_minEcio;
	}

	public int getEcioOfMaxSignal()
	{
		return m_ecioOfMaxSignal;
	}

	public int getCurrBer()
	{
		return m_currBer;
	}

	public int getMaxBer()
	{
		return m_maxBer;
	}

	public int getBerOfMaxSignal()
	{
		return m_berOfMaxSignal;
	}

	private AppRecord NewAppRecord(String name, int hashId, boolean api, long time, TAppRecordReason reason)
	{
		AppRecord record = new AppRecord();
		record.m_name = name;
		record.m_hashId = hashId;
		record.m_api = api;
		record.m_start = time;
		record.m_entryReason = reason;
		// Added to the list at once, so the session is kept even if it is never ended.
		m_appRecords.add(record);
		return record;
	}

	private static void EndAppRecord(AppRecord record, long time, TAppRecordReason reason)
	{
		// A null record, meaning no session is open, is ignored, which lets callers end m_app or
		// m_apiApp without checking.
		if (record != null)
		{
			record.m_end = time;
			record.m_exitReason = reason;
		}
	}

	/** sameActivity: the app was already in front, so its open session goes on. */
	public void OnBroughtToForeground(long time, int appHashId, String appName, boolean sameActivity)
	{
		// Only a matching open session goes on. With sameActivity false, even the same app gets
		// its session ended and a new one opened.
		if (sameActivity && m_app != null && m_app.m_hashId == appHashId)
		{
			return;
		}
		// The previous session, whatever its app, closes at the same time the new one opens.
		EndAppRecord(m_app, time, TAppRecordReason.ARR_APP_BACKGROUND);
		m_app = NewAppRecord(appName, appHashId, false, time, TAppRecordReason.ARR_APP_FOREGROUND);
	}

	public void OnSentToBackground(long time, int appHashId, String appName)
	{
		// A background event for an app other than the open one changes nothing.
		if (m_app != null && m_app.m_hashId == appHashId)
		{
			EndAppRecord(m_app, time, TAppRecordReason.ARR_APP_BACKGROUND);
			m_app = null;
		}
	}

	public void OnBroughtToForegroundApi(long time, int appHashId, String appName, boolean sameActivity)
	{
		if (sameActivity && m_apiApp != null && m_apiApp.m_hashId == appHashId)
		{
			return;
		}
		EndAppRecord(m_apiApp, time, TAppRecordReason.ARR_APP_BACKGROUND);
		m_apiApp = NewAppRecord(appName, appHashId, true, time, TAppRecordReason.ARR_APP_FOREGROUND);
	}

	public void OnSentToBackgroundApi(long time, int appHashId, String appName)
	{
		if (m_apiApp != null && m_apiApp.m_hashId == appHashId)
		{
			EndAppRecord(m_apiApp, time, TAppRecordReason.ARR_APP_BACKGROUND);
			m_apiApp = null;
		}
	}

	/** Adds the CPU time and quota used since the previous sample to the app's open session. */
	public void OnAppSample(int appHashId, long cpuTimeCurrent, long cpuQuotaCurrent, long cpuTimeTicksCurrent, long cpuTimePrevious,
			long cpuQuotaPrevious, long cpuTimeTicksPrevious, String chipName)
	{
		// The foreground session is checked first, so when both open sessions share the hash the
		// sample goes to m_app only.
		AppRecord record = m_app != null && m_app.m_hashId == appHashId ? m_app : m_apiApp != null && m_apiApp.m_hashId == appHashId ? m_apiApp : null;
		if (record != null)
		{
			// Only the difference since the previous sample is added, so successive samples sum to
			// the total over the session.
			record.m_cpuTime += cpuTimeCurrent - cpuTimePrevious;
			record.m_cpuQuota += cpuQuotaCurrent - cpuQuotaPrevious;
		}
	}

	public void AddTrafficToAppSessionIfCurrent(ApplicationTraffic traffic, long timestamp)
	{
		// Matched by app name rather than hash, and only the foreground session takes traffic; the
		// API session never does.
		if (m_app != null && m_app.m_name != null && m_app.m_name.equals(traffic.GetAppName()))
		{
			m_app.m_rx += traffic.GetRxBytes();
			m_app.m_tx += traffic.GetTxBytes();
		}
	}

	public void EndCurrentAppRecord(long exit, TAppRecordReason exitReason)
	{
		EndAppRecord(m_app, exit, exitReason);
		EndAppRecord(m_apiApp, exit, exitReason);
		// Both pointers are cleared, so samples and traffic arriving before the next session opens
		// are dropped.
		m_app = m_apiApp = null;
	}

	/** Opens the foreground app's and the API app's (chipName) sessions that are in front. */
	public void CreateNewAppRecord(String appName, long entry, TAppRecordReason entryReason, boolean isNew, boolean foreground,
			boolean networkForeground, String chipName)
	{
		// Sessions already open are not ended here; a replaced record stays in m_appRecords with
		// m_end left at 0. The hash is appName.hashCode(), or 0 for a null name.
		if (foreground)
		{
			m_app = NewAppRecord(appName, appName == null ? 0 : appName.hashCode(), false, entry, entryReason);
		}
		if (networkForeground)
		{
			m_apiApp = NewAppRecord(chipName, chipName == null ? 0 : chipName.hashCode(), true, entry, entryReason);
		}
	}

	public void OnAppInstalled(int appIdHash, String chipName)
	{
		// Indices 0, 1 and 2 are installs, uninstalls and upgrades, in the order toString prints
		// them.
		m_appChanges[0]++;
	}

	public void OnAppUninstalled(int appIdHash, String chipName)
	{
		m_appChanges[1]++;
	}

	public void OnAppUpgraded(int appIdHash, String chipName)
	{
		m_appChanges[2]++;
	}

	/** Unavailability codes (negative) are not latencies and are not counted. */
	public void OnLatency(long latency)
	{
		// Zero counts as a latency; only negative values are skipped.
		if (latency >= 0)
		{
			m_latencyCount++;
			m_latencySum += latency;
		}
	}

	public void networkHasBeenSeen()
	{
		m_timesSeen++;
	}

	public void OnWifiDhcpEnded(long time, boolean succeeded)
	{
		// Index 0 counts successes and index 1 failures, as in m_associations.
		m_dhcps[succeeded ? 0 : 1]++;
	}

	public void OnWifiAssociationEnded(long time, boolean succeeded)
	{
		m_associations[succeeded ? 0 : 1]++;
	}

	public void OnInternetResult(boolean succeeded, long timestamp)
	{
		m_internetResults[succeeded ? 0 : 1]++;
		// Overwritten on every result, success or failure, so it holds the time of the latest one.
		m_lastInternetResultTime = timestamp;
	}

	@Override
	public boolean equals(Object o)
	{
		// Two networks with the same id are equal whatever their statistics, matching hashCode
		// below, so a set or map holds one entry per id.
		return o instanceof WfUxtNetwork && m_id.equals(((WfUxtNetwork) o).m_id);
	}

	@Override
	public int hashCode()
	{
		return m_id.hashCode();
	}

	@Override
	public String toString()
	{
		// Average latency uses integer division: three samples summing to 100 give 33, and with no
		// samples it prints -.
		return "UxtNetwork{" + m_connType + " " + m_id + " freq=" + m_frequency + " props=" + Arrays.toString(m_props) + ", connected=" + m_connected
				+ ", connections=" + m_connections + ", connectedMs=" + m_connectedMillis + ", seen=" + m_timesSeen + ", signal=" + m_currSignal + "/"
				+ m_maxSignal + ", latency=" + (m_latencyCount == 0 ? "-" : m_latencySum / m_latencyCount) + ", assoc=" + Arrays.toString(m_associations)
				+ ", dhcp=" + Arrays.toString(m_dhcps) + ", internet=" + Arrays.toString(m_internetResults) + "@" + m_lastInternetResultTime
				+ ", appChanges=" + Arrays.toString(m_appChanges) + ", apps=" + m_appRecords + "}";
	}
}
