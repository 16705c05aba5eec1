/*
 * Runs the automatic Wi-Fi connection behaviour shared by the auto-on modes, reacting to mode
 * switches, engine polling, OS Wi-Fi and cell events, picked connections and internet test
 * results. Polling drives periodic scans through scanIfNeeded, using the interval for Wi-Fi when
 * connected and the one for cell otherwise; subclasses supply both intervals. connectNextSpot acts
 * on each item the connection picker hands to onNewScanArrived, and it blocks periodic scans while
 * it runs. The SSID of the access point being tried is recorded at each connection stage, and on
 * disconnect that network is disabled if the device is no longer on it.
 */
package com.bratenor.engine;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.util.General;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

import srvr.TServerTalkerResult;

import wefi.cl.ReqBehaviorV10;

public abstract class AutoOnBaseConnectionMode extends BaseConnectionMode
{
	/**
	 * Milliseconds. While connected, polling calls disableAllNetworksExceptCurrent again only once
	 * more than 27000 ms have passed since the Wi-Fi commands last recorded doing so.
	 */
	private static final long DISABLE_ALL_NETWORKS_WHEN_CONNECTED_INTERVAL = 27000;
	
	/**
	 * Value of now at the last scan started by scanIfNeeded. It starts at 0, so the first check
	 * measures the full now against the interval.
	 */
	private long               m_lastScanInitiated;
	/**
	 * Cleared by connectNextSpot for the length of a connect decision and set again in its finally
	 * block; scanIfNeeded never scans while it is false.
	 */
	private boolean            m_scanningAllowed;
	
	/**
	 * When true, the next connectNextSpot restarts the access point manager's iteration and then
	 * clears this flag; onEnabling sets it again.
	 */
	private boolean            m_restartIterationOnNextConnect;
	/**
	 * SSID of the active access point, captured when associating, obtaining an IP address or
	 * connected. uponDisconnected uses it and onDisabled clears it.
	 */
	private Ssid               m_lastAttemptSsid;
	
	
	
	AutoOnBaseConnectionMode(EngineContext engineContext, boolean restartIterationOnNextConnect)
	{
		super(engineContext);
		m_scanningAllowed = true;
		m_restartIterationOnNextConnect = restartIterationOnNextConnect;
	}

	/**
	 * Brings the new mode in line with the current Wi-Fi state, and only when an OS state exists
	 * and Wi-Fi is on. When connected without verified internet it runs the full onConnected
	 * handling; with verified internet it only removes prohibited profiles. When disconnected it
	 * disables all networks and handles the last attempt, unless the previous mode was the
	 * screen-off auto mode.
	 */
	@Override
	protected void doModeSwitch(EngineContext engineContext)
	{
		m_engnCtx.engineState().setStayingOnCell(false);
			
        if (m_engnCtx.osState()!=null)
        {
	        if (m_engnCtx.osState().wifiIsOn()) 
	        {
	            WiFiCommands cmds = OsObjects.factory().wifiCmds();
	
	            // A scan is requested only when no Wi-Fi network is connected.
	            if (!cmds.isConnected()){
	                cmds.scan();
	            }

                WiFiState wifiState = m_engnCtx.osState().wifiState();
	
	            LOG.d("doModeSwitch: wifiState=",wifiState,", m_restartIterationOnNextConnect=", m_restartIterationOnNextConnect);
	            
	            if (wifiState==WiFiState.CONNECTED){
		            if (engineContext.engineState().inetRes() != WeANDSFInternetStatus.WF_INTERNET_VERIFIED){
		                onConnected();
		            }	
		            else{
		            	removeProhibitedProfiles();
		            }
	            }
	            
	            if ((wifiState == WiFiState.ASSOCIATING) || (wifiState == WiFiState.OBTAINING_IPADDR)) 
	            {
	            	// nothing to do here
	            } 
	            else if ((wifiState == WiFiState.DISCONNECTED) && ((m_engnCtx.prevConnMode().type() != WeFiConnectionModeType.AUTO_ON_SCRN_OFF))) 
	            {
	            	disableAllNetworks();
	            	uponDisconnected();
	            } 
            }
	    }					
	}

