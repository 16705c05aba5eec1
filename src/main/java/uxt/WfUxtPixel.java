/*
 * Accumulates statistics for one grid cell, identified by a latitude index and a longitude index,
 * while the device stays in it. The statistics cover location accuracy, screen on, off and
 * user-present time, calls, motion type, throughput, custom counters, events, precise locations
 * and per-network records. Callers build a pixel with Create or Clone and bracket each visit with
 * OnEntry and OnExit, feeding events in between. Network-level events go to WfUxtNetwork objects
 * kept in mNetworks, and DecideActiveNetwork picks the connected one that receives app foreground
 * and background notifications. SerializeNonDynamicData writes the fixed part of the summary
 * through helpers that all advance one shared mOffset, after checking free space against a size
 * computed once from a sample pixel.
 */
package uxt;

import android.util.Log;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.behave.TCallState;
import com.bratenor.behave.ThroughputCalculator;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.file.WfFileFormat;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.uxt.TAppRecordReason;
import com.bratenor.types.uxt.TUxtConnType;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Instances come only from Create or Clone, because the constructor is private and the collections
 * are allocated in Construct. Equality and hashing use the two grid indices only, so two pixels
 * with the same indices are equal even when all their statistics differ.
 */
@SuppressWarnings("unused")
public class WfUxtPixel 
{
	private static final long PRECISE_LOCATION_INTERVAL_MS = 5 * 60 * 1000; // Interval between two consecutive high precision location reports. 
	private static final String module = "UXT";
	
	/**
	 * Together with mLonIndex, this is the pixel's identity for equals and hashCode, and the
	 * prefix of every PixelLog line.
	 */
	private int mLatIndex;
	private int mLonIndex;
	/**
	 * Starts above any real accuracy, and mAccuracyWorst starts at -1, so the first accepted
	 * sample sets both.
	 */
	private int mAccuracyBest = 2000000000;
	private int mAccuracyWorst = -1;
	/**
	 * GetAccuracyAverage returns this value when no samples exist. SerializeWithoutCheckingSize
	 * writes it in place of the computed average whenever it differs from USE_REAL_VALUE.
	 */
	private int mAccuracyAvgDebug = USE_REAL_VALUE;
	private int mAccuracySamples = 0;
	private long mAccuracyTotal = 0;
	/**
	 * Maps each network to itself, so a lookup with any equal key object returns the stored
	 * instance. Entries are added by GetNetworkObjectForCurrentHour, SetSingleNetwork and
	 * DebugOnly_AddNetwork, and no method shown here removes them.
	 */
	private Map<WfUxtNetwork,WfUxtNetwork> mNetworks;
	private Map<WfUxtCustomCounter,WfUxtCustomCounter> mCustomCounters;
	/**
	 * Either null or an instance held in mNetworks, chosen by DecideActiveNetwork. App samples,
	 * app records and foreground or background notifications reach a network only through this
	 * field, and they are dropped while it is null.
	 */
	private WfUxtNetwork mActiveNetwork;
	private ThroughputCalculator mThroughput;
	private long mScreenStateStart = 0;
	private long mTotalScreenOnMillis = 0;
	private long mTotalScreenOffMillis = 0;
	/**
	 * Non-zero only between OnEntry and OnExit. Both methods use it to reject calls made in the
	 * wrong order.
	 */
	private long mEntryTimestamp = 0;
	private long mDurationMillis = 0;
	private boolean mIsScreenOn = false;
	private boolean mIsScreenUnlocked = false;
	private long mUserPresentStart = 0;
	private long mTotalUserPresentMillis = 0;
	/**
	 * Lookup probe for mCustomCounters. GetOrCreateCounter rewrites its id before each get and
	 * never stores it, so changing it leaves the map entries untouched.
	 */
	private WfUxtCustomCounter mCustomCounterKey;
	/**
	 * Lookup probe for mNetworks, rewritten by GetNetwork before each get and never put into the
	 * map.
	 */
	private WfUxtNetwork mNetworkKey;
	/**
	 * A byte, so OnScanReceived wraps it from 127 to -128 on the 128th scan.
	 */
	private byte mNumOfScans = 0;
	private Float mSpeed;
	private Double mAltitude;
	private Float mBearing;
	/**
	 * Construct overwrites these four with the starting motion type and a confidence of -2. The
	 * negative confidence is what makes the first OnMotionTypeChanged replace both the minimum and
	 * the maximum.
	 */
	private byte mMinMotionType = -1;
	private byte mMinMotionTypeConfidence = -1;
	private byte mMaxMotionType = -1;
	private byte mMaxMotionTypeConfidence = -1;
	private byte mNumIncomingCalls = 0;
	private byte mNumOutgoingCalls = 0;
	private byte mNumUnansweredCalls = 0;
	private byte mNumEndedCalls = 0;
	/**
	 * Call durations are kept in milliseconds and converted to seconds only when serialized.
	 */
	private int mSumIncomingDuration = 0;
	private int mSumOutgoingDuration = 0;
	private long mOutgoingCallStart = 0;
	private long mIncomingCallStart = 0;
	private int mBarPressure = 0;
	private ArrayList<WfUxtEvent> mEvents;
	private ArrayList<WfUxtPreciseLocation> mPreciseLocations;
	private long mCreationTime = 0;
	private long mLocUpdateTime = 0;
	private long mPreciseLocationLastTimestamp = 0;
	/**
	 * Starts at the no-location accuracy constant and only shrinks as better precise fixes are
	 * stored. OnLocationReportReceived compares each new accuracy against it.
	 */
	private int mPreciseLocationBestAccuracy = ACCURACY_NO_LOCATION_VALUE;
	
	final private static int ACCURACY_NO_LOCATION_VALUE = 0x0D80; 			// Accuracy value received from location service when there is no last-known location.
	/**
	 * Shared by all instances. A value of 0 means SerializationSize has not yet computed the size.
	 */
	private static int mSerializationSize = 0;
	private static final int USE_REAL_VALUE = -99999999; // The test can set this into mAccuracyAvgDebug to make sure to use the real value all the time
	
	// START Serialization tools
	private int mOffset = 0;
	/**
	 * Each helper below writes at mOffset and moves it forward by the amount WfFileFormat reports,
	 * so the call order alone fixes the byte layout. Every call also logs the current stack trace.
	 */
	private void SerializeBoolean(byte[] buffer, boolean val){
		Log.d("WfUxtPixel", "SerializeBoolean "+ WeFiUtilExt.getStackTraceStr());
		mOffset = WfFileFormat.SerializeBoolean(val, buffer, mOffset);
	}
	
	private void SerializeFloat(byte[] buffer, Float val){
		Log.d("WfUxtPixel", "SerializeFloat "+ WeFiUtilExt.getStackTraceStr());
		mOffset = WfFileFormat.SerializeFloat(val, buffer, mOffset);
	}
	
	/**
	 * Writes a presence flag and then the value, or only the flag when the value is null. A record
	 * with all three nullable fields absent is therefore shorter than one with them present.
	 */
	private void SerializeFloatNullable(byte[] buffer, Float val){
		Log.d("WfUxtPixel", "SerializeFloatNullable "+ WeFiUtilExt.getStackTraceStr());
		if (val != null){
			SerializeBoolean(buffer, true);
			SerializeFloat(buffer, val);
		}
		else SerializeBoolean(buffer, false);
	}
	
	private void SerializeDouble(byte[] buffer, Double val){
		Log.d("WfUxtPixel", "SerializeDouble "+ WeFiUtilExt.getStackTraceStr());
		mOffset = WfFileFormat.SerializeDouble(val, buffer, mOffset);
	}
	
	private void SerializeDoubleNullable(byte[] buffer, Double val){
		Log.d("WfUxtPixel", "SerializeDoubleNullable "+ WeFiUtilExt.getStackTraceStr());
		if (val != null){
			SerializeBoolean(buffer, true);
			SerializeDouble(buffer, val);
		}
		else SerializeBoolean(buffer, false);
	}
	
	private void SerializeInt64(byte[] buffer, long val){
		Log.d("WfUxtPixel", "SerializeInt64 "+ WeFiUtilExt.getStackTraceStr());
		 mOffset = WfFileFormat.SerializeInt64(val, buffer, mOffset);
	}
	
	private void SerializeInt32(byte[] buffer, int val){
		Log.d("WfUxtPixel", "SerializeInt32 "+ WeFiUtilExt.getStackTraceStr());
		 mOffset = WfFileFormat.SerializeInt32(val, buffer, mOffset);
	}
	
