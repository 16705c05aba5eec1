/*
 * Collects one speed test's timing, samples, throughput, device, location, radio and score data in
 * a single mutable object. The engine fills it through setters and callers read it through
 * getters. Latency probes are filed by phase from the state of the sample lists, so samples must
 * be appended before the probe of their phase. Gson turns the whole object into one JSON string
 * for the Parcel, so every field crosses, whether or not it has a getter.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

import com.bratenor.types.netscore.MeasurementReply;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress and result of one speed test. The engine fills it while it measures and sends it to
 * the client after every sample; the same object, as Gson JSON, is the body of the score request
 * and of the saved result file, so its field names are that JSON's keys. It also travels in a
 * Parcel as that JSON.
 */
public class SpeedTestData extends SdkParcelable
{
	/**
	 * serializeSpecialFloatingPointValues lets NaN or infinite speeds or coordinates be written;
	 * without it, Gson's toJson throws on them and the Parcel write fails.
	 */
	private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();
	/**
	 * Reads the one JSON string that writeToParcel wrote. By default Gson leaves null fields out
	 * of the JSON, so m_speedScores comes back null, and the lists keep the constructor's empty
	 * instances when they are absent.
	 */
	public static final Creator<SpeedTestData> CREATOR = creator(SpeedTestData.class,
			in -> GSON.fromJson(in.readString(), SpeedTestData.class));

	private long m_eventTimeUtc0;
	private long m_locTimeMillis;
	private boolean m_isCanceled;
	private boolean m_isDone;
	/** The latest latency measured; the phase fields keep the probe of each phase. */
	private long m_latency;
	/**
	 * Zero means no start probe yet, so a probe of 0 leaves the slot open for the next probe.
	 */
	private long m_startLatency;
	private long m_txLatency;
	private long m_rxLatency;
	/** 0 before the phase starts, its start time while it runs, then its length. */
	private long m_totalTxTestMillisec;
	private long m_totalRxTestMillisec;
	/**
	 * Samples keep their order; setLatency treats a non-empty download list as meaning the
	 * download phase has begun.
	 */
	private List<DataListPojo> m_txList = new ArrayList<>();
	private List<DataListPojo> m_rxList = new ArrayList<>();
	private float m_uploadSpeedKbps;
	private float m_downloadSpeedKbps;
	private float m_optimalSpeed;
	/**
	 * Most fields from here to m_lacTacCalc are only set by this class and never read; they reach
	 * the outside only through the JSON.
	 */
	private int m_totalTxBytes;
	private int m_totalRxBytes;
	private String m_pkg;
	private String m_sdkVer;
	private String m_appVer;
	private int m_android_OS_SDK_INT;
	private int m_OSMajor;
	private int m_OSMinor;
	private String m_OSStr;
	private String m_deviceManufacturer;
	private String m_deviceModel;
	private double m_lat;
	private double m_lng;
	private double m_altitude;
	private float m_horzAcc;
	private double m_vertAcc;
	private float m_speedMetersSec;
	private List<WeFiAPInfo> m_scanlist = new ArrayList<>();
	private String m_measuredNetwork;
	private int m_quality;
	private int m_ber;
	private int m_rsrq;
	private int m_rssnrCalc;
	private String m_CNC;
	private String m_ssid;
	private String m_bssid;
	private String m_dataTechCalc;
	private String m_dataTechDtl;
	private int m_frequency;
	private String m_activeHomeCarrierCalc;
	private String m_activeSimCarrierCalc;
	private String m_activeSimDisplayNameCalc;
	private int m_cidCalc;
	private int m_plmnCalc;
	private int m_lacTacCalc;
	/** The score server's reply as it came; the score getters read it. */
	private MeasurementReply m_speedScores;