	/**
	 * Runs after the base polling on each engine poll. A periodic scan may start first. Then, only
	 * while connected, with the screen on and internet verified, other profiles are disabled once
	 * the interval has elapsed. For example, with the last disable at 100000, a poll at 127001
	 * gives 27001 > 27000 and disables, while a poll at 127000 does not.
	 */
	@Override
	public void doPollingActionsOnEngineCore(long now) {
		super.doPollingActionsOnEngineCore(now);

		scanIfNeeded(now);
		
		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		
		if (wifiCmds.isConnected()) {
			long lastDisableAllProfilesExceptCurr = wifiCmds.disableAllProfilesExceptCurrTime();
			
			boolean needToDisable = (now - lastDisableAllProfilesExceptCurr) > DISABLE_ALL_NETWORKS_WHEN_CONNECTED_INTERVAL;
			
			if (needToDisable) {
				if (m_engnCtx.osState().screenIsOn()) {
					if (m_engnCtx.engineState().inetRes() == WeANDSFInternetStatus.WF_INTERNET_VERIFIED) {
						disableAllNetworksExceptCurrent();
					}
				}
			}
		}
	}

	/**
	 * Once the base class has handled the change, a scan is requested when cellular data is
	 * available and Wi-Fi is connected at the same time.
	 */
	@Override
	public void onDataAvailableChanged(OSState osState) 
	{
		super.onDataAvailableChanged(osState);
		
		boolean dataAvailable = osState.cellInfo().isDataAvailable();

		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		
		if (dataAvailable && wifiCmds.isConnected()) {
			wifiCmds.scan();
		}
	}	
	
	
	/*
	 * scan if it is time to scan
	 */
	private void scanIfNeeded(long now) 
	{
		boolean isNeeded = false;
		
		long timePassFromScanArrived = -1;
		long timePassFromScanInitiated = -1;
		boolean wifiOn = false;

		WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
		
		long scanInterval = getScanInterval();
		
		if (scanInterval!= -1){
			wifiOn = wifiCmds.isOn();
			timePassFromScanArrived = now - m_engnCtx.osState().lastScanArrivedTime();
			timePassFromScanInitiated = now - m_lastScanInitiated;
			
			isNeeded = wifiOn && m_scanningAllowed && (timePassFromScanArrived >= scanInterval) && (timePassFromScanInitiated >= scanInterval);
			
			if (isNeeded)
			{
				// The start time is recorded before scanning, so the next polls wait a full
				// interval even if no result arrives.
				m_lastScanInitiated = now;
				wifiCmds.scan();
			}	
		}
		
		LOG.d("scanIfNeeded: isNeeded=",isNeeded,", scanInterval=",scanInterval,", wifiOn=",wifiOn,", timePassFromScanArrived=", timePassFromScanArrived,", timePassFromScanInitiated=", timePassFromScanInitiated);
	}

	/**
	 * Each call asks the Wi-Fi commands for the connection state, so the interval follows the
	 * connection from one poll to the next.
	 */
	private long getScanInterval() 
	{
		return OsObjects.factory().wifiCmds().isConnected() ? getScanIntervalOnWifi() : getScanIntervalOnCell();
	}

	/**
	 * Both return milliseconds, and -1 makes scanIfNeeded skip scanning.
	 */
	protected abstract long getScanIntervalOnWifi();
	protected abstract long getScanIntervalOnCell();
	

	/**
	 * Enabling the mode again makes the next connect restart the iteration.
	 */
	@Override
	protected void onEnabling() 
	{
		super.onEnabling();
		m_restartIterationOnNextConnect = true;
	}
	
	
	
	
	