	/**
	 * Stores the byte directly and advances mOffset by one. A full buffer makes the array access
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private void SerializeInt8(byte[] buffer, byte val){
		Log.d("WfUxtPixel", "SerializeInt8 "+ WeFiUtilExt.getStackTraceStr());
		buffer[mOffset++] = val;
	}
	// END Serialization tools
	
	private String PixelLog(StringBuilder sb) {Log.d("WfUxtPixel", "PixelLog "+ WeFiUtilExt.getStackTraceStr()); return PixelLog(sb.toString());}
	/**
	 * Prefixes every log line with the pixel's indices, for example "Pixel Report 12,34: text".
	 */
	private String PixelLog(String text) { Log.d("WfUxtPixel", "PixelLog "+ WeFiUtilExt.getStackTraceStr()); return "Pixel Report " + mLatIndex + "," + mLonIndex + ": " + text; }
	private static long Now() { return TimeGlobals.GetFactory().GmtTime(); }
	/**
	 * The target list receives the same element objects as the source, so the events of a clone
	 * are shared with the original.
	 */
	private static void CopyEvents(ArrayList<WfUxtEvent> source, ArrayList<WfUxtEvent> target)
	{
		int size = source.size();
		for (int i=0; i <size; ++i)
		{
			target.add(source.get(i));
		} 
	}
	
	private static void CopyPreciseLocations(ArrayList<WfUxtPreciseLocation> source, ArrayList<WfUxtPreciseLocation> target)
	{
		int size = source.size();
		for (int i=0; i <size; ++i)
		{
			target.add(source.get(i));
		} 
	}
	
	// ================================================================================
	// networks
	private static void CopyNetworks(Map<WfUxtNetwork,WfUxtNetwork> source, Map<WfUxtNetwork,WfUxtNetwork> target)
	{
		WfHashMapIterator<WfUxtNetwork, WfUxtNetwork> iterator = new WfHashMapIterator<WfUxtNetwork, WfUxtNetwork>(source);
		while (iterator.hasNext())
		{
			// Each network is cloned before insertion, so a cloned pixel's network records are
			// separate objects from the source's.
			WfUxtNetwork network = WfUxtNetwork.Clone(iterator.next().getKey());
			target.put(network, network);
		}
	}
	
	/**
	 * Re-picks the active network from all connected entries, then moves the current foreground
	 * app and network app from the old network to the new one. A zero app id skips the matching
	 * block.
	 */
	private void DecideActiveNetwork(long entry, int appHashId, String appName, int networkAppId, String chipName)
	{
		WfUxtNetwork prevActiveNetwork = mActiveNetwork;
		mActiveNetwork = null;
		// Scans every network and applies ComesBeforeActive against the pick so far. For connected
		// [cell A, Wi-Fi B, cell C]: A is taken while nothing is picked, B replaces it as Wi-Fi,
		// and C is rejected because the pick is Wi-Fi, so B becomes active.
		WfHashMapIterator<WfUxtNetwork, WfUxtNetwork> iterator = new WfHashMapIterator<WfUxtNetwork, WfUxtNetwork>(mNetworks);
		while (iterator.hasNext())
		{
			WfUxtNetwork network = iterator.next().getKey();
			if (network.IsConnected() && ComesBeforeActive(network))
				mActiveNetwork = network;
		}
		
		WfLog.Noise(module, new StringBuilder("DecideActiveNetwork: ").
			append("activeNetworkNull=").
			append(mActiveNetwork == null).
			append(", prevNetworkNull=").
			append(prevActiveNetwork == null));
		
		// Handles the three transitions for the foreground app: the network changed, a network
		// appeared, or the network vanished. An unchanged network gets no calls, which keeps the
		// app session on it from being split.
		if (appHashId != 0)
		{
			if (prevActiveNetwork != null && mActiveNetwork != null)
			{
				if (!prevActiveNetwork.equals(mActiveNetwork))
				{
					prevActiveNetwork.OnSentToBackground(entry, appHashId, appName);
					mActiveNetwork.OnBroughtToForeground(entry, appHashId, appName, false);
				}
			}
			else if (prevActiveNetwork == null && mActiveNetwork != null)
				mActiveNetwork.OnBroughtToForeground(entry, appHashId, appName, false);
			else if (prevActiveNetwork != null && mActiveNetwork == null)
				prevActiveNetwork.OnSentToBackground(entry, appHashId, appName);
		}
		
		// The same transition rules as above, applied to the network app id through the Api
		// variants.
		if (networkAppId != 0)
		{
			if (prevActiveNetwork != null && mActiveNetwork != null)
			{
				if (!prevActiveNetwork.equals(mActiveNetwork))
				{
					prevActiveNetwork.OnSentToBackgroundApi(entry, networkAppId, chipName);
					mActiveNetwork.OnBroughtToForegroundApi(entry, networkAppId, chipName, false);
				}
			}
			else if (prevActiveNetwork == null && mActiveNetwork != null)
				mActiveNetwork.OnBroughtToForegroundApi(entry, networkAppId, chipName, false);
			else if (prevActiveNetwork != null && mActiveNetwork == null)
				prevActiveNetwork.OnSentToBackgroundApi(entry, networkAppId, chipName);
		}
	}
	
