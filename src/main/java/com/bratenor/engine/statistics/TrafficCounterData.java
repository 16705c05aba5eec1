/*
 * Measures cumulative mobile and Wi-Fi byte counts since a stored baseline for each interface.
 * Kernel counters come from the /proc/net/dev table, interfaces are chosen through
 * java.net.NetworkInterface, and android.net.TrafficStats is the fallback. getTrafficMobile and
 * getTrafficWifi call synchronized readers, which parse the table through getInterfaceTable, turn
 * each interface's raw counters into a difference against its baseline in saveLocallyItfTraffic,
 * sum them, and record which source was used. Baselines live in sArrInterNames, are loaded once
 * when getInstance first builds the singleton, and are written back as JSON at most every ten
 * minutes. Two InterfaceTableWifiStatistic instances count failures and fallbacks and raise
 * developer crash reports, but only while debug logging is enabled.
 */
package com.bratenor.engine.statistics;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.util.Log;

import com.bratenor.base.RecycledByteBuffer;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficCounterData {

	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.TRAFFIC_COUNTER);
	/**
	 * Parsed table, keyed by interface name without its colon. Entries are created once and then
	 * overwritten in place on each parse, and none is removed, so an interface that leaves the
	 * table keeps its last counters.
	 */
	private static final Map<String, TrafficMeasurement> sItfTableMap = BaseUtilExt.createMap();
	/**
	 * Source of the counter table; it must keep the /proc/net/dev layout of two header lines, then
	 * one line per interface with received bytes in the first numeric column and sent bytes in the
	 * ninth.
	 */
	private static File sTableFile = new File("/proc/net/dev");
	/**
	 * Replaces the table source for later parses; the parsed map and the name cache are kept, so
	 * names read from the old file stay in the results.
	 */
	public static void setTableFile(File file){
		sTableFile = file;
	}

	/**
	 * Minimum gap between two writes of the baseline file, in SystemClock.elapsedRealtime
	 * milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long SAVE_INTERVAL = 10 * 60 * 1000; //10 minutes


	private static TrafficCounterData sInstance;
	/**
	 * Builds the singleton under the class lock and, on that first creation only, loads stored
	 * baselines with readTrafficCounterData, which replaces sArrInterNames; later calls return the
	 * same instance without reading the file again.
	 */
	public static TrafficCounterData getInstance(){
		if (sInstance == null){
			synchronized (TrafficCounterData.class){
				if (sInstance == null)
				{
					sInstance = new TrafficCounterData();
					readTrafficCounterData();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns a new measurement filled by readJavaInterfaceTableMobile: the sum of mobile
	 * interface bytes since their baselines, or the raw TrafficStats mobile totals once that mode
	 * is set.
	 */
	public TrafficMeasurement getTrafficMobile(){
		TrafficMeasurement BytesSums = new TrafficMeasurement();
		readJavaInterfaceTableMobile(BytesSums);

		if( LoggerWrapper.getMinLogLevel() <= Log.DEBUG ) {
			LOG.d("getTrafficMobile()", " ", BytesSums.toString());
		}
		return BytesSums;
	}

	/**
	 * Returns a new measurement filled by readJavaInterfaceTableWifi, built the same way as the
	 * mobile one but from Wi-Fi interfaces.
	 */
	public TrafficMeasurement getTrafficWifi(){
		TrafficMeasurement BytesSums = new TrafficMeasurement();

		readJavaInterfaceTableWifi(BytesSums);

		if( LoggerWrapper.getMinLogLevel() <= Log.DEBUG ) {
			LOG.d("getTrafficWifi()", " ", BytesSums.toString());
		}
		return BytesSums;
	}


	/**
	 * Fills BytesSums with mobile bytes and returns the source used. It holds the class lock for
	 * the whole read, so the two readers never interleave their parses, baseline updates and
	 * saves. Sources are tried in order: TrafficStats if an earlier call switched to it, then
	 * interfaces enumerated by NetworkInterface and matched to the table by display name, then a
	 * scan of every table entry.
	 */
	ETrafficUsedApi readJavaInterfaceTableMobile(TrafficMeasurement BytesSums) {
		synchronized (TrafficCounterData.class) {
			// Once set, this flag stays true for the process lifetime; this path returns the raw
			// TrafficStats totals directly, skipping setData, the measure time and the save.
			if (sUseTrafficStatsForMobile) {
				BytesSums.setUsedApi(ETrafficUsedApi.TrafficStatsApi.getValue());
				BytesSums.setRxBytes(TrafficStats.getMobileRxBytes());
				BytesSums.setTxBytes(TrafficStats.getMobileTxBytes());
				return ETrafficUsedApi.TrafficStatsApi;
			}
			ETrafficUsedApi usedApi = ETrafficUsedApi.NetTable_Java;
			boolean bTryIfcTable = false;
			// Parsed before enumeration, so both passes below work from the same counters.
			Map<String, TrafficMeasurement> ArrOfIfcData = getInterfaceTable();
			long xRx = 0;
			long xTx = 0;
			try {

				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				if (interfaces == null) {
					bTryIfcTable = true;
					sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.NET_INTERFACE_NULL, ArrOfIfcData.toString(), new NullPointerException());
				} else {

					while (interfaces.hasMoreElements()) {
						NetworkInterface networkInterface = interfaces.nextElement();
						String iface = networkInterface.getDisplayName();
						boolean ThisIsPointToPoint = networkInterface.isPointToPoint(); //From doc: Tells whether or not this interface is a point to point interface. Returns true if the interface is a point to point interface, false otherwise
						boolean ThisIsLoopback = networkInterface.isLoopback(); //From doc: Returns whether a network interface is a loopback interface. Returns true if the interface is a loopback interface, false otherwise
						boolean hasInetAddress = networkInterface.getInetAddresses().hasMoreElements(); //From doc: Returns an Enumeration of all or a subset of the InetAddresses bound to this NetworkInterface
						// An interface without a bound address contributes nothing in this pass,
						// even if the table has counters for it.
						if(!hasInetAddress)
							continue;
						// Point-to-point and loopback interfaces are never summed. A loopback
						// interface only feeds the loopback statistic.
						if (!ThisIsPointToPoint && !ThisIsLoopback) {
							//Mobile data excludes wlan, p2p and dummy interfaces.
							if (	!iface.contains(WLAN) &&
									!iface.contains(P2P) && !iface.contains(DUMMY) &&
									ArrOfIfcData.containsKey(iface)) {

								// Adds the difference against the stored baseline, not the raw
								// counters; an interface seen for the first time stores its
								// counters as its baseline and adds 0.
								TrafficMeasurement netData = saveLocallyItfTraffic(iface, ArrOfIfcData.get(iface));
								xRx += netData.getRxBytes();
								xTx += netData.getTxBytes();
							}
						} else if (ThisIsLoopback && ArrOfIfcData.containsKey(iface)) {
							// Uses the same equality test on the loopback counters that isLoopback
							// later applies to table entries.
							boolean bRxEqualTx = ArrOfIfcData.get(iface).getRxBytes() == ArrOfIfcData.get(iface).getTxBytes();
							sTableCellStatistic.setEventLoopback(bRxEqualTx);
						}

					}
				}
				// Zero in both sums covers two cases: no matching interface, or interfaces whose
				// differences are all zero, as on a first read where every baseline was just
				// stored. In either case the table scan below runs.
				if (xRx == xTx && 0 == xTx) {
					sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.ZERO_XR_TX_NET_INTERFACE);
				}
			} catch (SocketException e) {
				bTryIfcTable = true;
				sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.SOCKET_EXCEPTION, ArrOfIfcData.toString(), e);
				LOG.i("ifaceName: ", "SocketException");
			} catch (Exception e) {
				bTryIfcTable = true;
				LOG.i("ifaceName: ", "Exception");
				sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.UNKNOWN_EXCEPTION, ArrOfIfcData.toString(), e);
			}

			// The fallback runs after an enumeration failure or an all-zero result. Sums are reset
			// only after a failure, since an exception may come after some interfaces were already
			// added; in the zero case they are already 0.
			if (bTryIfcTable || (xRx == xTx && 0 == xTx)) {
				usedApi = ETrafficUsedApi.IfcTable_Java;
				if (bTryIfcTable) {
					xRx = 0;
					xTx = 0;
				}

					// Scans every parsed entry with the same name filters, but uses isLoopback in
					// place of the point-to-point and loopback flags, so any entry whose received
					// and sent counts are equal is left out.
					Set<String> ifaces = ArrOfIfcData.keySet();
					if (ifaces.size() > 0) {
						for (String iface : ifaces) {
							boolean ThisIsLoopback = isLoopback(ArrOfIfcData, iface);
							if (!iface.contains(WLAN) &&
									!iface.contains(P2P) && !iface.contains(DUMMY) &&
									(ArrOfIfcData.containsKey(iface)) &&
											!ThisIsLoopback)
							{
								TrafficMeasurement netData = saveLocallyItfTraffic(iface, ArrOfIfcData.get(iface));
								xRx += netData.getRxBytes();
								xTx += netData.getTxBytes();
							}
						}

						if (xRx == xTx && 0 == xTx)
							sTableCellStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.ZERO_XR_TX_TABLE);
						// Counts one fallback; every 10002nd call sends a summary report with the
						// table text and resets the counters.
						sTableCellStatistic.process(ArrOfIfcData.toString());
					}
					else{
						// An empty table switches this reader to TrafficStats for the rest of the
						// process. Here the totals pass through setData, so a negative value such
						// as TrafficStats.UNSUPPORTED leaves BytesSums unchanged.
						sUseTrafficStatsForMobile = true;
						xRx = TrafficStats.getMobileRxBytes();
						xTx = TrafficStats.getMobileTxBytes();
						usedApi =  ETrafficUsedApi.TrafficStatsApi;
					}

				}
			// setData writes both values only when neither is negative; the source and local time
			// are set in every case, then the baselines are saved if ten minutes have passed.
			setData(BytesSums, xRx, xTx);
			BytesSums.setUsedApi(usedApi.getValue());
			BytesSums.setMeasureTimeMillis( WeFiTimeType.localTimeInMillis());
			saveTrafficCounterData();
			return usedApi;
		}
	}

	/**
	 * Same flow as the mobile reader with Wi-Fi rules. Names containing wlan are summed, no
	 * interface is skipped for lacking an address, the table fallback prefers the exact wlan0
	 * entry, and TrafficStats mode reports total minus mobile.
	 */
	ETrafficUsedApi readJavaInterfaceTableWifi(TrafficMeasurement BytesSums) {
		synchronized (TrafficCounterData.class) {
			if (sUseTrafficStatsForWiFi) {
				BytesSums.setUsedApi(ETrafficUsedApi.TrafficStatsApi.getValue());
				// Example: total received 5000000 and mobile received 2000000 give 3000000 for
				// Wi-Fi.
				long xRx = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
				long xTx = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
				BytesSums.setRxBytes(xRx);
				BytesSums.setTxBytes(xTx);
				return ETrafficUsedApi.TrafficStatsApi;
			}
			ETrafficUsedApi usedApi = ETrafficUsedApi.NetTable_Java;
			boolean bTryIfcTable = false;
			Map<String, TrafficMeasurement> ArrOfIfcData = getInterfaceTable();
			long xRx = 0;
			long xTx = 0;
			try {

				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				if (interfaces == null) {
					bTryIfcTable = true;
					sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.NET_INTERFACE_NULL, ArrOfIfcData.toString(), new NullPointerException());
				} else {

					while (interfaces.hasMoreElements()) {
						NetworkInterface networkInterface = interfaces.nextElement();
						String iface = networkInterface.getDisplayName();
						boolean ThisIsPointToPoint = networkInterface.isPointToPoint(); //From doc: Tells whether or not this interface is a point to point interface. Returns true if the interface is a point to point interface, false otherwise
						boolean ThisIsLoopback = networkInterface.isLoopback(); //From doc: Returns whether a network interface is a loopback interface. Returns true if the interface is a loopback interface, false otherwise
						if (!ThisIsPointToPoint && !ThisIsLoopback) {
							// Only names containing wlan count here; the p2p and dummy exclusions
							// of the mobile reader are not applied.
							if (iface.contains(WLAN) && (ArrOfIfcData.containsKey(iface))) {

								TrafficMeasurement netData = saveLocallyItfTraffic(iface, ArrOfIfcData.get(iface));
								xRx += netData.getRxBytes();
								xTx += netData.getTxBytes();
							}
						} else if (ThisIsLoopback && ArrOfIfcData.containsKey(iface)) {
							boolean bRxEqualTx = ArrOfIfcData.get(iface).getRxBytes() == ArrOfIfcData.get(iface).getTxBytes();
							sTableWifiStatistic.setEventLoopback(bRxEqualTx);
						}
					}
				}
				if (xRx == xTx && 0 == xTx) {
					sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.ZERO_XR_TX_NET_INTERFACE);
				}
			} catch (SocketException e) {
				bTryIfcTable = true;
				sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.SOCKET_EXCEPTION, ArrOfIfcData.toString(), e);
				LOG.i("ifaceName: ", "SocketException");
			} catch (Exception e) {
				bTryIfcTable = true;
				LOG.i("ifaceName: ", "Exception");
				sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.UNKNOWN_EXCEPTION, ArrOfIfcData.toString(), e);
			}

			if (bTryIfcTable || (xRx == xTx && 0 == xTx)) {
				usedApi = ETrafficUsedApi.IfcTable_Java;
				// When a wlan0 entry exists, its difference replaces the sums outright, so other
				// wlan interfaces and the isLoopback test are not used in this branch.
				if (ArrOfIfcData.containsKey(WLAN0)) {
					TrafficMeasurement netData = saveLocallyItfTraffic(WLAN0, ArrOfIfcData.get(WLAN0));
					xRx = netData.getRxBytes();
					xTx = netData.getTxBytes();
				} else {
					if (bTryIfcTable) {
						xRx = 0;
						xTx = 0;
					}

					Set<String> ifaces = ArrOfIfcData.keySet();
					if (ifaces.size() > 0) {

						for (String iface : ifaces) {
							boolean ThisIsLoopback = isLoopback(ArrOfIfcData, iface);
							// Same name filter as the enumeration pass plus isLoopback, applied to
							// every table entry.
							if (iface.contains(WLAN) && (ArrOfIfcData.containsKey(iface)) && !ThisIsLoopback) {
								TrafficMeasurement netData = saveLocallyItfTraffic(iface, ArrOfIfcData.get(iface));
								xRx += netData.getRxBytes();
								xTx += netData.getTxBytes();

							}
						}
					}
					else{
						// Permanent switch, as in the mobile reader, with Wi-Fi taken as all
						// traffic minus mobile traffic.
						sUseTrafficStatsForWiFi = true;
						long xRxAll = TrafficStats.getTotalRxBytes();
						long xTxAll = TrafficStats.getTotalTxBytes();
						long xRxSp = TrafficStats.getMobileRxBytes();
						long xTxSp = TrafficStats.getMobileTxBytes();
						long RxBytes = xRxAll - xRxSp;
						long TxBytes = xTxAll - xTxSp;
						xRx = RxBytes;
						xTx = TxBytes;
						usedApi =  ETrafficUsedApi.TrafficStatsApi;
					}

				}

				// Unlike the mobile reader, the zero check and process run for every fallback
				// branch, including the TrafficStats switch.
				if (xRx == xTx && 0 == xTx)
					sTableWifiStatistic.setEventOccurReason(InterfaceTableWifiStatistic.EventOccurReason.ZERO_XR_TX_TABLE);
				sTableWifiStatistic.process(ArrOfIfcData.toString());
			}
			setData(BytesSums, xRx, xTx);
			BytesSums.setUsedApi(usedApi.getValue());
			BytesSums.setMeasureTimeMillis( WeFiTimeType.localTimeInMillis());
			saveTrafficCounterData();
			return usedApi;
		}
	}

	/**
	 * Treats a table entry as loopback when its received and sent counts are equal, so an entry at
	 * 0/0 also counts as loopback and is skipped by both table scans.
	 */
	private boolean isLoopback(Map<String, TrafficMeasurement> ArrOfIfcData, String iface) {
		return  ArrOfIfcData.get(iface).getRxBytes() == ArrOfIfcData.get(iface).getTxBytes();
	}

	private static final String WLAN0 = "wlan0";
	/**
	 * Matched with contains, so wlan matches wlan0 and wlan1 alike; WLAN0 above is the only name
	 * compared exactly.
	 */
	private static final String WLAN = "wlan";
	private static final String P2P = "p2p";
	private static final String DUMMY = "dummy";
	/**
	 * Directory under the app home dir, and file name inside it, for the saved baselines.
	 */
	private static final String DIR_NAME = "TrafficCounter";
	private static final String FILE_NAME = "trafficCounterData";
	/**
	 * Sticky switches to TrafficStats, set when a parse yields no entries and never cleared.
	 */
	private static boolean sUseTrafficStatsForWiFi = false;
	private static boolean sUseTrafficStatsForMobile = false;
	/**
	 * Counts failures and fallbacks for one reader and turns them into developer crash reports.
	 * Every method returns at once unless the engine's minimum log level is DEBUG or lower, so the
	 * counters do not move otherwise. Both instances are only touched by the readers while they
	 * hold the class lock.
	 */
	private static class InterfaceTableWifiStatistic{
		enum EventOccurReason{
			ZERO_XR_TX_NET_INTERFACE, ZERO_XR_TX_TABLE, NET_INTERFACE_NULL, SOCKET_EXCEPTION, UNKNOWN_EXCEPTION, LOOPBACK_RX_TX_DIFFERENT
		}

		/**
		 * Threshold for process: a summary is sent once mZeroXrTxCounter exceeds it, which takes
		 * 10002 calls starting from zero.
		 */
		private static final int MAX_COUNTER = 10000;
		/**
		 * Counts calls to process, that is, fallbacks to the table scan.
		 */
		private long mZeroXrTxCounter = 0;
		private long mGetNetworkInterfacesNull = 0;
		private long mZeroXrTxNetInterfacesZero = 0;
		private long mZeroXrTxNetTableZero = 0;
		private long mSocketException = 0;
		private long mUnknownException = 0;
		private long mLoopbackTestCounter = 0;
		private long mLoopbackTestRxTxDifferent = 0;
		/**
		 * Throwable passed with each periodic summary report; it is created once with the object
		 * and reused.
		 */
		private Exception mException = new Exception();
		private final StatisticType mStatisticType;

		enum StatisticType{
			WIFI_DATA("WiFi Statistic"), CELL_DATA("Cell Statistic");
			private String mStatisticTypeName;
			StatisticType(String name){
				mStatisticTypeName = name;
			}
		}

		InterfaceTableWifiStatistic(StatisticType statisticType){
			mStatisticType = statisticType;
		}
		/**
		 * Zeros every counter, the exception counters included, so the first-occurrence crash
		 * reports in setEventOccurReason fire again after each summary.
		 */
		private void resetCounters(){
			mZeroXrTxCounter = 0;
			mGetNetworkInterfacesNull = 0;
			mZeroXrTxNetInterfacesZero = 0;
			mZeroXrTxNetTableZero = 0;
			mSocketException = 0;
			mUnknownException = 0;
			mLoopbackTestCounter = 0;
			mLoopbackTestRxTxDifferent = 0;
		}

		/**
		 * Counts loopback checks, and how many of them found the received and sent counts
		 * different.
		 */
		private void setEventLoopback(boolean bRxEqualTx ){
			if ( EnginePrefs.getInstance().getMinLogLevel() > Log.DEBUG )
				return;// no need to log debug in this level

			++mLoopbackTestCounter;
			if ( !bRxEqualTx )
				++mLoopbackTestRxTxDifferent;

		}
		/**
		 * Counts enumeration failures; the first of each kind since the last reset also raises a
		 * crash report carrying the exception and the table text. Any other reason is ignored.
		 */
		private void setEventOccurReason(EventOccurReason reason, String ifcDetal, Exception exception){
			// Statistics are kept only when the minimum log level is DEBUG or lower; at higher levels
			// every event is dropped.
			if ( EnginePrefs.getInstance().getMinLogLevel() > Log.DEBUG )
				return;// no need to log debug in this level

			switch (reason){

				case NET_INTERFACE_NULL:
					if (0 == mGetNetworkInterfacesNull)
						WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,mStatisticType.mStatisticTypeName + ": NetworkInterface.getNetworkInterfaces is null", exception, ifcDetal);
					++mGetNetworkInterfacesNull;
					break;
				case SOCKET_EXCEPTION:
					if (0 == mSocketException)
						WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, mStatisticType.mStatisticTypeName + ": NetworkInterface.getNetworkInterfaces SocketException", exception, ifcDetal);
					++mSocketException;
					break;
				case UNKNOWN_EXCEPTION:
					if (0 == mUnknownException)
						WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,mStatisticType.mStatisticTypeName + ": NetworkInterface.getNetworkInterfaces unknown exception", exception, ifcDetal);
					++mUnknownException;
					break;
				default:
			}

		}
		/**
		 * Counts the two all-zero outcomes; any other reason is ignored.
		 */
		private void setEventOccurReason(EventOccurReason reason){
			if ( EnginePrefs.getInstance().getMinLogLevel() > Log.DEBUG )
				return;// no need to log debug in this level

			switch (reason){

				case ZERO_XR_TX_NET_INTERFACE:
					++mZeroXrTxNetInterfacesZero;
					break;
				case ZERO_XR_TX_TABLE:
					++mZeroXrTxNetTableZero;
					break;
				default:
			}
		}
		private void process(String netTable){
			if ( EnginePrefs.getInstance().getMinLogLevel() > Log.DEBUG )
				return;// no need to log debug in this level

			// The counter goes from 0 to 10001 over 10001 calls; on the next call 10001 > 10000,
			// so the report is sent instead of an increment and everything resets.
			if (mZeroXrTxCounter > MAX_COUNTER){
				StringBuilder StatDescription = new StringBuilder();
				StatDescription
						.append("InterfaceTable ").append(mStatisticType.mStatisticTypeName).append(": ")
						.append(" \n")
						.append("mZeroXrTxCounter:").append(mZeroXrTxCounter).append(" \n")
						.append("mGetNetworkInterfacesNull:").append(mGetNetworkInterfacesNull).append(" \n")
						.append("mZeroXrTxNetInterfacesZero:").append(mZeroXrTxNetInterfacesZero).append(" \n")
						.append("mZeroXrTxNetTableZero:").append(mZeroXrTxNetTableZero).append(" \n")
						.append("mSocketException:").append(mSocketException).append(" \n")
						.append("mUnknownException:").append(mUnknownException).append(" \n")
							.append("mLoopbackTestCounter:").append(mLoopbackTestCounter).append(" ")
							.append(" mLoopbackTestRxTxDifferent:").append(mLoopbackTestRxTxDifferent)
						.append(" \n")
						.append("tableContent:\n").append(netTable);

				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,"Interface " + mStatisticType.mStatisticTypeName + ": ", mException, StatDescription.toString());
				resetCounters();
			}
			else
				++mZeroXrTxCounter;
		}
	}
	/**
	 * One statistic per reader; they share nothing, so Wi-Fi and mobile failures are counted and
	 * reported separately.
	 */
	private static final InterfaceTableWifiStatistic sTableWifiStatistic = new InterfaceTableWifiStatistic(InterfaceTableWifiStatistic.StatisticType.WIFI_DATA);
	private static final InterfaceTableWifiStatistic sTableCellStatistic = new InterfaceTableWifiStatistic(InterfaceTableWifiStatistic.StatisticType.CELL_DATA);

	/**
	 * Baselines per interface name: the raw counters from when each interface was first seen or
	 * when its counters last went backwards. readTrafficCounterData replaces this map and
	 * saveTrafficCounterData writes it out.
	 */
	private static Map<String, TrafficMeasurement> sArrInterNames = BaseUtilExt.createMap();

	//Tmp arrays
	private static byte[] sTmpArr  = new byte[]{ 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
	/**
	 * Cache from the folded int key of a name token to its String, so repeated parses reuse the
	 * same name objects instead of building one per line.
	 */
	private static Map<Integer, String> sByteToStringMap  = BaseUtilExt.createMap();

	/**
	 * Buffer reused across parses; readEntireFile reloads it on each call, and the helpers below
	 * consume it in order.
	 */
	private static RecycledByteBuffer sFixedBuff = new RecycledByteBuffer();
	/**
	 * Parses the table into sItfTableMap and returns that shared map rather than a new one, so
	 * later parses change what callers hold. A missing file returns the map as it stands, which is
	 * empty if nothing was parsed before.
	 */
	public static Map<String, TrafficMeasurement> getInterfaceTable() {
		if (!sTableFile.exists()) {
			return sItfTableMap;
		}
		try {
			sFixedBuff.readEntireFile(sTableFile);
			/* skip header lines */
			for (int i = 1; i <= 2; ++i) {
				skipUntilAsciiChar((byte)'\n',sFixedBuff);
			}
			// Each pass reads one interface line. Leading spaces are skipped and the first name
			// byte is kept; a 0 result means the buffer ran out and ends the loop.
			while (sFixedBuff.hasMore() && (0!= (sTmpArr[0] = skipAsciiChar((byte)' ', sFixedBuff)))) {
				int key = sTmpArr[0];
				byte chr;
				int i = 1;
				for(; sFixedBuff.hasMore() && ((sTmpArr[i] = sFixedBuff.get()) != ' '); ++i){
					// The key folds the name bytes, colon included, into an int. A name already
					// seen is then reused from sByteToStringMap instead of building a new String
					// for every line. The int keeps only the last four bytes, so a cached name is
					// reused only when all its bytes match.
					key = (key << 8) + sTmpArr[i];
				}
				// A cached name is used only if isSameName confirms its bytes, since different
				// names can share a key.
				String name = sByteToStringMap.get(key);
				if(null == name || !isSameName(name, sTmpArr, i - 1)){
					// i is the index of the space after the token, so --i drops the trailing
					// colon. For "wlan0: " the space is at index 6 and the name is the 5 bytes
					// wlan0, the same length isSameName was given.
					name = new String(sTmpArr,0,--i,"ASCII");
					sByteToStringMap.put(key,name);
				}

				TrafficMeasurement counters = sItfTableMap.get(name);
				if (counters == null) {
					counters = new TrafficMeasurement();
					sItfTableMap.put(name, counters);
				}

				// Wall-clock time of this parse, stamped on each entry found in it; entries no
				// longer in the file keep their old time.
				counters.setMeasureTimeMillis(System.currentTimeMillis());

				chr = skipAsciiChar((byte)' ',sFixedBuff);
				// The first numeric column after the name is received bytes.
				counters.setRxBytes(readLong(chr,sFixedBuff));

				/* skip over the consecutive columns */
				for (i = 1; i <= 7; ++i){
					skipAsciiChar((byte)' ',sFixedBuff);
					skipUntilAsciiChar( ( byte)' ',sFixedBuff );
				}

				chr = skipAsciiChar((byte)' ',sFixedBuff);
				counters.setTxBytes(readLong(chr,sFixedBuff));

				/* skip over the end of line */
				skipUntilAsciiChar((byte)'\n',sFixedBuff);
			}
		}
		catch(IllegalAccessException e) {} //End of reading
		catch(Throwable t){
			t.printStackTrace();
		}
		// After an IllegalAccessException from the reading helpers, or any other Throwable, the
		// map holds whatever was parsed before the stop.
		return sItfTableMap;
	}

	/**
	 * Compares a cached name with the first length token bytes, char against byte; names of a
	 * different length are rejected first.
	 */
	private static boolean isSameName(String name, byte[] bytes, int length) {
		if (name.length() != length)
			return false;
		for (int i = 0; i < length; ++i) {
			if (name.charAt(i) != bytes[i])
				return false;
		}
		return true;
	}

	/**
	 * Consumes bytes equal to asciiChr, then returns the first different byte, which is also
	 * consumed. It returns 0 whenever the buffer is empty afterwards, even if a different byte was
	 * just read; the line loop uses this to detect the end.
	 */
	private static byte skipAsciiChar(byte asciiChr, RecycledByteBuffer src) throws IllegalAccessException
	{
		byte b = 10;
		while (src.hasMore()) {
			b = src.get();
			if(b != asciiChr)break;
		}
		return src.hasMore() ? b : 0;
	}

	/**
	 * Consumes bytes up to and including asciiChr, and also stops after a newline. Returns true
	 * when a newline stopped it or the buffer ran out, and false when asciiChr was found with
	 * bytes left; the callers here ignore the result.
	 */
	private static boolean skipUntilAsciiChar(byte asciiChr, RecycledByteBuffer src) throws IllegalAccessException{
		byte b;
		while (src.hasMore() && ((b = src.get()) != asciiChr)) {
			if(b == '\n')
				return true;
		}
		return src.hasMore() ? false : true;
	}

	/**
	 * Builds a decimal value from firstDigit and the following bytes up to a space, which is
	 * consumed. Example: '1' then '2', '3', ' ' gives 1, 12, 123.
	 */
	private static long readLong(byte firstDigit, RecycledByteBuffer src) throws IllegalAccessException {
		long result = firstDigit - '0';
		byte b;
		while (src.hasMore() && (b = src.get()) != ' '){
			result = (long)(b - '0') + result * 10;
		}
		return result;
	}

	/**
	 * Returns the interface's bytes since its baseline in sArrInterNames without moving the
	 * baseline, so repeated calls give growing totals. Example: baseline 1000/400 and counters
	 * 1500/700 give 500/300. A new interface, or either counter below its baseline, stores the
	 * counters as the new baseline and returns 0/0. A negative counter returns 0/0 and leaves the
	 * baseline alone.
	 */
	private static TrafficMeasurement saveLocallyItfTraffic( String ifaceName, TrafficMeasurement netData ){

		TrafficMeasurement ifaceData = new TrafficMeasurement();
		long netRxBytes = netData.getRxBytes();
		long netTxBytes = netData.getTxBytes();
		if ( netRxBytes < 0 || netTxBytes < 0 ) {
			return ifaceData;
		}
		else {
			if( sArrInterNames.containsKey( ifaceName ) ) {
				if ( netRxBytes >= sArrInterNames.get( ifaceName ).getRxBytes() && netTxBytes >= sArrInterNames.get( ifaceName ).getTxBytes()) {
					ifaceData.setRxBytes( netRxBytes - sArrInterNames.get( ifaceName ).getRxBytes() );
					ifaceData.setTxBytes( netTxBytes - sArrInterNames.get( ifaceName ).getTxBytes() );
				}
				else {
					//Counters went backwards (e.g. after a reboot): store the new base values
					ifaceData = getTrafficMeasurement( ifaceName, netRxBytes, netTxBytes );
				}
			}
			else
				ifaceData = getTrafficMeasurement( ifaceName, netRxBytes, netTxBytes );
		}
		return ifaceData;
	}

	/**
	 * Stores a new baseline for name and returns a zero measurement, so the call that sets it adds
	 * nothing.
	 */
	private static TrafficMeasurement getTrafficMeasurement(String name, long netRxBytes, long netTxBytes ){

		TrafficMeasurement TmpData = new TrafficMeasurement();
		TmpData.setRxBytes( netRxBytes );
		TmpData.setTxBytes( netTxBytes );
		sArrInterNames.put( name, TmpData );
		return newZeroDataTraffic();
	}

	private static TrafficMeasurement newZeroDataTraffic(){

		TrafficMeasurement ZeroData = new TrafficMeasurement();
		ZeroData.setRxBytes( 0 );
		ZeroData.setTxBytes( 0 );
		return ZeroData;
	}

	/**
	 * Writes both values only when neither is negative, and reports whether it did; callers here
	 * ignore the result, so a refused pair leaves the target as it was.
	 */
	private static boolean setData( TrafficMeasurement ifaceData, long netRxBytes, long netTxBytes ){

		boolean ret = false;

		if ( netRxBytes < 0 || netTxBytes < 0 ) {
			ret = false;
		}
		else {
			ifaceData.setRxBytes( netRxBytes );
			ifaceData.setTxBytes( netTxBytes );
			ret = true;
		}
		return ret;
	}

	private static long sLastSaveTime = 0;
	/**
	 * Writes all baselines to homeDir/TrafficCounter/trafficCounterData, replacing the file, as a
	 * JSON array of one-key objects such as [{"wlan0":"1000:400"}]. Returns false when the
	 * interval skips the save or the write fails.
	 */
	private boolean saveTrafficCounterData() {

		long currentTime = SystemClock.elapsedRealtime();
		// sLastSaveTime starts at 0 and elapsedRealtime counts from boot, so no save happens in
		// the first ten minutes after boot. The time is recorded before writing, so a failed write
		// also waits a full interval.
		if (currentTime - sLastSaveTime < SAVE_INTERVAL){
			return false;
		}
		sLastSaveTime = currentTime;
		boolean ret = false;
		JSONObject jObj;
		JSONArray jArr = new JSONArray();

		for ( Map.Entry entry : sArrInterNames.entrySet() ){
			jObj = new JSONObject();
			try {
				TrafficMeasurement trafficMeasurement = (TrafficMeasurement) entry.getValue();
				String RxTx = trafficMeasurement.getRxBytes() + ":" + trafficMeasurement.getTxBytes();
				jObj.put(entry.getKey().toString(), RxTx );
			} catch (JSONException e) {
				e.printStackTrace();
				LOG.ex( e );
			}
			jArr.put( jObj );
		}

		try {
			File homeDir = SingleWeFiApp.getInstance().getHomeDir();
			File trafficCounterDir = new File(homeDir, DIR_NAME);
			if (!trafficCounterDir.exists())
				trafficCounterDir.mkdirs();
			File trafficCounterFile = new File(trafficCounterDir , FILE_NAME);
			FileWriter fw = null;
			try
			{
				fw = new FileWriter( trafficCounterFile, false);
				fw.append( jArr.toString() );
				fw.flush();
				ret = true;
			}
			catch (Exception e)
			{
				LOG.ex(e);
			}
			finally
			{
				try{
					if( null != fw )
						fw.close();
				}catch (Exception e){
					LOG.ex(e);
				}
			}
			if(LoggerWrapper.getMinLogLevel() <= Log.INFO)
				LOG.i("TrafficCounterData saved: ", jArr.toString(), "\n", "file size: ", trafficCounterFile.length());
		}
		catch (Exception e){
			LOG.ex( e );
		}
		return ret;
	}

	/**
	 * Replaces sArrInterNames with baselines from the saved file, in the format
	 * saveTrafficCounterData writes. A bad entry is logged and skipped. Returns true only when the
	 * JSON array parsed.
	 */
	private static boolean readTrafficCounterData() {

		// The map is replaced first, so any failure below leaves no baselines, and every interface
		// starts fresh on its next read.
		sArrInterNames = BaseUtilExt.createMap();
		File homeDir = SingleWeFiApp.getInstance().getHomeDir();
		File tableCounterDir = new File( homeDir, DIR_NAME );
		if( tableCounterDir.exists() ) {

			StringBuilder sb = new StringBuilder();
			File tableCounterFile = new File( tableCounterDir , FILE_NAME );
			if ( tableCounterFile.exists() ) {
				String text;
				try {
					BufferedReader br = new BufferedReader( new FileReader( tableCounterFile ) );
					while ((text = br.readLine()) != null) {
						sb.append(text);
					}
					br.close();
				}
				catch (IOException e) {
					LOG.e(e);
				}
			}
			JSONArray jArr  = null;
			String frag = null;
			String[] frag_array = null;
			try
			{
				jArr = new JSONArray( sb.toString() );
				if(LoggerWrapper.getMinLogLevel() <= Log.INFO)
				LOG.i( "TrafficCounterData read: ", jArr.toString(), "\n", "file size: ", tableCounterFile.length() );
				for ( int i = 0; i < jArr.length(); ++i ) {
					try {
						// Each element holds one key, the interface name; its value, such as
						// "1000:400", splits into received 1000 and sent 400.
						JSONObject jObjNew = new JSONObject(jArr.getJSONObject( i ).toString() );
						String ObjName = jObjNew.names().get( 0 ).toString();
						TrafficMeasurement ifaceData = new TrafficMeasurement();
						frag  = jObjNew.get( ObjName ).toString();
						frag_array = frag.split( ":" );
						setData( ifaceData, Long.parseLong( frag_array[0] ), Long.parseLong( frag_array[1] ) );
						sArrInterNames.put( ObjName, ifaceData);
					}
					catch (Exception e) {
						LOG.e(e);
					}
				}
				return true;
			}
			catch (Exception e)
			{
				LOG.e(e);
				return false;
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Returns an empty string; the instance holds no state of its own, since all data is
		// static.
		return builder.toString();
	}


}