	/**
	 * Called on disconnect and from doModeSwitch. If an attempted SSID is recorded and is not
	 * equal to the currently connected SSID, that network is disabled by SSID and the record is
	 * cleared. When the two match, the record is kept.
	 */
	private void uponDisconnected() {
		if (m_lastAttemptSsid != null) {
				WiFiCommands cmds = OsObjects.factory().wifiCmds();

				Ssid connectedSSID = cmds.getConnectedSSID();

				if (!m_lastAttemptSsid.equals(connectedSSID)) {

					// we are disconnected from first attempt profile!!
					LOG.d("uponDisconnected: no match between last and current, will disable last. m_lastAttemptSsid=", m_lastAttemptSsid, ", connectedSSID=");
					cmds.disableNetBySsid(m_lastAttemptSsid);
					m_lastAttemptSsid = null;
				}
				else{
					LOG.d("uponDisconnected: last and current match, will not disable last. m_lastAttemptSsid=", m_lastAttemptSsid, ", connectedSSID=");
				}
		}
	}

	
	@Override
	protected void onDisconnected() {
		super.onDisconnected();
		uponDisconnected();
	}

	/**
	 * Clearing the recorded SSID means a later disconnect cannot disable a network chosen before
	 * the mode was disabled.
	 */
	@Override
	protected void onDisabled() {
		super.onDisabled();
		m_lastAttemptSsid = null;
	}
	
	
	
//=================================================================    
// ASD implementation
//=================================================================    

	/* ************************************************************************* */
	@Override
	public void ApMgr_ShouldDisconnectFromSpot()
	{
	}
	
	/* received a new spot from connection manager. we need to decide on Android what to do with it (e.g., connect to the spot) */  
	/* ************************************************************************* */	
	@Override
	public void onNewScanArrived(ConnPickerItemItf nextConn)
	{
		// With a picked item, the connection goes ahead unless the current foreground activity is
		// recognised by BaseUtilExt as the Wi-Fi settings screen, in which case the reselection is
		// only logged. A null item only logs whether cell data and Wi-Fi are connected.
		if (nextConn != null) 
		{
			FlowLogger.i("onNewScanArrived: reselect to ", nextConn);
			
			String currentActivity = SingleWeFiApp.getInstance().getCurrentActivity();
			
			if(BaseUtilExt.isWifiSettingActivity(currentActivity)){
				FlowLogger.i("onNewScanArrived: ignoring reselction curr activity: ", currentActivity);
			}
			else{
				connectNextSpot(nextConn);
			}
		} 
		else
		{
			WiFiCommands cmds = OsObjects.factory().wifiCmds();
			
			WeFiCellDataState cellDataState = OsObjects.factory().cellCmds().getCellDataState(WeFiCellDataState.DISCONNECTED);
			boolean cellDataConnected =  cellDataState==WeFiCellDataState.CONNECTED;
			boolean wifiConnected = cmds.isConnected();
			
			LOG.i("onNewScanArrived: nextConn is null, cellDataConnected=" , cellDataConnected," wifiConnected=",wifiConnected);
		}
	}
	
	/* returns true when the active spot is a home or friend spot */
	/* ************************************************************************* */
	@Override
	protected boolean doMeasurementsWhenNoInternet()
	{
		AccessPointItf ap = m_engnCtx.apMan().activeAp();
		TAffinity apAffinity = ap.GetAffinity();
		boolean isHomeSpot = TAffinity.APA_HOME_OR_FRIEND.equals(apAffinity);
		LOG.d("doMeasurementsWhenNoInternet: homeSpot=",isHomeSpot,")");
		return isHomeSpot;		
	}	

	/**
	 * The base class handles the result first. The automatic handling below then acts on it only
	 * while Wi-Fi is still connected.
	 */
	@Override
	public void onInternetTestResults(AccessPointItf accessPoint, WeANDSFInternetStatus inetRes) {
		super.onInternetTestResults(accessPoint, inetRes);
		onAutoInternetTestResult(inetRes);
	}
	
