/*
 * Decides whether a server-talk conversation may start now by running a fixed chain of checks over
 * flags, timestamps, limits and a permitted-PLMN list, logging each verdict. The server-delay,
 * failure-delay, last-talk time, last-talk location, force-talk interval and permitted-cell values
 * are first read from the runtime configuration under one base path. An observer on the same nine
 * paths then keeps them current when the configuration changes. The other values come from the
 * setters, which other components call. The limits interface must be supplied through
 * SetServerTalkerLimitsItf before a decision reaches the traffic-limit check.
 */
package srvr;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.net.trfc.TTrafficReductionLimits;
import com.bratenor.core.net.trfc.WfServerTalkerLimitsAndCountersItf;
import com.bratenor.core.net.trfc.WfServerTalkerLimitsItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.util.ArrayList;

	/**
	 * Implements the decision interface, the limits-and-counters interface and the config
	 * observer, so a single instance holds all the state those roles read and write.
	 */
	public class WfServerTalkerTrafficReduction implements WfServerTalkerTrafficReductionItf,
	WfServerTalkerLimitsAndCountersItf,WfConfigObserverItf{

    private static final String 									mModule = "ServerTalker";

    //Configuration
    private WfConfigItf                                             mConfig;
	/**
	 * Supplied after creation through SetServerTalkerLimitsItf, not by Create, and dereferenced
	 * without a null check in the traffic-limit step.
	 */
	private WfServerTalkerLimitsItf 								mLimitsItf;
	private WfServerTalkerReportedApsInternalItf					mReportedAps;
	private WfSystemStateMgrItf										mSystemStateMgrItf;
	private WfCellMgrItf											mCellMgrItf;
	
	/**
	 * Until set true, every decision stops at the first check and returns false.
	 */
	private boolean 												mInfoAndCacheInitialized;

	//Traffic reduction parameters
	private boolean													mIsForce;
	private boolean													mTalkAlways;
	/**
	 * Overwritten from the active connection type at the start of each decision.
	 * GetWasConnectedToCell therefore reports the type seen by the latest decision, not the live
	 * one.
	 */
	private boolean													mConnectionIsCellular;
	private int														mForceTalkMinTimeSecs;
	private int														mMaxTimeSinceLastTalkCellMins;
	private int														mMaxTimeSinceLastTalkWifiMins;
	private int														mMaxDstSinceLastTalkMeters;
	private int														mMinTimeSinceLastTalkMins;
	/**
	 * Timestamps here are compared with LocalTime() differences against minute settings scaled by
	 * 60*1000, so they share that millisecond clock.
	 */
	private long													mServerDelayStartTime;
	private long													mServerDelayDuration;
	private long 													mFailureDelayStartTime;
	private long													mLastServerTalkerTimeCell;
	private long													mLastServerTalkerTimeWifi;
	private long													mLastForceTalkTriggerTime;
	private WfCoordinates											mLastServerTalkerLocation;
	/**
	 * Null means no PLMN restriction; an empty list is also treated as unrestricted by
	 * GetIsCurrentCellPermitted.
	 */
	private ArrayList<Integer> 										mServerTalkerPermittedPlmns;
	private TimeFactoryItf 											mTimeFactory;

	/**
	 * Create the WfServerTalkerTrafficReduction instance.<br>
	 * @param reportedAps - an instance of WfServerTalkerReportedAps <br>
	 *@return the instance of WfServerTalkerTrafficReduction<br>
	 **/
    public static WfServerTalkerTrafficReduction Create(WfServerTalkerReportedApsInternalItf reportedAps,
                                                        WfSystemStateMgrItf systemStateMgr,
                                                        WfCellMgrItf cellMgr) throws WfException {
		// Construction is split so that Construct, which loads config and registers this object as
		// an observer, always runs before the instance is handed out.
		WfServerTalkerTrafficReduction instance = new WfServerTalkerTrafficReduction(reportedAps, systemStateMgr, cellMgr);
		instance.Construct();
		return instance;
	}

	private WfServerTalkerTrafficReduction(WfServerTalkerReportedApsInternalItf reportedAps,
                                           WfSystemStateMgrItf systemStateMgr,
                                           WfCellMgrItf cellMgr)
    {
		mReportedAps = reportedAps;
		mSystemStateMgrItf = systemStateMgr;
		mCellMgrItf = cellMgr;
	}
	
	/**
	 * Order matters: the time factory and config instance are fetched before LoadConfigValues uses
	 * them, and observers are added afterwards to track later changes.
	 */
	private void Construct() 	throws WfException {
	    mTimeFactory = TimeGlobals.GetFactory();

	    //Register the server talk parameters that might be modified from server 
	    mConfig = WfConfig.GetInstance();
	    
		// These nine full paths must match the ones rebuilt in HandleConfigValue, or a change
		// would be received but ignored.
		String fullPathSrvDly 		= ServerTalkValFullPath("delay");
		String fullPathDlyTim 		= ServerTalkValFullPath("delay_timestamp");
		String fullPathFailDlyTim	= ServerTalkValFullPath("failure_delay_timestamp");
		String fullPathLastServTimeWifi	= ServerTalkValFullPath("srvr_wifi_time");
		String fullPathLastServTimeCell	= ServerTalkValFullPath("srvr_cell_time");
		String fullPathLastServLat	= ServerTalkValFullPath("srvr_lat");
		String fullPathLastServLng	= ServerTalkValFullPath("srvr_lng");
		String fullPathForceTalkMinTime	= ServerTalkValFullPath("server_talk_force_talk_min_time_secs");
		String fullPathServerTalkerPermittedCells	= ServerTalkValFullPath("server_talk_permitted_cells");

	    //Extract all the values from the configuration file
	    LoadConfigValues();
	    
	    //Register all the values that may change during the run time
	    mConfig.AddObserver(fullPathSrvDly, this);
	    mConfig.AddObserver(fullPathDlyTim, this);
	    mConfig.AddObserver(fullPathFailDlyTim, this);
	    mConfig.AddObserver(fullPathLastServTimeWifi, this);
	    mConfig.AddObserver(fullPathLastServTimeCell, this);
	    mConfig.AddObserver(fullPathLastServLat, this);
	    mConfig.AddObserver(fullPathLastServLng, this);
	    mConfig.AddObserver(fullPathForceTalkMinTime, this);
	    mConfig.AddObserver(fullPathServerTalkerPermittedCells, this);

	}
	

	 //The logic to know if we need to create new server talk conversation according to the traffic reduction logic
	 //This logic don't include the non traffic reduction force logic such as attached AP changes
	 //then Update info is called
    @Override
    public boolean CanStartServerTalkerConversation(String trigger, int pendingItems)
    {
    	// Each check below returns at once, so their order is the precedence: registration
    	// overrides failure delay, force talk overrides the traffic limit, and the traffic limit
    	// overrides talk-always.
    	final long time = LocalTime();
    	// Every call refreshes this field from the current connection; the traffic-limit check,
    	// GetIsCurrentCellPermitted and GetWasConnectedToCell all read it.
    	mConnectionIsCellular = (mSystemStateMgrItf.GetDeviceActiveConnectionType() == TConnType.CNT_CELL);

    	//Verify that if the wefi info and cache is loaded
    	if (!mInfoAndCacheInitialized)
    	{
    		// Returns false even for an unregistered device or a force request, since this check
    		// comes first.
    		return ServerTalkDecision(false,"Info is not initialized or cache is not loaded", trigger, pendingItems);
    	}

    	//Verify that the device is registered
    	if (!CoreFactory.IsRegistered())
    	{
    		return ServerTalkDecision(true,"Need to register", trigger, pendingItems);
    	}

    	//Check force talk
    	if ((mIsForce) && ((time - mLastForceTalkTriggerTime) > (mForceTalkMinTimeSecs*1000)))
    	{
    		// Example: with the default 120 seconds and a trigger recorded at 1,000,000 ms, force
    		// talk passes only once time exceeds 1,120,000 ms.
    		return ServerTalkDecision(true,"Force talk", trigger, pendingItems);
    	}

    	//Check Min Time passed since last failure
    	if ((time - mFailureDelayStartTime) < (mMinTimeSinceLastTalkMins*60*1000))
    	{
    		// The failure window reuses the minimum-minutes setting: with 5 minutes and a failure
    		// at 1,000,000 ms, talks are refused until time reaches 1,300,000 ms.
    		return ServerTalkDecision(false,"Delayed by failure", trigger, pendingItems);
    	}

    	//Check is traffic limit reached
    	TTrafficReductionLimits trafficLimitType = (mConnectionIsCellular) ? TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL :
    		TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI;

        // Chooses the cell or Wi-Fi packet limit from the connection type just refreshed above.
        if(mLimitsItf.IsLimitReached(trafficLimitType))
    	{
    		return ServerTalkDecision(false,"Traffic limit",trigger, pendingItems);
    	}

    	//Check talk always
    	if ((mTalkAlways) && (pendingItems > 0))
    	{
    		// Talk-always needs at least one pending item and still yields to the failure delay
    		// and the traffic limit checked before it.
    		return ServerTalkDecision(true,"Talk always", trigger, pendingItems);
    	}

    	//Check server delay
    	if ((time - mServerDelayStartTime) < (mServerDelayDuration))
    	{
    		// Example: start 10,000 ms with duration 60,000 ms delays every call until time
    		// reaches 70,000 ms; the default duration of 0 delays nothing unless the stored start
    		// lies in the future.
    		return ServerTalkDecision(false,"Delayed by server", trigger, pendingItems);
    	}

    	// MinTimeSinceLastTalkPassed reads the connection type again on its own.
    	if (!MinTimeSinceLastTalkPassed(time))
    	{
    		// Passing this check only permits a talk; a reason to talk must still follow from the
    		// later checks.
    		return ServerTalkDecision(false,"Minimum minutes not passed (Min=" + mMinTimeSinceLastTalkMins + ")", trigger, pendingItems);
    	}

    	// Cell and Wi-Fi keep separate maximum intervals and last-talk times, picked by the
    	// connection type read at the top.
    	int maxTimeSinceLastTalkMins = (mConnectionIsCellular) ? mMaxTimeSinceLastTalkCellMins : mMaxTimeSinceLastTalkWifiMins;
    	long limitForLongTimeSinceLastTalk = maxTimeSinceLastTalkMins * 60 * 1000;
    	long lastTalkTime = (mConnectionIsCellular) ? mLastServerTalkerTimeCell : mLastServerTalkerTimeWifi;
    	//Check long time since server talk
    	if (time - lastTalkTime > limitForLongTimeSinceLastTalk)
    	{
    		// Example: with a cellular maximum of 60 minutes, the limit is 3,600,000 ms, so a last
    		// cell talk at 0 triggers a talk once time passes 3,600,000 ms.
    		return ServerTalkDecision(true,"Long time passed", trigger, pendingItems);
    	}

    	//Check if Current Cell Permitted
    	//Make sure that current connection is with Cell and that we have enough records
    	//if not then we need to rely on the fact that current cell is permitted
    	// 720 == 1.5 * (8*60)
    	if(mConnectionIsCellular && pendingItems < 720)
    	{
    		// A disallowed PLMN blocks only the pending-items reason below; every earlier reason
    		// to talk has already returned.
    		if(!GetIsCurrentCellPermitted())
    			return ServerTalkDecision(false,"Current Cell Not Permitted",trigger, pendingItems);
    	}

    	//Check pending items
    	if (pendingItems > 0)
    	{
    		return ServerTalkDecision(true,"Pending items", trigger, pendingItems);
    	}

    	// Reached only when nothing is pending and no earlier rule fired.
    	return ServerTalkDecision(false,"No Reason to perform server talk", trigger, pendingItems);
    }

    /**
     * Permits unless a non-empty list exists, the connection is cellular, the current cell is
     * known with a non-zero PLMN, and that PLMN is absent from the list.
     */
    private boolean GetIsCurrentCellPermitted() 
    {
		if(mServerTalkerPermittedPlmns == null || 
				!mConnectionIsCellular)
		{
			//No Plmns are in the permitted list, not restriction
			return true;
		}
		
		// An unavailable cell record is treated as permitted rather than blocking traffic.
		WfCellItf currentCell = mCellMgrItf.GetCellData();
		if(currentCell == null)
			return true;
		
		int currentPlmn = currentCell.GetGsmPlmn();
		int numOfPermittedCells = mServerTalkerPermittedPlmns.size();
		
		//If we don't know the current PLMN
		//or do not have any entry in the PLMNs list 
		//then assume that we are permitted
		if(currentPlmn == 0 || numOfPermittedCells <= 0)
			return true;
		
		//Run over all entries in permitted plmns list
		//and look if current plmn within this list
		for (int i = 0; i < numOfPermittedCells; i++) {
			// Compares the int PLMN with each boxed list entry by value through unboxing.
			if(currentPlmn == mServerTalkerPermittedPlmns.get(i))
				return true;
		}
		
		//We couldn't verify that we are working in a permitted Plmn!
		return false;
	}


	@Override
    public void SetServerTalkerLimitsItf(WfServerTalkerLimitsItf limitsItf)
    {
    	// Only stores the reference; the traffic-limit step in CanStartServerTalkerConversation
    	// depends on it being set first.
    	mLimitsItf = limitsItf;
    }

	/**
	 * Every branch of the decision method returns through here, so each verdict is logged with its
	 * reason, trigger and pending count before being returned.
	 */
	private boolean ServerTalkDecision(boolean decision, String reason, String trigger, int pendingItems) {
        WfLog.Debug(mModule, new StringBuilder("Server Talk decision:").append(decision).append(", reason=").append(reason)
                .append(", trigger=").append(trigger).append(" [").append(pendingItems).append(" pending items]"));
		return decision;
	}

	private long LocalTime()
    {
    	// All time comparisons in this class go through this one factory clock.
    	return mTimeFactory.LocalTime();
    }
    @Override
    public boolean MinTimeSinceLastTalkPassed(long localTime)
    {
    	// Queries the connection type itself instead of using mConnectionIsCellular, so callers
    	// outside a decision get the current type.
    	final TConnType connType = mSystemStateMgrItf.GetDeviceActiveConnectionType();

    	if (connType == TConnType.CNT_CELL)
    	{
    		//Check Min Time Since Last Talk
    		return localTime - mLastServerTalkerTimeCell > mMinTimeSinceLastTalkMins * 60 * 1000;
    	}

    	//Check Min Time Since Last Talk
    	return localTime - mLastServerTalkerTimeWifi > mMinTimeSinceLastTalkMins * 60 * 1000;
    }

    @Override
    public boolean LargeDistFromLastReportedLocation(double lat, double lng)
    {
    	// With no stored location any position counts as far. Once SetLastServerLocation has run
    	// the location exists, defaulting to 0,0.
    	if (mLastServerTalkerLocation == null)
    		return true;

    	double distanceFromLast = WfEarthUtils.DistanceInMeters(lat,
    			lng,
    			mLastServerTalkerLocation.GetLatitude(),
    			mLastServerTalkerLocation.GetLongitude());

    	// Strictly greater than: a distance exactly equal to the configured meters is not large.
    	return distanceFromLast > mMaxDstSinceLastTalkMeters;
    }

    @Override
    public void SetTalkAlways(boolean talkAlways)
    {
    	// Logs only on a real change, so repeated identical calls stay silent.
    	if (mTalkAlways != talkAlways)
    	{
    		WfLog.Info(mModule, new StringBuilder("Talk always changed to: ").append(talkAlways));
    		mTalkAlways = talkAlways;
    	}
    }

    @Override
    public void SetInfoAndCacheInitialized(boolean initialized)
    {
    	mInfoAndCacheInitialized = initialized;
    }

    @Override
    public boolean IsServerDelayOn()
    {
    	// Same server-delay test used inside the decision chain, exposed for callers outside it.
    	return (LocalTime() - mServerDelayStartTime < mServerDelayDuration);
    }

    @Override
    public void SetIsForceTalk(boolean forceTalk)
    {   mIsForce = forceTalk;

    }
    @Override
    public void SetLastForceTalkTriggerTime(long timeInMillisec)
    {
    	// Starts the force-talk interval; forcing stays off for mForceTalkMinTimeSecs seconds
    	// after this time.
    	mLastForceTalkTriggerTime = timeInMillisec;
    	LogParamSetting("LastForceTalkTriggerTime",timeInMillisec);

    }

    @Override
    public void SetMaxTimeSinceLastTalkCellMins(int maxTimeInMins)
    {
    	// Interpreted in minutes and scaled by 60*1000 when compared against the cell last-talk
    	// time.
    	mMaxTimeSinceLastTalkCellMins = maxTimeInMins;
    	LogParamSetting("MaxTimeSinceLastTalkCellMins",maxTimeInMins);
    }


    @Override
    public void SetMaxTimeSinceLastTalkWifiMins(int maxTimeInMins)
    {
    	mMaxTimeSinceLastTalkWifiMins = maxTimeInMins;
    	LogParamSetting("MaxTimeSinceLastTalkWifiMins",maxTimeInMins);
    }

    @Override
    public void SetMaxDstSinceLastTalkMeters(int maxDstInMeters)
    {
    	// Compared with the distance from the last reported location in
    	// LargeDistFromLastReportedLocation.
    	mMaxDstSinceLastTalkMeters= maxDstInMeters;
        LogParamSetting("MaxDstSinceLastTalkMeters",maxDstInMeters);
    }

    @Override
    public void SetMinTimeSinceLastTalkMins(int minTimeInMins)
    {
    	// Sets both the minimum gap between talks and the length of the failure delay window.
    	mMinTimeSinceLastTalkMins = minTimeInMins;
    	LogParamSetting("MinTimeSinceLastTalkMins", minTimeInMins);
    }

    @Override
    public boolean GetWasConnectedToCell()
    {
    	// Returns the cached flag from the latest decision, not a fresh query.
    	return mConnectionIsCellular;
    }
    
    //Log all the parameter settings here as they may occur more than once
    private void LogParamSetting(String name, int value)
    {
    	// Four overloads give the int, long, double and String values one log format.
    	WfLog.Debug(mModule, new StringBuilder("Set srvr traffic param: ").append(name).append("=").append(value));
    }
    private void LogParamSetting(String name, long value)
    {
    	WfLog.Debug(mModule, new StringBuilder("Set srvr traffic param: ").append(name).append("=").append(value));
    }
    private void LogParamSetting(String name, double value)
    {
    	WfLog.Debug(mModule, new StringBuilder("Set srvr traffic param: ").append(name).append("=").append(value));
    }
    private void LogParamSetting(String name, String value)
    {
    	WfLog.Debug(mModule, new StringBuilder("Set srvr traffic param: ").append(name).append("=").append(value));
    }
    
    private String ServerTalkValFullPath(String valName)
    {
        // Example: "delay" becomes "/wefi/runtime/server_talk/delay", the form the observer
        // callbacks receive.
        String configPath = ServerTalkerConfigPath();
        return configPath + "/" + valName;
    }

    private double GetDoubleVal(String str) {
        // Parses through float, then widens to double for the caller.
        return Float.parseFloat(str);
    }

    private void LoadConfigValues() {
    	//Extract the relevant values from the configuration file
        try {
       	    // A WfException from any step skips the remaining ones, leaving their fields at Java
       	    // defaults of zero or null.
       	    SetServerDelayFromConf();
            SetServerDelayTimestampFromConf();
            SetFailureDelayTimestampFromConf();
            SetLastServerTimeCell();
            SetLastServerTimeWifi();
            SetLastServerLocation();
            SetForceTalkMinTime();
            SetPermittedCells();
        }
        catch(WfException ex)
        {
        	WfLog.Debug(mModule, "Failed to extract delay values from config file, using 0 as defaults");
        }
       
	}
    
	private void SetPermittedCells() 
	{
        String configPath = ServerTalkerConfigPath();

		// Passes the default from WfStringUtils.NullString on to SetPermittedCells.
		String cellListStr = WfStringUtils.NullString();
		String cells = mConfig.GetString(configPath, "server_talk_permitted_cells", cellListStr);
		SetPermittedCells(cells);
	}

	private void SetPermittedCells(String cells) 
	{
		// Both null and an empty string clear the list, meaning every cell is permitted.
		if(cells != null)
		{
			LogParamSetting("serverTalkerPermittedCells", cells);
			if (cells.equals(""))
			{
				//No restriction set. all CELLs are permitted
				mServerTalkerPermittedPlmns = null;
			}
			else 
			{
				mServerTalkerPermittedPlmns = GetPlmnsList(cells);
			}

		}
		else
		{
			//There is no value set - all cells are allowed
			mServerTalkerPermittedPlmns = null;
		}
	}

	private ArrayList<Integer> GetPlmnsList(String cells) {
		
		ArrayList<Integer> permittedPlmnsList = new ArrayList<Integer>();
		// Example: "123;;abc;456" yields [123, 456]; the empty piece is skipped and "abc" is
		// logged as an error and dropped.
		ArrayList<String> permittedPlmns = WfStringUtils.Split(cells, ";");
		int numOfPlmns = permittedPlmns.size();
		
		for (int i = 0; i < numOfPlmns; i++) {
			String permittedPlmn = permittedPlmns.get(i);
			if(permittedPlmn.equals(""))
				continue;
			try
			{
				int plmn = Integer.parseInt(permittedPlmn);
				permittedPlmnsList.add(plmn);
			}
			catch (NumberFormatException nfe)
			{
				WfLog.Err(mModule, new StringBuilder("Given plmn ").append(permittedPlmn).append(" is not Integer!!!"));
			}
		}
		return permittedPlmnsList;
	}

	private void SetForceTalkMinTime() {
        String configPath = ServerTalkerConfigPath();
		// Defaults to 120 seconds when the key is absent.
		mForceTalkMinTimeSecs = mConfig.GetInt32(configPath, "server_talk_force_talk_min_time_secs",120);
		LogParamSetting("ForceTalkMinTimeSecs", mForceTalkMinTimeSecs);
	}

	private void SetLastServerLocation() {
        String configPath = ServerTalkerConfigPath();
		// Defaults of "0" give a location at 0,0, so later lat/lng updates have an object to
		// modify.
		String latitudeStr = mConfig.GetString(configPath, "srvr_lat", "0");
		String longitudeStr = mConfig.GetString(configPath, "srvr_lng", "0");
		
		
		double latitude = GetDoubleVal(latitudeStr);
		double longitude = GetDoubleVal(longitudeStr);
		
		// Creates the single location object that HandleConfigValue later changes in place, one
		// coordinate at a time.
		mLastServerTalkerLocation = WfCoordinates.Create(latitude, longitude);
		LogParamSetting("LastServerTalkerLocation Lng", longitude);
		LogParamSetting("LastServerTalkerLocation Lat", latitude);
	}

	private void SetLastServerTimeWifi() {
        String configPath = ServerTalkerConfigPath();
		// Defaults to 0, so with no stored time the long-time-passed interval is measured from
		// clock zero.
		mLastServerTalkerTimeWifi = mConfig.GetInt64(configPath, "srvr_wifi_time", 0L);
		LogParamSetting("LastServerTalkerTimeWifi", mLastServerTalkerTimeWifi);
	}

	private void SetLastServerTimeCell() {
        String configPath = ServerTalkerConfigPath();
        mLastServerTalkerTimeCell = mConfig.GetInt64(configPath, "srvr_cell_time", 0L);
        LogParamSetting("LastServerTalkerTimeCell", mLastServerTalkerTimeCell);
	}

	private void SetServerDelayFromConf() throws WfException
    {
        String configPath = ServerTalkerConfigPath();
        // Duration defaults to 0, which turns the server delay off.
        mServerDelayDuration = mConfig.GetInt64(configPath, "delay", 0L);
        LogParamSetting("ServerDelayDuration", mServerDelayDuration);
    }

    private void SetServerDelayTimestampFromConf() throws WfException
    {
        String configPath = ServerTalkerConfigPath();
        // Compared with LocalTime() together with mServerDelayDuration in the decision and in
        // IsServerDelayOn.
        mServerDelayStartTime =  mConfig.GetInt64(configPath, "delay_timestamp", 0L);
        LogParamSetting("ServerDelayStartTime", mServerDelayStartTime);
    }
  
    private void SetFailureDelayTimestampFromConf() throws WfException 
    {
        String configPath = ServerTalkerConfigPath();
        // Start of the failure window whose length is mMinTimeSinceLastTalkMins.
        mFailureDelayStartTime =  mConfig.GetInt64(configPath, "failure_delay_timestamp", 0L);
        LogParamSetting("FailureDelayStartTime", mFailureDelayStartTime);
	}

    private String ServerTalkerConfigPath()
    {
        // Base path shared by the initial loads (path plus key) and the observer full paths, so
        // both must agree.
        return "/wefi/runtime" + "/" + "server_talk";
    }

    @Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf pCfgVal) 
	{
		// Creation and change are handled alike, so a value appearing for the first time is
		// applied just as an update would be.
		HandleConfigValue(fullPath, pCfgVal);
	}

	@Override
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf pOldCfgVal, WfConfigValueItf pNewCfgVal) 
	{
		HandleConfigValue(fullPath, pNewCfgVal);
	}

	private void HandleConfigValue(String fullPath, WfConfigValueItf pCfgVal)
	{
		try 
		{
			// Paths are rebuilt on each callback and matched by string equality; a path matching
			// none of them is ignored.
			String fullPathSrvDly 		= ServerTalkValFullPath("delay");
			String fullPathDlyTim 		= ServerTalkValFullPath("delay_timestamp");
			String fullPathFailDlyTim	= ServerTalkValFullPath("failure_delay_timestamp");
			String fullPathLastServTimeWifi	= ServerTalkValFullPath("srvr_wifi_time");
			String fullPathLastServTimeCell	= ServerTalkValFullPath("srvr_cell_time");
			String fullPathLastServLat	= ServerTalkValFullPath("srvr_lat");
			String fullPathLastServLng	= ServerTalkValFullPath("srvr_lng");
			String fullPathForceTalkMinTime	= ServerTalkValFullPath("server_talk_force_talk_min_time_secs");
			String fullPathServerTalkerPermittedCells	= ServerTalkValFullPath("server_talk_permitted_cells");
			if (fullPath.equals(fullPathSrvDly)) 
			{
				mServerDelayDuration = GetLongVal(pCfgVal);
				LogParamSetting("ServerDelayDuration", mServerDelayDuration);
			}
			else if (fullPath.equals(fullPathDlyTim)) 
			{
				mServerDelayStartTime = GetLongVal(pCfgVal);
				LogParamSetting("ServerDelayStartTime", mServerDelayStartTime);

			}
			else if (fullPath.equals(fullPathFailDlyTim)) 
			{
				mFailureDelayStartTime = GetLongVal(pCfgVal);
				LogParamSetting("FailureDelayStartTime", mFailureDelayStartTime);

			}
			else if (fullPath.equals(fullPathLastServTimeWifi)) 
			{
				mLastServerTalkerTimeWifi = GetLongVal(pCfgVal);
				LogParamSetting("LastServerTalkerTimeWifi", mLastServerTalkerTimeWifi);
			}
			else if (fullPath.equals(fullPathLastServTimeCell)) 
			{
				mLastServerTalkerTimeCell = GetLongVal(pCfgVal);
				LogParamSetting("LastServerTalkerTimeCell", mLastServerTalkerTimeCell);
			}
			else if (fullPath.equals(fullPathForceTalkMinTime)) 
			{
				mForceTalkMinTimeSecs = GetIntegerVal(pCfgVal);
				LogParamSetting("ForceTalkMinTimeSecs", mForceTalkMinTimeSecs);
			}
			else if (fullPath.equals(fullPathLastServLat)) 
			{
				double lat = GetDoubleVal(pCfgVal);
				// Updates the existing location object in place, so the longitude already stored
				// is kept.
				mLastServerTalkerLocation.SetLatitude(lat);
				LogParamSetting("LastServerTalkerLocation Lat", lat);
			}
			else if (fullPath.equals(fullPathLastServLng)) 
			{
				double lng = GetDoubleVal(pCfgVal);
				mLastServerTalkerLocation.SetLongitude(lng);
				LogParamSetting("LastServerTalkerLocation Lng", lng);
			}
			else if (fullPath.equals(fullPathServerTalkerPermittedCells)) 
			{
				String cells = GetStringVal(pCfgVal);
				// Goes through the same parsing as the initial load, so null or empty again lifts
				// the restriction.
				SetPermittedCells(cells);
			}
			
		} 
		catch (Throwable e) 
		{
			// Any Throwable, including parse failures, is reported as a crash report and not
			// rethrown, so the field keeps its previous value.
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION,
	                "Failed to handle configuration value", e, "fullPath = " + fullPath);
			
		}
		
	}

    private double GetDoubleVal(WfConfigValueItf pCfgVal) throws WfException {
        // Reads the value as a string and parses it through the float-based helper.
        return GetDoubleVal(pCfgVal.GetString());
    }

	private long GetLongVal(WfConfigValueItf pCfgVal) throws WfException
    {
    	return pCfgVal.GetInt64();
    }

	private int GetIntegerVal(WfConfigValueItf pCfgVal) throws WfException
    {
    	return pCfgVal.GetInt32();
    }

	private String GetStringVal(WfConfigValueItf pCfgVal) throws WfException
    {
    	return pCfgVal.GetString();
    }
	/**
	 * Removal leaves the last loaded value in place.
	 */
	@Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf pCfgVal) 
	{
		
	}
	}