	/**
	 * The exception is thrown and caught at once so that the crash report carries a real stack
	 * trace.
	 */
	private static void CreateUnknownPriorityCrashReport(TConnType conn)
	{
		String message = "Connection type is unknown for UXT prioritization";
		try 
		{
			throw new WfException("Bad connection type");
		}
		catch (Throwable ex) 
		{
			String parameters = "connType=" + conn;
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, message, ex, parameters);
		}
		return;
	}
	
	/**
	 * Wi-Fi always wins, so among several connected Wi-Fi networks the last one scanned wins. Cell
	 * wins only while the pick so far is not Wi-Fi. CNT_NONE never wins, and any other type is
	 * reported and treated as losing.
	 */
	private boolean ComesBeforeActive(WfUxtNetwork network)
	{
		TConnType conn = network.GetConnType();
		TConnType activeConn = TConnType.CNT_NONE;
		if (mActiveNetwork != null)
			activeConn = mActiveNetwork.GetConnType();
		
		switch (conn)
		{
		case CNT_WIFI:
			return true;
		case CNT_CELL:
			return activeConn != TConnType.CNT_WIFI;
		case CNT_NONE:
			return false;
		default:
			CreateUnknownPriorityCrashReport(conn);
			return false;
		}
	}
	// ================================================================================
	// custom counters
	private static void CopyCustomCounters(Map<WfUxtCustomCounter,WfUxtCustomCounter> source, Map<WfUxtCustomCounter,WfUxtCustomCounter> target)
	{
		WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter> iterator = new WfHashMapIterator<WfUxtCustomCounter, WfUxtCustomCounter>(source);
		while (iterator.hasNext())
		{
			WfUxtCustomCounter counter = WfUxtCustomCounter.Clone(iterator.next().getKey());
			target.put(counter, counter);
		}
	}
	
	// ================================================================================
	// public
	
	public static WfUxtPixel Create(int latIndex, int lonIndex, byte motionType)
	{
		// Construct must run before the pixel is used, because it allocates the maps, lists, key
		// probes and throughput calculator that every other method dereferences.
		WfUxtPixel pixel = new WfUxtPixel(latIndex, lonIndex);
		pixel.Construct(motionType);
		return pixel;
	}
	
	public static WfUxtPixel Clone(WfUxtPixel source)
	{
		if (source == null)
			return null;
		
		// The motion type passed here is overwritten below, along with both minimum and maximum
		// fields and their confidences.
		WfUxtPixel target = WfUxtPixel.Create(source.mLatIndex, source.mLonIndex, source.mMaxMotionType);
		// Networks and counters are cloned one by one, while events and precise locations share
		// their elements with the source.
		CopyCustomCounters(source.mCustomCounters, target.mCustomCounters);
		CopyNetworks(source.mNetworks, target.mNetworks);
		CopyEvents(source.mEvents, target.mEvents);
		CopyPreciseLocations(source.mPreciseLocations, target.mPreciseLocations);
		
		target.mAccuracyAvgDebug = source.mAccuracyAvgDebug;
		target.mAccuracySamples = source.mAccuracySamples;
		target.mAccuracyTotal = source.mAccuracyTotal;
		target.mAccuracyBest = source.mAccuracyBest;
		target.mAccuracyWorst = source.mAccuracyWorst;
		target.mScreenStateStart = source.mScreenStateStart;
		target.mTotalScreenOnMillis = source.mTotalScreenOnMillis;
		target.mTotalScreenOffMillis = source.mTotalScreenOffMillis;
		target.mEntryTimestamp = source.mEntryTimestamp;
		target.mDurationMillis = source.mDurationMillis;
		target.mIsScreenOn = source.mIsScreenOn;
		target.mIsScreenUnlocked = source.mIsScreenUnlocked;
		target.mUserPresentStart = source.mUserPresentStart;
		target.mTotalUserPresentMillis = source.mTotalUserPresentMillis;
		target.mNumOfScans = source.mNumOfScans;
		target.mSpeed = source.mSpeed;
		target.mBearing = source.mBearing;
		target.mAltitude = source.mAltitude;
		target.mNumEndedCalls = source.mNumEndedCalls;
		target.mNumUnansweredCalls = source.mNumUnansweredCalls;
		target.mNumIncomingCalls = source.mNumIncomingCalls;
		target.mNumOutgoingCalls = source.mNumOutgoingCalls;
		target.mSumIncomingDuration = source.mSumIncomingDuration;
		target.mSumOutgoingDuration = source.mSumOutgoingDuration;
		target.mMinMotionType = source.mMinMotionType;
		target.mMinMotionTypeConfidence = source.mMinMotionTypeConfidence;
		target.mMaxMotionType = source.mMaxMotionType;
		target.mMaxMotionTypeConfidence = source.mMaxMotionTypeConfidence;
		target.mBarPressure = source.mBarPressure;
		target.mCreationTime = source.mCreationTime;
		target.mLocUpdateTime = source.mLocUpdateTime;
		target.mPreciseLocationLastTimestamp = source.mPreciseLocationLastTimestamp;
		// The clone also takes over the source's cutoff time and best accuracy for storing precise
		// locations, so the interval and accuracy checks in OnLocationReportReceived continue from
		// the same point.
		target.mPreciseLocationBestAccuracy = source.mPreciseLocationBestAccuracy;
		
		ThroughputCalculator sourceThroughput = source.mThroughput;
		// Copies the source's throughput state into the calculator that Construct created for the
		// clone.
		target.mThroughput.Copy(sourceThroughput);
		// Zero app ids skip every foreground and background notification. The call only restores
		// mActiveNetwork from the cloned networks' connection state.
		target.DecideActiveNetwork(0, 0, "", 0, "");
		
		return target;
	}
	
	private WfUxtPixel(int latIndex, int lonIndex)
	{
		mLatIndex = latIndex;
		mLonIndex = lonIndex;
	}
	
	/**
	 * Allocates everything the other methods dereference and stamps mCreationTime, which
	 * SerializeWithoutCheckingSize writes first.
	 */
	private void Construct(byte motionType)
	{
		mCustomCounters = BaseUtilExt.createMap();
		mNetworks = BaseUtilExt.createMap();
		mThroughput = ThroughputCalculator.Create("UxtPixel");
		mCustomCounterKey = WfUxtCustomCounter.Create("", "", 0L);
		// This network object is only a lookup probe, so its fields are placeholders that
		// GetNetwork replaces through SetId before each lookup.
		mNetworkKey = WfUxtNetwork.Create(TConnType.CNT_NONE, (byte)0, (byte)0, 0, 0, 0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, 0);
		mEvents = new ArrayList<WfUxtEvent>();
		mMinMotionType = motionType;
		// A negative confidence marks that no motion reading has arrived yet.
		mMinMotionTypeConfidence = -2;
		mMaxMotionType = motionType;
		mMaxMotionTypeConfidence = -2;
		mCreationTime = Now();
		mPreciseLocations = new ArrayList<WfUxtPreciseLocation>();
		
		if (WfLog.mLevel > 3)
			WfLog.Debug(module, PixelLog("Constructed"));
	}
	
	@Override
	public int hashCode() 
	{
		// Mixes both indices like a two-field hash, for example lat 2 and lon 5 give 31 * 33 + 5 =
		// 1028. It agrees with equals because both use only the indices.
		return 31 * (31 + mLatIndex) + mLonIndex;
	}
	
    @Override
    public boolean equals(Object obj) 
    {
        // The argument is cast without a type check, so a non-pixel argument throws
        // ClassCastException.
        WfUxtPixel other = (WfUxtPixel) obj;

        if (mLatIndex != other.mLatIndex)
            return false;
        else
        if (mLonIndex != other.mLonIndex)
            return false;
        else
        	return true;
    }
	
	/**
	 * Changing the indices changes hashCode and equals, so a pixel already stored in a hash-based
	 * collection would sit in the wrong bucket after this call.
	 */
	public void SetIndices (int latIndex, int lonIndex)
	{
		mLatIndex = latIndex;
		mLonIndex = lonIndex;
	}
	
	public int GetLatIndex()
	{
		return mLatIndex;
	}
	
	public int GetLonIndex()
	{
		return mLonIndex;
	}
	
	public void OnAccuracyMeters (int acc)
	{
		// The no-location accuracy is dropped before it can affect the samples, the total, or the
		// best and worst values.
		if (acc == ACCURACY_NO_LOCATION_VALUE){
			if (WfLog.mLevel > 3) WfLog.Debug(module, PixelLog(new StringBuilder("OnAccuracyMeters got no location accuracy -  ignore ")));
			return;
		}
		// A running total and a count let GetAccuracyAverage compute the mean without keeping the
		// samples. For example, 10 and 11 give 21 over 2.
		mAccuracySamples++;
		mAccuracyTotal+=acc;
		if (acc < mAccuracyBest)
			mAccuracyBest = acc;
		if (acc > mAccuracyWorst)
			mAccuracyWorst = acc;
		if (WfLog.mLevel > 4)
			WfLog.Noise(module, PixelLog(new StringBuilder("accuracy ").
				append(acc).
				append(", avg:").
				append(GetAccuracyAverage()).
				append("=").
				append(mAccuracyTotal).
				append("/").
				append(mAccuracySamples).				
				append(", best:").
				append(mAccuracyBest).
				append(", worse:").
				append(mAccuracyWorst)));
	}
	
	public boolean hasSpeed(){
		return (mSpeed != null);
	}
	
	public void SetSpeed (boolean hasSpeed, Float speed)
	{
		if (hasSpeed)
			mSpeed = speed;
		else mSpeed = null;
	}
	
	public boolean hasBearing(){
		return (mBearing != null);
	}
	
	public void SetBearing (boolean hasBearing, float val)
	{
		if (hasBearing)
			mBearing = val;
		else mBearing = null;
	}
	
	public boolean hasAltitude(){
		return (mAltitude != null);
	}
	
	public void SetAltitude (boolean hasAltitude, Double val)
	{
		if (hasAltitude)
			mAltitude = val;
		else mAltitude = null;
	}

	public void SetLocationUpdateTime(long time) {
		this.mLocUpdateTime = time;
	}

	public long GetLocationUpdateTime() {
		return this.mLocUpdateTime;
	}
	
	public int GetAccuracyBest ()
	{
		return mAccuracyBest;
	}
	
	public int GetAccuracyWorst ()
	{
		return mAccuracyWorst;
	}
	
	/**
	 * Integer division truncates, so 21 over 2 samples returns 10. With no samples it returns
	 * mAccuracyAvgDebug, which by default is USE_REAL_VALUE itself.
	 */
	public int GetAccuracyAverage()
	{
		int samples = mAccuracySamples;
		if (samples == 0)
			return mAccuracyAvgDebug; // debug
		else
			return (int)(mAccuracyTotal / samples);
	}
	
	public void OnNetworkConnected (long entry, WfUxtLayerTwo layerTwo, int appHashId, boolean foreground, String appName, int networkAppId, String chipName, TAppRecordReason entryReason, boolean networkForeground)
	{
		// Creates the network entry on first sight, so a connect event for an unknown network
		// still records it.
		WfUxtNetwork network = GetNetworkObjectForCurrentHour(layerTwo);
		network.OnConnected(entry, foreground, entryReason, networkForeground);
		
		// The active network is re-evaluated after the connection state changes, so the foreground
		// app moves to the newly preferred network at the same entry time.
		DecideActiveNetwork(entry, appHashId, appName, networkAppId, chipName);
		
		WfLog.Debug(module, PixelLog(new StringBuilder("net connected ").
			append(network.toString())));
	}
	
	public void OnNetworkDisconnected (long exit, WfUxtLayerTwo layerTwo, int appHashId, String appName, int networkAppId, String chipName, TAppRecordReason exitReason)
	{
		// A disconnect for an unknown network also creates the entry before marking it
		// disconnected.
		WfUxtNetwork network = GetNetworkObjectForCurrentHour(layerTwo);
		network.OnDisconnected(exit, exitReason);
		
		DecideActiveNetwork(exit, appHashId, appName, networkAppId, chipName);
		
		WfLog.Debug(module, PixelLog(new StringBuilder("net disconnected ").
			append(network.toString())));
	}
	
	/**
	 * Adds the time since the current screen state began to the bucket of that state and clears
	 * the start. For example, screen on since 10000 and now 25000 add 15000 ms to the on total.
	 */
	private void ConcludeScreenStateDuration(long now)
	{
		long duration = now - mScreenStateStart;
		if (mIsScreenOn)
			mTotalScreenOnMillis += duration;
		else
			mTotalScreenOffMillis += duration;
		mScreenStateStart = 0;
	}
	
	/**
	 * A start of 0 means the user is not present, so nothing is added. This guard keeps a second
	 * call from counting time twice.
	 */
	private void ConcludeUserPresentDuration(long now)
	{
		if (mUserPresentStart > 0)
		{
			mTotalUserPresentMillis += now - mUserPresentStart;
			mUserPresentStart = 0;
		}
	}
	
	/**
	 * Only one running call is concluded: an outgoing start takes precedence over an incoming one.
	 * The difference is cast to int, so spans longer than Integer.MAX_VALUE milliseconds wrap.
	 */
	private void ConcludeCallStateDuration(long now)
	{
		if (mOutgoingCallStart > 0)
			mSumOutgoingDuration += (int)(now - mOutgoingCallStart);
		else if (mIncomingCallStart > 0)
			mSumIncomingDuration += (int)(now - mIncomingCallStart);
		WfLog.Debug(module, PixelLog(new StringBuilder("ConcludeCallStateDuration:").
			append(" incoSum=").
			append(mSumIncomingDuration / 1000).
			append(", outSum=").
			append(mSumOutgoingDuration / 1000).
			append(", incoNum=").
			append(mNumIncomingCalls).
			append(", outNum=").
			append(mNumOutgoingCalls).
			append(", unAnswered=").
			append(mNumUnansweredCalls)));
		// Both starts are cleared so a later call to this method adds nothing until a new call
		// begins.
		mIncomingCallStart = 0;
		mOutgoingCallStart = 0;
	}
	
	public void OnTraffic (WfUxtLayerTwo layerTwo, long rx, long tx, long timeMillis)
	{
		// The pixel-wide calculator and the per-network record both receive the layer-two object's
		// previous timestamp and byte counters, so each derives its rate from the same interval.
		mThroughput.SetThroughput(rx, tx, timeMillis, layerTwo.mTrafficTimestamp, layerTwo.mLastRx, layerTwo.mLastTx);
		GetNetworkObjectForCurrentHour(layerTwo).OnTraffic(rx, tx, timeMillis, layerTwo.mTrafficTimestamp, layerTwo.mLastRx, layerTwo.mLastTx);
		
	}
	
	public void OnRssiChange(byte rssi, WfUxtNetId wifiId)
	{            
		// Unlike the connect path, this lookup never creates an entry, so RSSI for an unknown
		// network only logs a warning.
		WfUxtNetwork network = GetNetwork(wifiId);
		if (network != null){
			
			 WfLog.Debug(module, PixelLog(new StringBuilder("OnRssiChange: Rssi = ").
						append(rssi).
						append(", mMaxSignal=").
						append(network.getMaxSignal()).
						append(", mCurrLinkSpeed=").
						append(network.getCurrLinkSpeed()).
						append(", mEcioOfMaxSignal=").
						append(network.getEcioOfMaxSignal()).
						append(", mBerOfMaxSignal=").
						append(network.getBerOfMaxSignal())));
			 // The log line above shows the values from before this update, whereas the link
			 // speed, Ec/Io and BER handlers log after updating.
			 network.UpdateRssi(rssi);
		}
		else
            WfLog.Warn(module, new StringBuilder("Got RSSI change on a network that was not reported as connected: ")
            			.append(wifiId.toString()));
		
	}
	
	public void OnLinkSpeedChange(int linkSpeed, WfUxtNetId wifiId)
	{            
		WfUxtNetwork network = GetNetwork(wifiId);
		if (network != null){
			// Applied only to a network already in mNetworks; an unknown id only logs a warning.
			network.UpdateLinkSpeed(linkSpeed);
			 WfLog.Debug(module, PixelLog(new StringBuilder("OnLinkSpeedChange: linkSpeed=").
						append(linkSpeed).
						append(", getCurrLinkSpeed=").
						append(network.getCurrLinkSpeed()).
						append(", getLinkSpeedOfMaxSignal=").
						append(network.getLinkSpeedOfMaxSignal()).
						append(", getMinLinkSpeed=").
						append(network.getMinLinkSpeed())
						));
		}
		else
            WfLog.Warn(module, new StringBuilder("Got LinkSpeed change on a network that was not reported as connected: ")
            			.append(wifiId.toString()));
		
	}
	
	public void OnEcioChange(int ecio, WfUxtNetId cellId)
	{            
		WfUxtNetwork network = GetNetwork(cellId);
		if (network != null){
			network.UpdateEcio(ecio);
			 WfLog.Debug(module, PixelLog(new StringBuilder("OnEcioChange: ecio=").
						append(ecio).
						append(", getCurrEcio=").
						append(network.getCurrEcio()).
						append(", getMinEcio=").
						append(network.getMinEcio()).
						append(", getEcioOfMaxSignal=").
						append(network.getEcioOfMaxSignal())
						));
		}
		else
            WfLog.Warn(module, new StringBuilder("Got Ecio change on a network that was not reported as connected: ")
            			.append(cellId.toString()));
		
	}
	
	public void OnBerChange(int ber, WfUxtNetId cellId)
	{            
		WfUxtNetwork network = GetNetwork(cellId);
		if (network != null){
			network.UpdateBer(ber);
			 WfLog.Debug(module, PixelLog(new StringBuilder("OnBerChange: ber=").
						append(ber).
						append(", getCurrBer=").
						append(network.getCurrBer()).
						append(", getMaxBer=").
						append(network.getMaxBer()).
						append(", getBerOfMaxSignal=").
						append(network.getBerOfMaxSignal())
						));
		}
		else
            WfLog.Warn(module, new StringBuilder("Got Ber change on a network that was not reported as connected: ")
            			.append(cellId.toString()));
		
	}
	
	public long OnCustomCounterOperation(String domain, String key, TCounterOperation op, long val)
	{
		// The counter is created at zero even when the operation is unsupported. For example,
		// INCREASE 5 on a new counter returns 5, SET 2 returns 2, and DECREASE 1 then returns 1.
		WfUxtCustomCounter counter = GetOrCreateCounter(domain, key);
		switch (op)
		{
		case CCO_INCREASE:
			counter.Add(val);
			break;
		case CCO_DECREASE:
			counter.Subtract(val);
			break;
		case CCO_SET:
			counter.Set(val);
			break;
		// An unsupported operation leaves the value unchanged, and its current value is still
		// returned.
		default:
			WfLog.Err(module, new StringBuilder("Unsupported counter operation: ").append(op));
			break;
		}
		
		return counter.GetValue();
	}
	
	public void OnAppSample(int appHashId, long cpuTimeCurrent, long cpuQuotaCurrent, long cpuTimeTicksCurrent, long cpuTimePrevious, long cpuQuotaPrevious, long cpuTimeTicksPrevious, String chipName)
	{
		WfLog.Noise(module, AppSampleLog(appHashId,  cpuTimeCurrent,  cpuQuotaCurrent,  cpuTimeTicksCurrent,  cpuTimePrevious,  cpuQuotaPrevious,  cpuTimeTicksPrevious));
		// Samples that arrive while no network is active are logged and then dropped.
		if (mActiveNetwork != null)
			mActiveNetwork.OnAppSample(appHashId, cpuTimeCurrent, cpuQuotaCurrent, cpuTimeTicksCurrent, cpuTimePrevious, cpuQuotaPrevious, cpuTimeTicksPrevious, chipName);
	}
	
	public void AddTrafficToAppSessionIfCurrent(ApplicationTraffic traffic, long timestamp) {
		if (mActiveNetwork != null)
			mActiveNetwork.AddTrafficToAppSessionIfCurrent(traffic, timestamp);
	}
	
	private String AppSampleLog(int appHashId, long cpuTimeCurrent, long cpuQuotaCurrent, long cpuTimeTicksCurrent, long cpuTimePrevious, long cpuQuotaPrevious, long cpuTimeTicksPrevious)
	{
		StringBuilder result = new StringBuilder("AppSample: ").
			append("appHashId=").
			append(appHashId).
			append(",curr=").
			append(cpuTimeCurrent).
			append("/").
			append(cpuQuotaCurrent).
			append("/").
			append(cpuTimeTicksCurrent).
			append(",prev=").
			append(cpuTimePrevious).
			append("/").
			append(cpuQuotaPrevious).
			append("/").
			append(cpuTimeTicksPrevious).
			append(",active=");
		
		if (mActiveNetwork == null)
			result.append("Null");
		else
			result.append(mActiveNetwork.toString());
		
		return result.toString();
	}

	/**
	 * Throws before writing anything if the space from offset to maxBytes is below the cached
	 * record size; for example, offset 40 and maxBytes 100 leave 60 bytes. Otherwise it returns
	 * the number of bytes written.
	 */
	public int SerializeNonDynamicData(byte[] buffer, int offset, int maxBytes) throws IOException
	{
		SerializationSize();
		if (maxBytes - offset < mSerializationSize)
			throw new IOException(getClass().getSimpleName() + ": Serialization buffer is too small");
		
		return SerializeWithoutCheckingSize(buffer, offset, maxBytes);
	}

	public void OnEntry (long time, TScreenState screenState, TScreenLock screenLock, boolean foreground, int appHashId, TCallState callState, int barPressure, String appName, boolean networkForeground, int networkAppId, String chipName)
	{
		WfLog.Noise(module, PixelLog(new StringBuilder(" entry").
				append(" ").
				append(screenState).
				append(",").
				append(screenLock).
				append(",hasFore=").
				append(foreground).
				append(",fore=").
				append(appHashId).
				append(", ").
				append(callState).
				append(",pres=").
				append(barPressure).
				append(",foreApp=").
				append(appName).
				append(",hasApiFore=").
				append(networkForeground).
				append(",apiFore=").
				append(networkAppId).
				append(",apiForeApp=").
				append(chipName)
				));
		
		// A set entry time means OnEntry already ran without a matching OnExit. The second call
		// only files a developer crash report and changes no state.
		if (mEntryTimestamp > 0)
		{
			IllegalStateException exception = new IllegalStateException("WfUxtPixel.OnEntry called twice");
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "WfUxtPixel.OnEntry called twice", exception, "");
			return;
		}
		
		// Cleared so a network chosen during an earlier visit does not receive this visit's
		// notifications.
		mActiveNetwork = null;
		long now = Now();
		mEntryTimestamp = now;
		// Screen and presence timing use the GMT clock from Now, not the time argument, which only
		// goes to the foreground notifications.
		mScreenStateStart = now;
		mIsScreenOn = screenState == TScreenState.SST_SCREEN_ON;
		mIsScreenUnlocked = (screenLock == TScreenLock.SLK_SCREEN_UNLOCKED);
		// User presence means screen on and unlocked. Its start is set only when both hold at
		// entry.
		if (mIsScreenOn && mIsScreenUnlocked)
			mUserPresentStart = now;
		
		if (foreground)
			OnBroughtToForeground(time, appHashId, appName, false);
		if (networkForeground)
			OnBroughtToForegroundApi(time, networkAppId, chipName, false);
		// Only one call start is recorded. An incoming call takes precedence if the state names
		// it.
		if (callState == TCallState.CST_INCOMING_CALL)
			mIncomingCallStart = now;
		else if (callState == TCallState.CST_OUTGOING_CALL)
			mOutgoingCallStart = now;
		mBarPressure = barPressure;
	}
	
	public void OnExit (long time, boolean foreground, int appHashId, String appName, boolean networkForeground, int networkAppId, String chipName)
	{
		// An unset entry time means no visit is open. The call only files a developer crash report
		// and returns without changing any total.
		if (mEntryTimestamp <= 0)
		{
			IllegalStateException exception = new IllegalStateException("WfUxtPixel.OnExit called twice");
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "WfUxtPixel.OnExit called twice", exception, "");
			return;
		}
		
		long now = Now();
		// Visits accumulate: entering at 1000 and leaving at 4000 adds 3000 ms to the duration, on
		// top of any earlier visits.
		mDurationMillis += now - mEntryTimestamp;
		mEntryTimestamp = 0;
		// The screen, presence and call totals are closed first, at the same instant as the visit
		// duration, so all totals cover the same span.
		ConcludeScreenStateDuration(now);
		ConcludeUserPresentDuration(now);
		ConcludeCallStateDuration(now);
		
		// The background notifications run before mActiveNetwork is cleared below, so they can
		// still reach the network chosen during the visit.
		if (foreground)
			OnSentToBackground(time, appHashId, appName);
		if (networkForeground)
			OnSentToBackgroundApi(time, networkAppId, chipName);
		mActiveNetwork = null;
		
				
		WfLog.Noise(module, PixelLog(new StringBuilder("exit").
				append(", on=").
				append(mTotalScreenOnMillis).
				append(", off=").
				append(mTotalScreenOffMillis).
				append(", present=").
				append(mTotalUserPresentMillis).
				append(", hasForegroundApp=").
				append(foreground).
				append(", hasApiForegroundApp=").
				append(networkForeground)
				));
	}
	
	public void EndCurrentAppRecord(long exit, TAppRecordReason exitReason)
	{
		if (mActiveNetwork != null)
			mActiveNetwork.EndCurrentAppRecord(exit, exitReason);
	}
	
	public void CreateNewAppRecord(long entry, String appName, TAppRecordReason entryReason, boolean foreground, boolean networkForeground, String chipName)
	{
		if (mActiveNetwork != null)
			mActiveNetwork.CreateNewAppRecord(appName, entry, entryReason, true, foreground, networkForeground, chipName);
		
	}
	
	/**
	 * The new state decides the bucket for the time just ended: turning the screen on credits that
	 * span to off, and turning it off credits it to on. Presence starts or ends with it only while
	 * the screen is unlocked.
	 */
	public void OnScreenState(TScreenState screenState)
	{
		long now = Now();
		mIsScreenOn = (screenState == TScreenState.SST_SCREEN_ON);
		// Measured from mScreenStateStart, which OnEntry and each earlier state change set to the
		// current time.
		long duration = now - mScreenStateStart;
		if (mIsScreenOn)
		{
			mTotalScreenOffMillis += duration;
			if (mIsScreenUnlocked)
				mUserPresentStart = now;
		}
		else
		{
			mTotalScreenOnMillis += duration;
			if (mIsScreenUnlocked)
			{
				mTotalUserPresentMillis += now - mUserPresentStart;
				mUserPresentStart = 0;
			}
		}
		mScreenStateStart = now;
		
		WfLog.Noise(module, PixelLog(new StringBuilder("screen state").
				append(" ").
				append(screenState).
				append(", on=").
				append(mTotalScreenOnMillis).
				append(", off=").
				append(mTotalScreenOffMillis).
				append(", present=").
				append(mTotalUserPresentMillis)
				));
	}
	
	public void OnScreenLock(TScreenLock screenLock)
	{
		long now = Now();
		mIsScreenUnlocked = (screenLock == TScreenLock.SLK_SCREEN_UNLOCKED);
		if (mIsScreenUnlocked)
		{
			if (mIsScreenOn)
				mUserPresentStart = now;
		}
		else if (mIsScreenOn)
		{
			// Locking a lit screen ends presence. With the screen off, presence was already closed
			// by OnScreenState, so nothing is added.
			mTotalUserPresentMillis += now - mUserPresentStart;
			mUserPresentStart = 0;
		}
		
		WfLog.Noise(module, PixelLog(new StringBuilder("screen lock").
				append(" ").
				append(screenLock).
				append(", present=").
				append(mTotalUserPresentMillis)
				));
	}
	
	/**
	 * Forwarded only to the active network. With none active, the event is logged and dropped, and
	 * the other foreground and background handlers below behave the same way.
	 */
	public void OnBroughtToForeground (long time, int appHashId, String appName, boolean sameActivity)
	{
		WfLog.Debug(module, PixelLog(new StringBuilder("OnBroughtToForeground: appIdHash=").
				append(appHashId).
				append(", appName=").
				append(appName).
				append(", timestamp=").
				append(time).
				append(", activeNetwork=").
				append(mActiveNetwork != null ? mActiveNetwork.toString() : "null")));
		
		if (mActiveNetwork != null)
			mActiveNetwork.OnBroughtToForeground(time, appHashId, appName, sameActivity);
	}
	
	public void OnBroughtToForegroundApi (long time, int appHashId, String appName, boolean sameActivity)
	{
		WfLog.Debug(module, PixelLog(new StringBuilder("OnBroughtToForegroundApi: appIdHash=").
				append(appHashId).
				append(", appName=").
				append(appName).
				append(", timestamp=").
				append(time).
				append(", activeNetwork=").
				append(mActiveNetwork != null ? mActiveNetwork.toString() : "null")));
		
		if (mActiveNetwork != null)
			mActiveNetwork.OnBroughtToForegroundApi(time, appHashId, appName, sameActivity);
	}
	
	public void OnSentToBackground (long time, int appHashId, String appName)
	{
		WfLog.Debug(module, PixelLog(new StringBuilder("OnSentToBackground: appIdHash=").
				append(appHashId).
				append(", appName=").
				append(appName).
				append(", timestamp=").
				append(time).
				append(", activeNetwork=").
				append(mActiveNetwork != null ? mActiveNetwork.toString() : "null")));
		
		
		if (mActiveNetwork != null)
			mActiveNetwork.OnSentToBackground(time, appHashId, appName);
	}
	
	public void OnSentToBackgroundApi (long time, int appHashId, String appName)
	{
		WfLog.Debug(module, PixelLog(new StringBuilder("OnSentToBackgroundApi: appIdHash=").
				append(appHashId).
				append(", appName=").
				append(appName).
				append(", timestamp=").
				append(time).
				append(", activeNetwork=").
				append(mActiveNetwork != null ? mActiveNetwork.toString() : "null")));
		
		if (mActiveNetwork != null)
			mActiveNetwork.OnSentToBackgroundApi(time, appHashId, appName);
	}

	/**
	 * The active network is told first if there is one, and the install event is recorded on the
	 * pixel either way.
	 */
	public void OnAppInstalled (int appIdHash, String chipName, String packageName, long time)
	{
		if (mActiveNetwork != null)
			mActiveNetwork.OnAppInstalled(appIdHash, chipName);
		// The package name travels in the event's version parameter.
		AddApplicationEvent(TUxtEventId.APPLICATION_INSTALL, time, chipName, packageName);
	}
	
	public void OnAppUninstalled (int appIdHash, String chipName, String packageName, long time)
	{
		if (mActiveNetwork != null)
			mActiveNetwork.OnAppUninstalled(appIdHash, chipName);
		AddApplicationEvent(TUxtEventId.APPLICATION_UNINSTALL, time, chipName, packageName);
	}
	
	public void OnAppUpgraded (int appIdHash, String chipName, String packageName, long time)
	{
		if (mActiveNetwork != null)
			mActiveNetwork.OnAppUpgraded(appIdHash, chipName);
		AddApplicationEvent(TUxtEventId.APPLICATION_UPGRADE, time, chipName, packageName);
	}
	
	public void OnLatency(long latency, WfUxtLayerTwo layerTwo)
	{
		GetNetworkObjectForCurrentHour(layerTwo).OnLatency(latency);
	}
	
	public Map<WfUxtCustomCounter,WfUxtCustomCounter> GetCustomCounters()
	{
		return mCustomCounters;
	}
	
	public Map<WfUxtNetwork,WfUxtNetwork> GetNetworks()
	{
		return mNetworks;
	}
	
	public ArrayList<WfUxtEvent> GetEvents()
	{
		return mEvents;
	}
	
	public ArrayList<WfUxtPreciseLocation> GetPreciseLocations()
	{
		return mPreciseLocations;
	}
	
	/**
	 * Only ensures that an entry exists for this network in mNetworks, creating it from layerTwo
	 * if needed.
	 */
	public void HandleNonConnectedCellNetwork(WfUxtLayerTwo layerTwo, long time)
	{
		GetNetworkObjectForCurrentHour(layerTwo);
	}

	/**
	 * Computed once from a freshly created sample pixel, with speed, altitude and bearing present
	 * (the largest record), and cached in a static field shared by all instances, where 0 means
	 * not yet computed. The sample is serialized into a 512-byte array, so the fixed part must fit
	 * in 512 bytes.
	 */
	private static int SerializationSize()
	{
		// The sample carries an accuracy sample and all three nullable location fields. Present
		// fields add their value bytes, so the cached size covers the longest fixed record.
		if (mSerializationSize == 0)
		{
			// serialize our sample
			WfUxtPixel sample = WfUxtPixel.Create(0, 0, (byte)0);
			// Accuracy 0 is a real sample, not the no-location value, so it goes through the
			// normal accumulation path.
			sample.OnAccuracyMeters(0);
			sample.SetSpeed(true, 0f);
			sample.SetAltitude(true, 0.0);
			sample.SetBearing(true, 0f);
			// The sample record must fit in these 512 bytes, because the size is measured by
			// serializing it without a bounds check.
			WfByteArray buffer = WfByteArray.Create(512);
			mSerializationSize = sample.SerializeWithoutCheckingSize(buffer.GetArray(), 0, buffer.GetLength());
		}
		
		return mSerializationSize;
	}
	
	/**
	 * Writes only the fixed summary and the counts of counters, networks, events and precise
	 * locations, not their items. It returns the bytes written, measured from the starting offset.
	 */
	private int SerializeWithoutCheckingSize(byte[] buffer, int offset, int maxBytes)
    {
            boolean shouldSerializePartialData = WfUxtUtils.IsPartialDataCollection();
            // mOffset is reset to the caller's offset, so earlier serializations do not shift this
            // one.
            mOffset = offset;
            int avgRxThrpt = (int) mThroughput.WAvgRxThrpt();
            int avgTxThrpt = (int) mThroughput.WAvgTxThrpt();
            int maxRxThrpt = (int) mThroughput.MaxRxThrpt();
            int maxTxThrpt = (int) mThroughput.MaxTxThrpt();
            // With the default debug value, the real average is used. If no samples exist, that
            // average falls back to USE_REAL_VALUE, which is then written as is.
            int accuracyAverage = mAccuracyAvgDebug == USE_REAL_VALUE ? GetAccuracyAverage() : mAccuracyAvgDebug;
            int customCountersCount = mCustomCounters.size();
            int connectedNetworksCount = mNetworks.size();
            int appsRecordsCount = mEvents.size();
            int preciseLocationsCount = mPreciseLocations.size();
            
            SerializeInt64(buffer, mCreationTime);
            SerializeInt32(buffer, mLatIndex);
            SerializeInt32(buffer, mLonIndex);
            SerializeInt64(buffer, mLocUpdateTime);
            SerializeInt32(buffer, mAccuracyBest);
            SerializeInt32(buffer, mAccuracyWorst);
            SerializeInt32(buffer, accuracyAverage);
            SerializeInt32(buffer, avgRxThrpt);
            SerializeInt32(buffer, avgTxThrpt);
            SerializeInt32(buffer, maxRxThrpt);
            SerializeInt32(buffer, maxTxThrpt);
            // Screen, presence and duration totals are converted from milliseconds to seconds when
            // written.
            SerializeInt32(buffer, WfUxtUtils.ConvertToSeconds(mTotalScreenOnMillis));
            // In partial-data mode, a zero of the same width replaces presence time, so the record
            // size does not depend on the mode.
            if (shouldSerializePartialData)
                    SerializeInt32(buffer, 0);
            else
                    SerializeInt32(buffer, WfUxtUtils.ConvertToSeconds(mTotalUserPresentMillis));
            SerializeInt32(buffer, WfUxtUtils.ConvertToSeconds(mTotalScreenOffMillis));
            SerializeInt32(buffer, WfUxtUtils.ConvertToSeconds(mDurationMillis));
            // Only the map sizes are written here. The order of these counts, and of every field
            // around them, defines the record layout.
            SerializeInt32(buffer, customCountersCount);
            SerializeInt32(buffer, connectedNetworksCount);
            SerializeInt8(buffer, mNumOfScans);
            WfLog.Debug(module, "speed/altitude/bearing - WfUxtPixel = "+mSpeed + "/"+mAltitude + "/"+mBearing);
            Log.d("WfUtxPixel", "speed/altitude/bearing = "+ mSpeed + "/"+ mAltitude + "/"+ mBearing);
            // Each nullable field adds a presence flag and, when present, the value, so the record
            // length varies by up to the three value widths.
            SerializeFloatNullable(buffer, mSpeed);
            SerializeDoubleNullable(buffer, mAltitude);
            SerializeFloatNullable(buffer, mBearing);
            SerializeInt8(buffer, mMinMotionType);
            SerializeInt8(buffer, mMinMotionTypeConfidence);
            SerializeInt8(buffer, mMaxMotionType);
            SerializeInt8(buffer, mMaxMotionTypeConfidence);
            
            // Partial mode writes zeros for the call statistics, with exactly the widths of the
            // real fields, so the layout stays identical.
            if (shouldSerializePartialData)
            {
                    SerializeInt8(buffer, (byte) 0);
                    SerializeInt8(buffer, (byte) 0);
                    SerializeInt32(buffer, 0);
                    SerializeInt32(buffer, 0);
                    SerializeInt8(buffer, (byte) 0);
                    SerializeInt8(buffer, (byte) 0);
            }
            else
            {
                    SerializeInt8(buffer, mNumIncomingCalls);
                    SerializeInt8(buffer, mNumOutgoingCalls);
                    SerializeInt32(buffer, WfUxtUtils.ConvertToSeconds(mSumIncomingDuration));
                    SerializeInt32(buffer, WfUxtUtils.ConvertToSeconds(mSumOutgoingDuration));
                    SerializeInt8(buffer, mNumUnansweredCalls);
                    SerializeInt8(buffer, mNumEndedCalls);	                
            }
            
            // The zero written next always occupies the slot between the event count and the
            // precise location count.
            SerializeInt32(buffer, appsRecordsCount);
            SerializeInt32(buffer, 0);
            SerializeInt32(buffer, preciseLocationsCount);
            SerializeInt32(buffer, mBarPressure);
            
            // Bytes written since the caller's offset, which SerializationSize also caches as the
            // record size.
            return (mOffset - offset);
    }
	
	// Lets tests set accuracy, screen times, duration and scan count directly
	public void DebugOnly_SetAccuracyScreenTimeAndDuration(int worst, int best, int averageAccuracy, long screenOnMillis, long screenOffMillis, long totalUserPresentMillis, long durationMillis, byte numOfScans)
	{
		mAccuracyBest = best;
		mAccuracyWorst = worst;
		// Any value other than USE_REAL_VALUE replaces the computed average in serialized output.
		mAccuracyAvgDebug = averageAccuracy;
		mTotalScreenOnMillis = screenOnMillis;
		mTotalScreenOffMillis = screenOffMillis;
		mTotalUserPresentMillis = totalUserPresentMillis;
		mDurationMillis = durationMillis;
		mNumOfScans = numOfScans;
	}
	
	public void DebugOnly_AddCustomCounter(WfUxtCustomCounter counter)
	{
		mCustomCounters.put(counter, counter);
	}
	
	/**
	 * Replaces the calculator itself, so later OnTraffic calls and serialization use the object
	 * the test supplied.
	 */
	public void DebugOnly_SetThroughput(ThroughputCalculator throughput)
	{
		mThroughput = throughput;
	}
	
	public void DebugOnly_AddNetwork(WfUxtNetwork network)
	{
		mNetworks.put(network, network);
	}
	
	// ================================================================================
	// private
	
	private WfUxtCustomCounter GetOrCreateCounter(String domain, String key)
	{
		// The reused probe carries the domain and key for the lookup, so a hit returns the stored
		// counter rather than the probe.
		mCustomCounterKey.SetId(domain, key);
		WfUxtCustomCounter counter = mCustomCounters.get(mCustomCounterKey);
		
		if (counter == null)
		{
			// New counters start at zero and serve as both key and value, like the network map.
			counter = WfUxtCustomCounter.Create(domain, key, 0);
			mCustomCounters.put(counter, counter);
		}
		
		return counter;
	}
	
	/**
	 * Returns the network stored for layerTwo's id, or creates and stores one from layerTwo's last
	 * RSSI, network properties and frequency.
	 */
	private WfUxtNetwork GetNetworkObjectForCurrentHour(WfUxtLayerTwo layerTwo)
	{
		WfUxtNetId netId = layerTwo.mNetId;
		WfUxtNetwork network = GetNetwork(netId);
		if (network == null)
		{
			byte signal = layerTwo.mLastRssi;
			TConnType connType = layerTwo.mConnType;
			Log.d("WfUxtPixel", "GetNetworkObjectForCurrentHour - mNetProp6 = "+layerTwo.mNetProp6);
			network = WfUxtNetwork.Create(connType, signal, netId.mNetId0, netId.mNetId1, netId.mNetId2, netId.mNetId3, netId.mNetId4, netId.mNetId5, layerTwo.mNetProp6, layerTwo.mNetProp7, layerTwo.mNetProp8, layerTwo.mNetProp9, layerTwo.mNetProp10, layerTwo.mFrequency);
			// Stored as both key and value, so later GetNetwork lookups with an equal id return
			// this same object.
			mNetworks.put(network, network);
		}
		
		return network;
	}
	
	/**
	 * Returns null when no stored network matches the id. Only the get-or-create path above adds
	 * entries.
	 */
	private WfUxtNetwork GetNetwork(WfUxtNetId netId)
	{
		mNetworkKey.SetId(netId);
		return mNetworks.get(mNetworkKey);
	}

	/**
	 * Each scan raises the byte scan counter and marks every listed network as seen. A network not
	 * yet present is stored as the caller's object itself, not as a copy.
	 */
	public void OnScanReceived(ArrayList<WfUxtNetwork> networks) {
		int len = networks.size();
		WfUxtNetwork network;
		mNumOfScans++;
		for (int i=0; i<len ; i++){
			network = networks.get(i);
			SetSingleNetwork(network);
		}
        if (WfLog.mLevel > 3) WfLog.Debug(module, new StringBuilder("Finished adding networks. New number of networks: ").append(mNetworks.size()));
	}

	/**
	 * Tracks the lowest and highest motion types seen, each with the best confidence reported at
	 * that type. A zero type is ignored once real readings exist.
	 */
	public void OnMotionTypeChanged(byte motionType, byte confidence) 
	{
		// The pixel resets to this reading when no confidence has been recorded yet, or when both
		// extremes are zero. For example, after Construct both confidences are -2, so the first
		// reading sets min and max alike.
		if ( (mMinMotionTypeConfidence < 0 && mMaxMotionTypeConfidence < 0) ||
			 (mMinMotionType == 0 && mMaxMotionType == 0) )
		{
			mMinMotionType = motionType;
			mMinMotionTypeConfidence = confidence;
			mMaxMotionType = motionType;
			mMaxMotionTypeConfidence = confidence;
		}
		else if (motionType != 0)
		{
			// The minimum and maximum update independently. With min = max = 2 at confidence 50,
			// the reading (1, 30) sets min to 1 at 30 and leaves max alone, and the reading (2,
			// 70) then raises only the max confidence to 70.
			if ( motionType < mMinMotionType)
			{
				mMinMotionType = motionType ;
				mMinMotionTypeConfidence = confidence;
				if (WfLog.mLevel > 4)
					WfLog.Noise(module, PixelLog(new StringBuilder("OnMotionTypeChanged,motionType < mMinMotionType,curr motionType:").
					 		append(motionType).
					 		append(" ,mMinMotionType:").
					 		append(mMinMotionType).
					 		append(" ,mMinConfidence:").
					 		append(mMinMotionTypeConfidence)));
			}
			else if (motionType == mMinMotionType && mMinMotionTypeConfidence < confidence)
			{
				mMinMotionTypeConfidence = confidence;
				if (WfLog.mLevel > 4)
					WfLog.Noise(module, PixelLog(new StringBuilder("OnMotionTypeChanged,motionType == mMinMotionType,curr motionType:").
					 		append(motionType).
					 		append(" ,confidence:").
					 		append(confidence).
					 		append(" ,mMinMotionType:").
					 		append(mMinMotionType).
					 		append(" ,mMinConfidence:").
					 		append(mMinMotionTypeConfidence)));
			}
			// A type equal to the current maximum replaces the stored confidence only when the new
			// confidence is higher.
			if ( motionType > mMaxMotionType)
			{
				mMaxMotionType = motionType ;
				mMaxMotionTypeConfidence = confidence;
				if (WfLog.mLevel > 4)
					WfLog.Noise(module, PixelLog(new StringBuilder("OnMotionTypeChanged,motionType > mMaxMotionType,curr motionType:").
					 		append(motionType).
					 		append(" ,mMaxMotionType:").
					 		append(mMaxMotionType).
					 		append(" ,mMaxConfidence:").
					 		append(mMaxMotionTypeConfidence)));
			}
			else if (motionType == mMaxMotionType && mMaxMotionTypeConfidence < confidence)
			{
				mMaxMotionTypeConfidence = confidence;
				if (WfLog.mLevel > 4)
					WfLog.Noise(module, PixelLog(new StringBuilder("OnMotionTypeChanged,motionType == mMaxMotionType,curr motionType:").
					 		append(motionType).
					 		append(" ,confidence:").
					 		append(confidence).
					 		append(" ,mMaxMotionType:").
					 		append(mMaxMotionType).
					 		append(" ,mMaxConfidence:").
					 		append(mMaxMotionTypeConfidence)));
			}	
		}
		if (WfLog.mLevel > 3)
			WfLog.Debug(module, PixelLog(new StringBuilder("OnMotionTypeChanged,").
			 		append("curr motionType:").
			 		append(motionType).
			 		append(" ,mMinMotionType:").
			 		append(mMinMotionType).
			 		append(" ,mMinConfidence:").
			 		append(mMinMotionTypeConfidence).
			 		append(" ,mMaxMotionType:").
			 		append(mMaxMotionType).
			 		append(" ,mMaxConfidence:").
			 		append(mMaxMotionTypeConfidence)));
	}
	
	/**
	 * Looks up by equality, so a scanned object equal to a stored one only marks the stored object
	 * as seen and is not kept.
	 */
	private void SetSingleNetwork(WfUxtNetwork network){
		WfUxtNetwork stored = mNetworks.get(network);
        if (stored != null){
            stored.networkHasBeenSeen();
        }
        else{
        	network.networkHasBeenSeen();
        	mNetworks.put(network,network);
        }
	}
	
	public void OnWifiDhcpEnded(long time, boolean succeeded, WfUxtLayerTwo layerTwo) {
		GetNetworkObjectForCurrentHour(layerTwo).OnWifiDhcpEnded(time, succeeded);
	}
	
	public void OnWifiAssociationEnded(long time, boolean succeeded, WfUxtLayerTwo layerTwo) {
		GetNetworkObjectForCurrentHour(layerTwo).OnWifiAssociationEnded(time, succeeded);
	}

	/**
	 * The lookup id is built from the Wi-Fi type and the BSSID-derived value only. If no stored
	 * network matches it, the result is dropped after a debug log.
	 */
	public void OnInternetResult(Ssid ssid, Bssid bssid, boolean succeeded, long timestamp) {	
		WfUxtNetId id = WfUxtNetId.Create();
		id.mNetId0 = (byte) TUxtConnType.UCT_WIFI.FromEnumToInt();
		id.mNetId3 = WfUxtWifi.GetCnr(bssid);
		WfUxtNetwork network = GetNetwork(id); 
		if (network == null){
			if (WfLog.mLevel > 3) WfLog.Debug(module, new StringBuilder("Got internt test result, but network not found. ignoring."));
			return;
		}
		else network.OnInternetResult(succeeded, timestamp);
	}
	
	/**
	 * The start time comes from the caller, while OnEntry uses Now() for a call already in
	 * progress. The counter is a byte and wraps after 127.
	 */
	public void OnIncomingCall(long time) {
		mNumIncomingCalls++;
		mIncomingCallStart = time;
	}
	
	public void OnOutgoingCall(long time) {
		mNumOutgoingCalls++;
		mOutgoingCallStart = time;
	}
	
	/**
	 * Ending a call counts it and closes the running call's duration with the caller's time.
	 */
	public void OnEndedCall(long time) {
		mNumEndedCalls++;
		ConcludeCallStateDuration(time);
	}
	
	public void OnUnansweredCall(long time) {
		mNumUnansweredCalls++;
	}
	
	public void OnProfileRemovedByExternal(long cnr, Ssid ssid) {
		if (WfLog.mLevel > 3) WfLog.Debug(module, PixelLog(new StringBuilder("OnProfileRemovedByExternal: cnr=").append(cnr).append(", ssid=").append(ssid.toString())));
		mEvents.add(WfUxtEvent.Create(TUxtEventId.UEV_PROFILE_REMOVED_BY_EXTERNAL, 
									WfUxtEventParam.CreateFromLong(cnr),
									WfUxtEventParam.CreateFromSsid(ssid),
									null,
									null,
									null));
	}
	
	/**
	 * Events are appended in arrival order and the pixel never trims them; the serializer writes
	 * only their count.
	 */
	private void AddApplicationEvent(TUxtEventId eventId, long timestampGMT, String chipName, String version)
	{
		if (WfLog.mLevel > 3)
			WfLog.Debug(module, PixelLog(new StringBuilder("AddApplicationEvent: eventId=").append(eventId).append(", name=").append(chipName).append(", version=").append(version)));
		
		mEvents.add(WfUxtEvent.Create(eventId, 
				WfUxtEventParam.CreateFromLong(timestampGMT),
				WfUxtEventParam.CreateFromString(chipName),
				WfUxtEventParam.CreateFromString(version),
				null,
				null));
	}
	
	public void OnLocationReportReceived(long timestamp, double latitude, double longitude, int accuracyMeters, boolean hasSpeed,
			float speedMetersPerSecond, boolean hasBearing, float bearingDegrees, boolean hasAltitude, double altitudeMeters, boolean preciseLocationsEnabled, int preciseLocationMinAcc) {
			if (WfLog.mLevel > 3)
				WfLog.Debug(module, PixelLog(new StringBuilder(" OnLocationReportReceived: ").
				 		append("timestamp=").
				 		append(timestamp).
				 		append(",").
				 		append("latitude=").
					 	append(latitude).				
					 	append(",").
					 	append("longitude=").	
					 	append(longitude).
					 	append(",").
					 	append("accuracyMeters=").	
					 	append(accuracyMeters).
					 	append(",").
					 	append("preciseLocationsEnabled=").
					 	append(preciseLocationsEnabled).
					 	append(",").
					 	append("preciseLocationMinAcc=").
					 	append(preciseLocationMinAcc).
					 	append(",").
					 	append("preciseLocationLastTimestamp=").
					 	append(mPreciseLocationLastTimestamp).
					 	append(",").
					 	append("preciseLocationBestAccuracy=").
					 	append(mPreciseLocationBestAccuracy)
					 	));
	
		// Every report feeds the accuracy statistics and the update time, even when it is not
		// stored as a precise location.
		OnAccuracyMeters(accuracyMeters);
		
		mLocUpdateTime = timestamp;
		
		// Precise fixes are stored only when enabled and when the accuracy is at or below the
		// configured limit, in meters.
		if (!preciseLocationsEnabled || accuracyMeters > preciseLocationMinAcc)
		{
			return;
		}
		
		// A fix is stored if at least the interval has passed since the last stored one, or if it
		// is strictly more accurate than any stored so far. For example, last stored at 0 with
		// best 20: at 120000 with 15 it is stored (better), at 200000 with 18 it is skipped, and
		// at 420000 with 30 it is stored (300000 ms elapsed).
		if (!WfUxtUtils.isNoLocation(latitude, longitude) && ((timestamp - mPreciseLocationLastTimestamp >= PRECISE_LOCATION_INTERVAL_MS) || accuracyMeters < mPreciseLocationBestAccuracy))
		{
			mPreciseLocationLastTimestamp = timestamp;
			// The best accuracy never gets worse, so a fix stored only because of elapsed time
			// leaves it unchanged.
			mPreciseLocationBestAccuracy = accuracyMeters < mPreciseLocationBestAccuracy ? accuracyMeters : mPreciseLocationBestAccuracy;
			
			WfUxtPreciseLocation loc = WfUxtPreciseLocation.Create(
					timestamp,
					latitude,
					longitude,
					accuracyMeters,
					hasSpeed,
					speedMetersPerSecond,
					hasBearing,
					bearingDegrees,
					hasAltitude,
					altitudeMeters);
			
			if (WfLog.mLevel > 3)
				WfLog.Debug(module, PixelLog(new StringBuilder(" OnLocationReportReceived: ").
					 		append("new ").
					 		append(loc.toString()))
					 		);
	
			// The list grows without limit during the pixel's life, and only its size is
			// serialized.
			mPreciseLocations.add(loc);
		}
	}
}