	private void onAutoInternetTestResult(WeANDSFInternetStatus inetRes)
	{
		LOG.i("AutoOnScreenOn.onAutoInternetTestResult: inetRes=",inetRes);

		if (m_engnCtx.osState().wifiState() != WiFiState.CONNECTED){
			// we are not connected anymore -> stop now
			return;
		}
		
		AccessPointItf ap = m_engnCtx.apMan().activeAp();
		TAffinity apAffinity = ap.GetAffinity();
		boolean isHomeSpot = TAffinity.APA_HOME_OR_FRIEND.equals(apAffinity);
		
		// A home or friend access point counts as verified even without verified internet. In
		// either case the success handling runs and a new scan is requested.
		boolean connectionVerified = WeANDSFInternetStatus.WF_INTERNET_VERIFIED.equals(inetRes) || isHomeSpot;
		
		if (connectionVerified)
		{
			postSuccessConnect(ap);
			WiFiCommands cmds = OsObjects.factory().wifiCmds();
			cmds.scan();
		}
	}
	
	
	
	
	
		
	private void setLastSsid()
	{
		// The field is reset first, so with no active access point it ends null rather than
		// keeping an earlier SSID.
		m_lastAttemptSsid = null;
		
		if (m_engnCtx.apMan().activeAp() != null) {
			m_lastAttemptSsid = m_engnCtx.apMan().activeAp().GetSsid();
		}
			
	}

	@Override
	protected void onAssociating()
	{
		super.onAssociating();
		// The recorded SSID is refreshed at associating, obtaining IP and connected, so it follows
		// the access point currently being tried.
		setLastSsid();
	}
	
	@Override
	protected void onObtainingIp() 
	{
		super.onObtainingIp();
		setLastSsid();
	}	

	@Override
	protected void onConnected() 
	{
		super.onConnected();
		setLastSsid();
		removeProhibitedProfiles();
	}
	

	/**
	 * Dispatches on the picked item's type. Before the dispatch it pauses scanning, stops staying
	 * on cell, restarts the iteration if flagged and resets the last round end time. A reconnect
	 * item reconnects the current network. A normal access point item connects with optional
	 * OPN-based EAP settings. A cellular item stays on cell, and an exhausted item ends the round.
	 */
	private void connectNextSpot(ConnPickerItemItf nextConn) {

        TConnPickerItemType type = null;
        AccessPointItf accessPoint = null;
		
		String password = null;
		
		try{
			LOG.i("connectNextSpot: got ", nextConn, " " , WeFiUtilExt.getStackTraceStr());
			
			scanningNotAllowed();
			m_engnCtx.engineState().setStayingOnCell(false);
		
			if (m_restartIterationOnNextConnect){
				m_engnCtx.apMan().RestartIteration("Connect next spot");
				m_restartIterationOnNextConnect = false;
			}
			
			type = nextConn.GetType();

			// The round end time is reset before every dispatch; only the exhausted case below
			// records a real time again, through handleRoundEnded.
			m_engnCtx.engineState().setLastRoundEndTime(Long.MIN_VALUE);
		
			switch (type) {
				case ITT_RECONNECT_AP:
					
					LOG.d("Attempting to reconnect");
					WiFiCommands cmds = OsObjects.factory().wifiCmds();

					cmds.reconnect();			
					break;
					
				case ITT_NORMAL_AP:
					accessPoint = nextConn.GetAccessPoint();
					// The OPN details are cloned through General before use. When they are
					// present, the realm is looked up and an EAP configuration is built from both.
					WeFiOpnInfo opnInfo = General.cloneWfOpnItf(accessPoint.GetOpnDetails());
					
					WeFiAPInfo.EapConfig eapConfig = null;
					
					if (opnInfo!=null){
						WeFiOpnRealmInfo opnRealmInfo = m_engnCtx.cpBridge().getRealmInfo(opnInfo.getRealmId());
						eapConfig = OsObjects.factory().wifiCmds().getEapConfigHandler().eapConfigForOPN(opnInfo, opnRealmInfo);
						
						// The realm password is used only when both an EAP configuration and realm
						// info exist; otherwise password stays null.
						if ((eapConfig!=null)&&(opnRealmInfo!=null)){
							password = opnRealmInfo.getPassword();
						}
					}

					boolean connectResult = connectToWiFi(accessPoint, password, false, eapConfig);
					
					if (connectResult){
						// The engine is told that association started only when the connect
						// request itself succeeds.
						m_engnCtx.associatingStarted();
						
						LOG.d("AutomaticConnection: connect request finished successfully");
					}
					else
					{
						LOG.i("AutomaticConnection: connect request failed");
					}
					
					break;
					
				case ITT_CELLULAR:
					stayConnectedToCell();			
					break;

				case ITT_CONNECTION_OPTIONS_EXHAUSTED:
					handleRoundEnded();
					break;

				default:
					break;
				}
			}
			finally
			{
				// Scanning is allowed again in finally, so an exception during the connect
				// decision cannot leave periodic scans blocked.
				scanningAllowed();
				
				Object apName="";
				
				if (accessPoint!=null){
					apName=accessPoint.GetSsid();
				}	
				
				// The toast drops the first four characters of the type's string form and shows
				// the SSID, or an empty name when no access point was used.
				SingleWeFiApp.debugToast(true, "connectNext: ", type.toString().substring(4)," ",apName);
			}
	}
	
