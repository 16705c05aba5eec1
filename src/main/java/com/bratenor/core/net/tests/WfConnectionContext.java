/*
 * Holds the per-connection state that network tests read and update. The Create factory fixes the
 * connection id, type, mode, target address, host, port, path, SSL choice and resolver error.
 * SetForCell or SetForWifi then records the link facts and forces the connection type to cell or
 * Wi-Fi. Most fields are public and are changed directly by callers. WfLatencyTest receives an
 * instance as a WfUnknownItf, recovers it with UpCast, and reads mIsSsl, mAddress, mHost, mPort
 * and mResolverErr.
 */
package com.bratenor.core.net.tests;

import com.bratenor.net.WfHostAddressItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.lang.WfUnknownItf;

public class WfConnectionContext implements WfUnknownItf
{
	private int mConnectionId;
	public boolean mLatencyDone = false;
	public boolean mPeersDone = false;
	public boolean mBwDone = false;
	public int mBadLatencyCount = 0;
	public boolean mGoodServiceFound = false;
	public boolean mDegradedServiceFound = false;
	public boolean mRxAvgAllowsReselection = false;
	public boolean mBwRelevant = true;
	public boolean mCanTestLatency = true;
	public boolean mCanTestBw = false;
	/**
	 * Null is allowed here; the latency test then reports an unknown-host result unless its socket
	 * is SSL, and logs mResolverErr as the reason.
	 */
	public WfHostAddressItf mAddress = null;
	public TTestType mNextTest = TTestType.TST_NONE;
	public TConnType mConnType = TConnType.CNT_NONE;
	public TConnMode mConnMode = TConnMode.WCM_AUTOMATIC;
	public String mResolverErr;
	public String mPath;
	public String mHost;
	public int mPort;
	  // If true, use SSL for tests
    public boolean mIsSsl;	
    
	public boolean mServerTalkerInProgress;
    public boolean mInternetFoundWifi;
    public boolean mIsUpdatingCommCache;
	public Bssid mConnectedBssid;
    
    public boolean mCellConnected;
    public boolean mStayingOnCell;
    public boolean mHomeNetworkOrIgnored;
    public int mRssi;

	/**
	 * This is the only way to build an instance, since the constructor is private. Cell and Wi-Fi
	 * fields keep their defaults (false, null, 0) until SetForCell or SetForWifi runs.
	 */
	public static WfConnectionContext Create(int connectionId, TConnType connType,
        TConnMode connMode, WfHostAddressItf address, String resolverErr,
        String path, String host, int port, boolean isSsl )
	{
		return new WfConnectionContext(connectionId, connType, connMode, address, resolverErr, 
		    path, host, port, isSsl );
	}
	
    private WfConnectionContext(int connectionId, TConnType connType,
        TConnMode connMode, WfHostAddressItf address, String resolverErr,
        String path, String host, int port, boolean isSsl )
    {
        mConnectionId = connectionId;
        mConnType = connType;
        mConnMode = connMode;
        mAddress = address;
        mResolverErr = resolverErr;
        mPath = path;
        mHost = host;
        mPort = port;
        mIsSsl = isSsl;
    }

	/**
	 * Overwrites the mode given at creation and sets the type to CNT_CELL whatever it was before.
	 * Wi-Fi fields such as mConnectedBssid and mRssi keep their earlier values.
	 */
	public void SetForCell( boolean cellConnected, boolean stayingOnCell, boolean homeNetworkOrIgnored, 
	    boolean serverTalkerInProgress, TConnMode connMode, boolean rxAvgAllowsReselection )
	{
	    mCellConnected = cellConnected; 
        mStayingOnCell = stayingOnCell;
        mHomeNetworkOrIgnored = homeNetworkOrIgnored;
        mServerTalkerInProgress = serverTalkerInProgress;
        mConnMode = connMode;
        mConnType = TConnType.CNT_CELL;
        mRxAvgAllowsReselection = rxAvgAllowsReselection;
	}
	
    /**
     * Sets the type to CNT_WIFI; cell fields set by an earlier SetForCell call are not cleared.
     */
    public void SetForWifi( boolean serverTalkerInProgress, boolean internetFoundWifi, 
        boolean isUpdatingCommCache, TConnMode connMode, Bssid connectedBssid,
        boolean rxAvgAllowsReselection, int rssi )
    {
        mServerTalkerInProgress = serverTalkerInProgress;
        mInternetFoundWifi = internetFoundWifi; 
        mIsUpdatingCommCache = isUpdatingCommCache;
        mConnMode = connMode;
        mConnectedBssid = connectedBssid;
        mConnType = TConnType.CNT_WIFI; 
        mRxAvgAllowsReselection = rxAvgAllowsReselection;
        mRssi = rssi;
    }
    
    public void SetId(int connectionId)
    {
        mConnectionId = connectionId;
    }

    public int GetId()
    {
        return mConnectionId;
    }
    
    /**
     * This is a plain cast, so passing any other WfUnknownItf implementation throws
     * ClassCastException.
     */
    public static WfConnectionContext UpCast(WfUnknownItf unk)
	{
		return (WfConnectionContext)unk;
	}
}