	public SpeedTestData()
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(GSON.toJson(this));
	}

	public void setEventTimeUtc0(long time) { m_eventTimeUtc0 = time; }

	public void setLocTimeMillis(long time) { m_locTimeMillis = time; }

	public boolean getIsCanceled() { return m_isCanceled; }

	public void setIsCanceled(boolean canceled) { m_isCanceled = canceled; }

	/**
	 * isTestDone and getIsCanceled are independent flags; nothing here ties one to the other.
	 */
	public boolean isTestDone() { return m_isDone; }

	public void setIsDone(boolean done) { m_isDone = done; }

	/**
	 * Takes one latency probe. The engine probes before the upload phase, in mid upload, in mid
	 * download and at the end; which phase a probe belongs to follows from the samples taken so
	 * far: the first probe before any download sample is the start one, a later one the upload
	 * one, the first probe after download samples began the download one.
	 */
	public void setLatency(long latency)
	{
		// Example: probes of 20 and 35 before any download sample give start 20 and tx 35. A probe
		// of 40 after the first download sample sets rx to 40. A final probe of 30 leaves rx at 40
		// and updates only the latest value. A third probe before download would overwrite tx.
		m_latency = latency;
		if (!m_rxList.isEmpty())
		{
			// Only the first non-zero download-phase probe is kept; later ones, such as the
			// closing probe, change only m_latency.
			if (m_rxLatency == 0)
			{
				m_rxLatency = latency;
			}
		}
		else if (m_startLatency == 0)
		{
			m_startLatency = latency;
		}
		else
		{
			m_txLatency = latency;
		}
	}

	/** The latest latency: at the end of a test, the one measured after both phases. */
	public long getLatency() { return m_latency; }

	/**
	 * Returns the same value as getLatency; both names read m_latency.
	 */
	public long getPingLatency() { return m_latency; }

	public long getStartLatency() { return m_startLatency; }

	public long getTxLatency() { return m_txLatency; }

	public long getRxLatency() { return m_rxLatency; }

	public long getTotalTxTestMillisec() { return m_totalTxTestMillisec; }

	public void setTotalTxTestMillisec(long millis) { m_totalTxTestMillisec = millis; }

	public long getTotalRxTestMillisec() { return m_totalRxTestMillisec; }

	public void setTotalRxTestMillisec(long millis) { m_totalRxTestMillisec = millis; }

	/** Appends an upload sample. */
	public void setLastTx(DataListPojo sample) { m_txList.add(sample); }

	/** Appends a download sample. */
	public void setLastRx(DataListPojo sample) { m_rxList.add(sample); }

	/**
	 * Returns the live list, not a copy, so a caller's change alters this object and its JSON.
	 */
	public List<DataListPojo> getTxList() { return m_txList; }

	public List<DataListPojo> getRxList() { return m_rxList; }

	public void setUploadSpeedKbps(float kbps) { m_uploadSpeedKbps = kbps; }

	public void setDownloadSpeedKbps(float kbps) { m_downloadSpeedKbps = kbps; }

	/**
	 * Returns whatever setUploadSpeedKbps stored; nothing in this class averages the samples.
	 */
	public float getAvgUploadSpeedKbps() { return m_uploadSpeedKbps; }

	public float getAvgDownloadSpeedKbps() { return m_downloadSpeedKbps; }

	/**
	 * Divides kbps by 1000.0 in double, so 12500 kbps gives 12.5 rather than a truncated 12.
	 */
	public double getTxSpeedMbs() { return m_uploadSpeedKbps / 1000.0; }

	public double getRxSpeedMbs() { return m_downloadSpeedKbps / 1000.0; }

	public void setOptimalSpeed(float kbps) { m_optimalSpeed = kbps; }

	public void setTotalTxBytes(int bytes) { m_totalTxBytes = bytes; }

	public void setTotalRxBytes(int bytes) { m_totalRxBytes = bytes; }

	public void setPkg(String pkg) { m_pkg = pkg; }

	public void setSdkVer(String sdkVer) { m_sdkVer = sdkVer; }

	public void setAppVer(String appVer) { m_appVer = appVer; }

	public void setAndroid_OS_SDK_INT(int sdkInt) { m_android_OS_SDK_INT = sdkInt; }

	public void setOSMajor(int major) { m_OSMajor = major; }

	public void setOSMinor(int minor) { m_OSMinor = minor; }

	public void setOSStr(String os) { m_OSStr = os; }

	public void setDeviceManufacturer(String manufacturer) { m_deviceManufacturer = manufacturer; }

	public void setDeviceModel(String model) { m_deviceModel = model; }

	public void setLat(double lat) { m_lat = lat; }

	public void setLng(double lng) { m_lng = lng; }

	public void setAltitude(double altitude) { m_altitude = altitude; }

	public void setHorzAcc(float accuracy) { m_horzAcc = accuracy; }

	public void setVertAcc(double accuracy) { m_vertAcc = accuracy; }

	/** Sets the device's speed at the location fix, in m/s. */
	public void setSpeedMetersSec(float speed) { m_speedMetersSec = speed; }

	/**
	 * Appends; no method here removes items, so every access point added stays in the JSON.
	 */
	public void addScanlistItem(WeFiAPInfo ap) { m_scanlist.add(ap); }

	/** "Wi-Fi" or "Cellular". */
	public void setMeasuredNetwork(String network) { m_measuredNetwork = network; }

	public void setQuality(int quality) { m_quality = quality; }

	public void setBer(int ber) { m_ber = ber; }

	public void setRsrq(int rsrq) { m_rsrq = rsrq; }

	public void setRssnrCalc(int rssnr) { m_rssnrCalc = rssnr; }

	public void setCNC(String deviceId) { m_CNC = deviceId; }

	public void setSsid(String ssid) { m_ssid = ssid; }

	public void setBssid(String bssid) { m_bssid = bssid; }

	public void setDataTechCalc(String tech) { m_dataTechCalc = tech; }

	public void setDataTechDtl(String tech) { m_dataTechDtl = tech; }

	public void setFrequency(int frequency) { m_frequency = frequency; }

	public void setActiveHomeCarrierCalc(String carrier) { m_activeHomeCarrierCalc = carrier; }

	public void setActiveSimCarrierCalc(String carrier) { m_activeSimCarrierCalc = carrier; }

	public void setActiveSimDisplayNameCalc(String name) { m_activeSimDisplayNameCalc = name; }

	public void setCidCalc(int cid) { m_cidCalc = cid; }

	public void setPlmnCalc(int plmn) { m_plmnCalc = plmn; }

	public void setLacTacCalc(int lacTac) { m_lacTacCalc = lacTac; }

	/**
	 * Keeps the score server's reply (null when the request failed), which the score getters
	 * read.
	 */
	public void setSpeedScores(MeasurementReply reply) { m_speedScores = reply; }

	/**
	 * Each score getter returns null while no reply is kept, and otherwise returns the reply's own
	 * string.
	 */
	public String getNetworkScore() { return m_speedScores == null ? null : m_speedScores.getNetworkScore(); }

	public String getVoipScore() { return m_speedScores == null ? null : m_speedScores.getVoipScore(); }

	public String getVideoScore() { return m_speedScores == null ? null : m_speedScores.getVideoScore(); }

	public String getGamingScore() { return m_speedScores == null ? null : m_speedScores.getGamingScore(); }

	/**
	 * One upload or download sample: its 1-based number, the bytes moved and the milliseconds
	 * since the previous sample, and the signal values at that time.
	 */
	public static class DataListPojo
	{
		private int m_index;
		private long m_bytes;
		private long m_msec;
		private int m_rssi;
		private int m_rssnr;
		private int m_rsrq;
		private int m_ber;
		private String m_cellType;

		/**
		 * Gson serializes this class by its fields, like the outer one; only bytes, msec and three
		 * signal values have getters, and the rest reach readers only through JSON.
		 */
		public DataListPojo(int index, long bytes, long msec, int rssi, int rssnr, int rsrq, int ber, String cellType)
		{
			m_index = index;
			m_bytes = bytes;
			m_msec = msec;
			m_rssi = rssi;
			m_rssnr = rssnr;
			m_rsrq = rsrq;
			m_ber = ber;
			m_cellType = cellType;
		}

		public long getBytes() { return m_bytes; }

		/**
		 * A caller can turn a sample into a rate: 125000 bytes over 100 ms is 1,000,000 bits per
		 * 100 ms, or 10000 kbps.
		 */
		public long getMsec() { return m_msec; }

		public int getRssi() { return m_rssi; }

		public int getRssnr() { return m_rssnr; }

		public int getBer() { return m_ber; }
	}
}
