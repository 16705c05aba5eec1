/*
 * Keeps an in-memory map from access point BSSIDs to the time a bandwidth test was recorded, and
 * mirrors it to a config array chosen by connection type under the bandwidth timestamp path.
 * ReadApsFromConfigAndFindMostRecentTimestamp is the only place that creates the map, so it must
 * run before any other public method. The two HasBwInterval checks drop entries older than the
 * interval and decide whether a new test may run. SaveConnectedAp and SaveStrongestAp add an entry
 * and rewrite the whole array. The connected-AP check records the connected BSSID, and
 * SaveConnectedAp later requires the connection to still match it; every public method holds mLock
 * while it works.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigArrayItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import java.util.Map;

public class WfTrafficReductionApList {
	private static final String module = "TrfcRdct";
	private static final String BSSID_NAME = "bssid";
	private static final String TIMESTAMP_NAME = "time";
	/**
	 * Guards mApList and mConnectedBssidBeforeTest across all public methods; the private store
	 * and save helpers rely on their callers holding it.
	 */
	private final Object mLock = new Object();
	private TConnType mConnType;
	private WfConfigItf mConfig;
	private ApMgrInternalItf mApMgr;
	private WfConfigKeyItf mConfigRootKey;
	/**
	 * These handles are non-null only between OpenConfig and CloseConfig within a single read or
	 * store.
	 */
	private WfConfigArrayItf mConfigApArray;
	/**
	 * Maps BSSID to a GMT millisecond timestamp; the interval checks compare these against GmtTime
	 * minus the interval.
	 */
	private Map<Bssid, Long> mApList;
	/**
	 * Set by HasBwIntervalElapsedOnConnectedAp and cleared there when the connected AP already has
	 * a recent entry, so SaveConnectedAp stores nothing in that case.
	 */
	private Bssid mConnectedBssidBeforeTest;

	private WfTrafficReductionApList(TConnType connType, WfConfigItf config, ApMgrInternalItf apMgr) {
		mConnType = connType;
		mConfig = config;
		mApMgr = apMgr;
	}

	public static WfTrafficReductionApList Create(TConnType connType, WfConfigItf config, ApMgrInternalItf apMgr) {
		return new WfTrafficReductionApList(connType, config, apMgr);
	}

	/**
	 * Used only in log text; for CNT_WIFI it yields the bandwidth timestamp path followed by
	 * "/wifi_ap_list".
	 */
	private String ApListPath() {
		return new StringBuilder(WfTrafficReductionConfigStr.TimestampPath("bandwidth"))
				.append("/")
				.append(WfTrafficReductionConfigStr.ApListByConnType(mConnType))
				.toString();
	}

	/**
	 * Opens the root key and then the per-connection-type sub array. The fields are assigned
	 * before the null check, so when the array can't be created mConfigApArray ends up null and
	 * callers take their null-list branch instead of reading.
	 */
	private void OpenConfig() {
		String ApRootPath = WfTrafficReductionConfigStr.TimestampPath("bandwidth");
		WfConfigArrayItf apList = null;
		WfConfigKeyItf rootKey = null;

		try {
			rootKey = mConfig.CreateByAbsolutePath(ApRootPath);
			if (rootKey != null) {
				rootKey.Open();
				apList = rootKey.CreateSubArray(WfTrafficReductionConfigStr.ApListByConnType(mConnType));
			}
			if (apList != null) {
				apList.Open();
			}
			mConfigRootKey = rootKey;
			mConfigApArray = apList;
			// Throwing into its own catch lets a missing array and a failing Open share one path
			// that logs the error and closes whatever was opened.
			if (apList == null) {
				StringBuilder sb = new StringBuilder(ApListPath()).append(": can't open");
				throw new WfException(sb.toString());
			}
			WfLog.Debug(module, new StringBuilder(ApListPath()).append(" successfully opened."));
		} catch (WfException e) {
			WfLog.Warn(module, new StringBuilder("OpenConfig failed: ").append(e.toString()));
			Close(rootKey, apList);
		}
	}

	/**
	 * The array is closed before the root key that contains it.
	 */
	private static void Close(WfConfigKeyItf rootKey, WfConfigArrayItf apList) {
		Close(apList);
		Close(rootKey);
	}

	private static void Close(WfConfigKeyItf key) {
		if (key != null) {
			key.Close();
		}
	}

	private static void Close(WfConfigArrayItf apList) {
		if (apList != null) {
			apList.Close();
		}
	}

	/**
	 * Nulling both fields makes the next OpenConfig start from fresh handles.
	 */
	private void CloseConfig() {
		Close(mConfigRootKey, mConfigApArray);
		mConfigRootKey = null;
		mConfigApArray = null;
	}

	/**
	 * Rebuilds the map from config and discards any entries already in memory. It returns the
	 * largest stored timestamp, e.g. items stamped 100 and 250 give 250. It returns -1 when the
	 * list can't be opened, is empty, or has no timestamps.
	 */
	public long ReadApsFromConfigAndFindMostRecentTimestamp() {
		synchronized (mLock) {
			long mostRecentTimestamp = -1;

			OpenConfig();
			mApList = BaseUtilExt.createMap();
			WfConfigArrayItf apList = mConfigApArray;
			if (apList != null) {
				// Declared outside the loop so the finally block can close an item left open when
				// GetString or GetInt64 throws.
				WfConfigKeyItf apItem = null;
				try {
					int size = apList.Size();
					WfLog.Debug(module, new StringBuilder("Config AP list contains ").append(size)
							.append(" items."));
					for (int ii = 0; ii < size; ++ii) {
						apItem = mConfigApArray.GetItem(ii);
						apItem.Open();
						String bssidString = apItem.GetString(BSSID_NAME);
						Long timestampLong = apItem.GetInt64(TIMESTAMP_NAME);
						apItem.Close();
						// Nulling after Close stops the finally block from closing the same item a
						// second time.
						apItem = null;

						Bssid bssid = Bssid.FromString(bssidString);
						// An item with no timestamp is reported and left out of the map, so it
						// does not affect the returned value.
						if (timestampLong == null) {
							WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Invalid value - timestampLong in null",
									new IllegalStateException("Invalid value - timestampLong in null"),
									"Invalid value - timestampLong in null");
						} else {
							long timestamp = timestampLong;
							if (timestamp > mostRecentTimestamp) {
								mostRecentTimestamp = timestamp;
							}
							mApList.put(bssid, timestamp);
							WfLog.Debug(module,
									new StringBuilder("Read AP from config: bssid=").append(bssidString)
											.append(", timestamp=").append(TimestampString(timestamp)));
						}
					}
					WfLog.Debug(module, "Reading APs from config completed");
				} catch (WfException e) {
					WfLog.Debug(module, "Reading APs from config failed");
					e.printStackTrace();
				} finally {
					Close(apItem);
				}

			} else {
				WfLog.Debug(module, "Read config AP list: null list key");
			}
			// Runs on every path, including after a failed open or read.
			CloseConfig();

			return mostRecentTimestamp;
		}
	}

	/**
	 * Replaces the stored array wholesale: RemoveAll, then one item with bssid and time values for
	 * each map entry. It is reached only through SaveAp, whose callers hold mLock.
	 */
	private void StoreApsInConfig() {

		OpenConfig();
		WfConfigArrayItf apList = mConfigApArray;
		if (apList != null) {
			WfConfigKeyItf apItem = null;
			try {
				apList.RemoveAll();
				WfHashMapIterator<Bssid, Long> apIter = new WfHashMapIterator<Bssid, Long>(mApList);
				while (apIter.hasNext()) {
					Map.Entry<Bssid, Long> entry = apIter.next();
					Bssid bssid = entry.getKey();
					long timestamp = entry.getValue();
					apItem = mConfigApArray.AddItem();
					apItem.Open();
					apItem.SetString(BSSID_NAME, bssid.toString());
					apItem.SetInt64(TIMESTAMP_NAME, timestamp);
					apItem.Close();
					apItem = null;
					WfLog.Debug(module,
							new StringBuilder("Stored AP in config: bssid=").append(bssid.toString())
									.append(", timestamp=").append(TimestampString(timestamp)));
				}
				WfLog.Debug(module, "Storing APs in config completed");
			} catch (WfException e) {
				WfLog.Debug(module, "Storing APs in config failed");
				e.printStackTrace();
			} finally {
				Close(apItem);
			}
		} else {
			WfLog.Debug(module, "Store config AP list: null list key");
		}
		CloseConfig();
	}

	/**
	 * Returns null when no access point is connected.
	 */
	private Bssid ConnectedBssid() {
		AccessPointItf connectedAp = mApMgr.GetConnectedAccessPoint();
		return (connectedAp == null) ? null : connectedAp.GetBssid();
	}

	/**
	 * Stores the entry only when the currently connected BSSID equals the one captured by the last
	 * HasBwIntervalElapsedOnConnectedAp call. If the connection changed, or that call cleared the
	 * captured value, nothing is saved.
	 */
	public void SaveConnectedAp(long timestamp) {
		synchronized (mLock) {
			WfLog.Debug(module, "Save connected AP");
			Bssid connectedBssid = ConnectedBssid();

			if ((connectedBssid != null) && connectedBssid.equals(mConnectedBssidBeforeTest)) {
				SaveAp(connectedBssid, timestamp);
			}
		}
	}

	/**
	 * If no strongest BSSID is available, SaveAp files a developer crash report and nothing is
	 * stored.
	 */
	public void SaveStrongestAp(long timestamp) {
		synchronized (mLock) {
			WfLog.Debug(module, "Save strongest AP");
			Bssid strongestBssid = mApMgr.StrongestBssid();
			SaveAp(strongestBssid, timestamp);
		}
	}

	private static String TimeString(long time) {
		return TimeGlobals.GetFactory().TimeString(time);
	}

	/**
	 * Produces the raw value followed by the formatted time in parentheses, e.g. "1000(<formatted
	 * time>)".
	 */
	private static String TimestampString(long timestamp) {
		return timestamp + "(" + TimeString(timestamp) + ")";
	}

	/**
	 * Overwrites any earlier timestamp for the same BSSID, then persists the entire map, not just
	 * this entry.
	 */
	private void SaveAp(Bssid bssid, long timestampTemp) {
		if (bssid != null) {
			WfLog.Debug(module,
					new StringBuilder("Save AP: bssid=").append(bssid.toString()).append(", timestamp=")
							.append(TimestampString(timestampTemp)));
			Long timestamp = timestampTemp;
			if (timestamp == null) {
				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Invalid value - timestampTemp on null",
						new IllegalStateException("Invalid value - timestampTemp on null"),
						"Invalid value - timestampTemp on null");
			}

			mApList.put(bssid, timestamp);
			StoreApsInConfig();
		} else {
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
					"Invalid value - (bssid == null)",
					new IllegalStateException("Invalid value - (bssid == null)"),
					"Invalid value - (bssid == null)");
		}
	}

	/**
	 * For example, 30 minutes subtracts 1,800,000 ms from the current GMT time. The 60L factor
	 * makes the multiplication long, so large minute values don't overflow int.
	 */
	private static long IntervalStartTime(int testIntervalInMinutes) {
		long gmt = TimeGlobals.GetFactory().GmtTime();
		long testIntervalInMilliseconds = testIntervalInMinutes * 60L * 1000L;
		return gmt - testIntervalInMilliseconds;
	}

	/**
	 * Returns true unless some entry inside the interval is also in the current scan; an empty map
	 * gives true. Stale entries are removed only from memory and are not written back to config.
	 * For example, with 60 minutes, an entry 30 minutes old that is in the scan gives false, and
	 * an entry 90 minutes old is removed.
	 */
	public boolean HasBwIntervalElapsedOnSameCell(int testIntervalInMinutes) {
		synchronized (mLock) {
			boolean bwTestIntervalElapsed = true;
			long intervalStartTime = IntervalStartTime(testIntervalInMinutes);

			WfHashMapIterator<Bssid, Long> apIter = new WfHashMapIterator<Bssid, Long>(mApList);
			while (apIter.hasNext()) {
				Map.Entry<Bssid, Long> entry = apIter.next();
				Bssid bssid = entry.getKey();
				Long timestampLong = entry.getValue();
				// Entries without a timestamp are skipped and kept here, whereas the connected-AP
				// check removes them.
				if (timestampLong == null) {
					continue;
				}

				long timestamp = timestampLong;
				if (timestamp < intervalStartTime) {
					mApList.remove(bssid);
				} else {
					// Once the result is false, later entries skip the scan lookup, but pruning
					// still runs over the whole map.
					if (bwTestIntervalElapsed && mApMgr.IsBssidInScan(bssid)) {
						bwTestIntervalElapsed = false;
						WfLog.Debug(module,
								new StringBuilder("Seen in scan: bssid=").append(bssid.toString())
										.append(", timestamp=").append(TimestampString(timestamp))
										.append(". Interval start=").append(TimestampString(intervalStartTime))
										.append(", minutes: ").append(testIntervalInMinutes));
					}
				}
			}
			return bwTestIntervalElapsed;
		}
	}

	/**
	 * Always records the connected BSSID, even when that is null, and returns false when nothing
	 * is connected. Otherwise it returns true unless the connected BSSID has an entry inside the
	 * interval. Entries with a null or stale timestamp are removed from memory as it goes.
	 */
	public boolean HasBwIntervalElapsedOnConnectedAp(int bw_interval_ap) {
		synchronized (mLock) {
			Bssid connectedBssid = ConnectedBssid();
			mConnectedBssidBeforeTest = connectedBssid;

			if (connectedBssid == null) {
				// If there is no connected AP, no bandwidth test should be allowed
				return false;
			}

			boolean bwTestIntervalElapsed = true;
			long intervalStartTime = IntervalStartTime(bw_interval_ap);

			WfHashMapIterator<Bssid, Long> apIter = new WfHashMapIterator<Bssid, Long>(mApList);
			while (apIter.hasNext()) {
				Map.Entry<Bssid, Long> entry = apIter.next();
				Bssid bssid = entry.getKey();
				Long timestampLong = entry.getValue();
				if ((timestampLong == null) || (timestampLong < intervalStartTime)) {
					mApList.remove(bssid);
				} else {
					if (bwTestIntervalElapsed && bssid.equals(connectedBssid)) {
						bwTestIntervalElapsed = false;
						long timestamp = timestampLong;
						WfLog.Debug(module,
								new StringBuilder("Connected ap: bssid=").append(bssid.toString())
										.append(", timestamp=").append(TimestampString(timestamp))
										.append(". Interval start=").append(TimestampString(intervalStartTime))
										.append(", minutes: ").append(bw_interval_ap));
						// Clearing this makes a later SaveConnectedAp store nothing for this AP.
						mConnectedBssidBeforeTest = null;
					}
				}
			}
			return bwTestIntervalElapsed;
		}
	}

}