	private void scanningNotAllowed(){
		m_scanningAllowed = false;
	}
	
	private void scanningAllowed(){
		m_scanningAllowed = true;
	}
	
	/* ************************************************************************* */
	private void handleRoundEnded()
	{
		// Ending a round stamps the current time as the round end time and disables all networks.
		LOG.d("Reached connection round end");
		m_engnCtx.engineState().setLastRoundEndTime(WeFiTimeType.currentTimeMillis());
		disableAllNetworks();
	}
	
//=================================================================    
// unused ASD implementation
//=================================================================    	
	
	/* ************************************************************************* */	
	@Override
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid,WfUnknownItf iface)
	{
		return null;
	}	

	
	/* ************************************************************************* */	
	@Override
	public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType,Ssid ssid,TEncMode encMode,WfUnknownItf iface)
	{
		return null;
	}	
	
	/* ************************************************************************* */	
	@Override
	public void ServerTalker_OnBehaviourRequestSent(ReqBehaviorV10 sentRequest)
	{
	}

	/* ************************************************************************* */	
	@Override
	public void ServerTalker_OnCommercialRequest(String commercialRequest,boolean isMultipleAcceptedRequests)
	{
	}

	/* ************************************************************************* */	
	@Override
	public void ServerTalker_OnConnectResult(boolean success,long result,long reason)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnDownloadedVersionNoLongerAvailable()
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnFinalResult(TServerTalkerResult result)
	{
	}

	/* ************************************************************************* */	
	@Override
	public void ServerTalker_OnLatencyHost(String latencyHost)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnLogConfig(long logItemsFlags)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnNewSessionId(String newSessionId)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnNewVersionAvailable(String version,long size,TUpdateImportance updateImportanceLevel,String url,String updateMessage,int oldLastSeenVersionIndex)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnScanInterval(int newScanIntervalMSec)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnVersionDownloadCompleted(boolean success)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnVersionDownloadProgress(int downloadProgress)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnVersionDownloadSizeFound(int totalSize)
	{
	}

	/* ************************************************************************* */
	@Override
	public void ServerTalker_OnVersionDownloadStart()
	{	
	}

	
	@Override
	public void sendStatisticsEvent(WeFiStatEventsITF evt) 
	{
		// not needed
	}


	@Override
	public void onScreenLockChanged(boolean keyguardLocked)
	{
	}



	@Override
	public void onSettingsChanged(SettingsProperties prop, WeFiSettingsData newSettings) 
	{
	}


	@Override
	public void onCellTypeChanged(OSState osState)
	{
		// not used.	
	}

	@Override
	public void onCellServiceStateChanged(OSState osState)
	{
		// not used.	
	}
	
	@Override
	public void onCellDataActivityChanged(OSState osState)
	{
		// not used.	
	}
	
	@Override
	public void onCellProviderChanged(boolean cellServiceChanged)
	{
		// not used.	
	}	


	@Override
	public void onCellPhoneTypeChanged(OSState osState) 
	{
		//not used
	}

}
