/*
 * Turns Wi-Fi broadcasts into a resolved Wi-Fi state and active BSSID, kept in the OsContext that
 * every subclass shares. getWiFiParams builds a BroadcastWiFiData from the supplicant state and
 * the WiFiCommands queries. setStateIfNew drops events that repeat the last resolved one and, for
 * connecting phases, checks whether the device joined a network other than the last requested one.
 * setExtraData then smooths the transition, writes the state and BSSID into the OS state and
 * reports it through notifyNewState. getAndNotifyScan uses an empty-scan counter held in the
 * context to decide when scan results reach the listener.
 */
package com.bratenor.engine.os.events;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.engine.wifi.WiFiCmdsImpl;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.types.Bssid;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.TextUtil;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.types.Ssid;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Subclasses pass their intent filter and pool executor to the base receiver; the last resolved
 * data, connect request, attempted MAC and empty-scan count all live in m_osCtx, so every receiver
 * sees the same history.
 */
abstract class EventReceiver extends WeFiBroadcastReceiver {

	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);
	
	OsContext m_osCtx;
	WiFiCommands m_Cmds;
	
	public EventReceiver(OsContext osCtx, String strIntFilter, PoolExecutor poller) {
		super(strIntFilter, poller);
		m_osCtx = osCtx;
		// The commands object is fetched once per receiver, and every radio query below goes
		// through it.
		m_Cmds = OsObjects.factory().wifiCmds();
	}

	/**
	 * Returns true when currData should be processed further. The event time is recorded even for
	 * ignored events, and only a kept event becomes the new baseline, so an identical follow-up
	 * event is dropped. For example, a last state of DISABLED followed by a CONNECTED event is
	 * rewritten to ENABLING and then kept.
	 */
	boolean setStateIfNew(BroadcastWiFiData currData) {
		LOG.d("setStateIfNew: got currData=", currData);
		
		WiFiState wifiState = m_Cmds.getWiFiState();
		// The radio's own state replaces the event's state only when Wi-Fi is off or turning off.
		if(wifiState == WiFiState.DISABLED || wifiState == WiFiState.DISABLING){
			currData.setWifiState(wifiState);
		}
		
		BroadcastWiFiData lastResolvedWiFiData = m_osCtx.getLastResolvedWiFiData();
		if(lastResolvedWiFiData != null){
			// ignore an event that repeats the last resolved one
			if(currData.ignoreThisEvent() || lastResolvedWiFiData.equals(currData)){
				currData.ignoreThisEvent(true);
			}else if(!currData.ignoreThisEvent()){
				
				if(!currData.ignoreThisEvent()){
					WiFiState prevState = lastResolvedWiFiData.wifiState();
					WiFiState currState = currData.wifiState();
					if(prevState == WiFiState.DISABLED && (currState == WiFiState.ASSOCIATING || currState == WiFiState.OBTAINING_IPADDR || currState == WiFiState.CONNECTED)){	// DISABLED -> ASSOCIATING must not be allowed
						LOG.d("EventReceiver.setStateIfNew: received WiFiState=" , currData.wifiState(), " but set it to ENABLING");
						currData.setWifiState(WiFiState.ENABLING);
					}
				}
			}
		}
		
		if(!currData.ignoreThisEvent()){
			// With no previous data, a non-ignored event is always stored, which gives
			// setBssidAndWiFiState the non-null last resolved data it reads.
			m_osCtx.setLastResolvedWiFiData(currData);
			
			if(currData.wifiState() == WiFiState.CONNECTED){
				m_osCtx.setLastConnectResolvedTime(WeFiTimeType.currentTimeMillis());
			}
			if(currData.wifiState() == WiFiState.ASSOCIATING || currData.wifiState() == WiFiState.OBTAINING_IPADDR || currData.wifiState() == WiFiState.CONNECTED){
				// The foreign-connection check runs only for the association, IP and connected
				// phases, while a network is being joined.
				checkForeignConnection();
			}
		}
		
		m_osCtx.setLastResolvedEventTime(WeFiTimeType.currentTimeMillis());
		return !currData.ignoreThisEvent();
	}

	/**
	 * Compares configured profiles with the last connect request, using the quoted SSID form that
	 * WifiConfiguration.SSID holds. Among ENABLED profiles it tracks the highest priority and the
	 * one matching the connected SSID; a CURRENT profile overrides both and stops the loop. The
	 * chosen profile counts as foreign if its SSID differs from the request. Example: request
	 * "Home", connected "Cafe" with an enabled profile, so the last request becomes "Cafe".
	 */
	private WifiConfiguration checkForeignConnectionByProfile(){
		String quotedLastConnectRequest = null; 
		Ssid lastConnectRequest = m_osCtx.lastConnectRequest();
		if(lastConnectRequest != null){
			quotedLastConnectRequest = TextUtil.convertToQuotedString(
				lastConnectRequest.toString()); 
		}
		Ssid connectedSSID = m_Cmds.getConnectedSSID();
		String quotedConnectedSSID = null;
		if(connectedSSID != null){
			quotedConnectedSSID = TextUtil.convertToQuotedString(
				connectedSSID.toString()); 
		}
		
		String curr = null;	
		String last = null;
		String high = null;
			
		int enabledCnt = 0;
		WifiConfiguration foundForeignProfile = null;
		WifiConfiguration matchedWifiConfiguration = null;
		WifiConfiguration highestPriority = null;
		for(WifiConfiguration pr : m_Cmds.getConfiguredNets()){
			if(pr.status == WifiConfiguration.Status.ENABLED){
				++enabledCnt;
				if(highestPriority == null || pr.priority > highestPriority.priority){
					highestPriority = pr;
					high = highestPriority.SSID;
				}
			}
			
			if(pr.status == WifiConfiguration.Status.ENABLED && TextUtils.equals(pr.SSID, quotedLastConnectRequest)){
				last = pr.SSID;
			}
			
			if(pr.status == WifiConfiguration.Status.ENABLED && TextUtils.equals(pr.SSID, quotedConnectedSSID)){
				matchedWifiConfiguration = pr;
				curr = pr.SSID;
			}
			
			// A CURRENT profile is taken even if it is not ENABLED, and later profiles are not
			// counted.
			if( pr.status == WifiConfiguration.Status.CURRENT ){
				matchedWifiConfiguration = pr;
				curr = pr.SSID;
				break;
			}
			
		}
		
		LOG.d("checkForeignConnectionByProfile: curr=", curr, ", high=", high, ", last=", last, ", enabledCount=", enabledCnt);
		if(matchedWifiConfiguration != null){
			if(!TextUtils.equals(matchedWifiConfiguration.SSID, quotedLastConnectRequest)){
				LOG.d("checkForeignConnectionByProfile: found foreign profile=" + matchedWifiConfiguration.SSID,
						", status=" + WiFiCmdsImpl.statusToString(matchedWifiConfiguration), ", quted last Connect Request=", quotedLastConnectRequest);
				foundForeignProfile = matchedWifiConfiguration;
			}
		}else if(matchedWifiConfiguration == null && enabledCnt > 0){
			if(!TextUtils.equals(highestPriority.SSID, quotedLastConnectRequest)){
				LOG.d("checkForeignConnectionByProfile: found foreign profile=" + highestPriority.SSID,
						", status=" + WiFiCmdsImpl.statusToString(highestPriority), ", quted last Connect Request=", quotedLastConnectRequest);
				foundForeignProfile = highestPriority;
			}
		}
		
		if(foundForeignProfile!=null){
			// Overwrites the context so that later events compare against the network that was
			// actually joined.
			m_osCtx.setLastConnectRequest(GlobalExt.fromString(foundForeignProfile.SSID));
			m_osCtx.setLastKnownAttemptedMac(foundForeignProfile.BSSID);
		}else 
			LOG.d("checkForeignConnectionByProfile: didn't find foreign profile, quted last Connect Request=", quotedLastConnectRequest);

		return foundForeignProfile;
	}
	
	/**
	 * Reads the last request before the profile check, because that check overwrites it; the old
	 * value is used only for the debug toast. On detection, a ForeignConnectionRnbl gets the
	 * updated request and the attempted MAC parsed as a Bssid. Exceptions are reported, and the
	 * method still returns true.
	 */
	private boolean checkForeignConnection(){
		boolean foreignConnectionWasDetected = false;
		Ssid currSsid = m_Cmds.getConnectedSSID();
		Ssid ssidLastConnectRequest = m_osCtx.lastConnectRequest();
		String strBssidLastKnownAttemptedMac = m_osCtx.lastKnownAttemptedMac();
		LOG.ds("checkForeignConnection: currSsid=", currSsid, ", m_lastConnectRequest=", ssidLastConnectRequest, ", ",
				"m_lastKnownAttemptedMac=", strBssidLastKnownAttemptedMac, " ");
		
		foreignConnectionWasDetected = checkForeignConnectionByProfile() != null;
				
		if(foreignConnectionWasDetected){
			try{
				Ssid prevConnectRequest = ssidLastConnectRequest;
				ssidLastConnectRequest = m_osCtx.lastConnectRequest();
				SingleWeFiApp.debugToast(true, "Foreign: " , prevConnectRequest , " -> " , ssidLastConnectRequest);
				Bssid lastKnownAttemptedMac = (m_osCtx.lastKnownAttemptedMac() != null ? Bssid.FromString(m_osCtx.lastKnownAttemptedMac()) : null); 
				new ForeignConnectionRnbl(m_osCtx, ssidLastConnectRequest, lastKnownAttemptedMac).submitOnThreadPool();
			}catch(Exception ex){
				ErrorReportsMngr.errorReport(ex, currSsid, ", ", m_osCtx.lastKnownAttemptedMac());
			}
		}
		return foreignConnectionWasDetected;
	}

	/**
	 * The order matters: the state is resolved, then ENABLING is inserted if Wi-Fi was off, and
	 * only then is the real state applied. Any Throwable is logged and shown as a toast, so a bad
	 * event does not break broadcast handling.
	 */
	void setExtraData(BroadcastWiFiData currData) {
		try{
			WiFiState newWiFiState = resolveWiFiState(currData.wifiState());
			notifyEnablingIfSkipped(newWiFiState);
			setBssidAndWiFiState(newWiFiState, currData.bssid());
		}catch (Throwable t){
			SingleWeFiApp.debugToast(false, t.getMessage());
			LOG.e(Log.getStackTraceString(t));
		}
	}

	/**
	 * UNKNOWN falls back to the current OS state. If the OS state is DISCONNECTED and
	 * OBTAINING_IPADDR arrives, the result is ASSOCIATING. If the OS state is OBTAINING_IPADDR and
	 * ASSOCIATING arrives, the result stays OBTAINING_IPADDR.
	 */
	private WiFiState resolveWiFiState(WiFiState newWiFiState) {
		if(newWiFiState == WiFiState.UNKNOWN)
			newWiFiState = m_osCtx.osState().wifiState();
		
		WiFiState result = newWiFiState;
			
		if(newWiFiState == WiFiState.OBTAINING_IPADDR && 
				(m_osCtx.osState().wifiState() != WiFiState.ASSOCIATING && m_osCtx.osState().wifiState() != WiFiState.OBTAINING_IPADDR)){
			result = WiFiState.ASSOCIATING;
			LOG.d("WiFiState was intentialy converted to ASSOCIATING from OBTAINING_IPADDR in order to start " +
					"the spot connection report with ASSOCIATING state");
		}else if(newWiFiState == WiFiState.ASSOCIATING && m_osCtx.osState().wifiState() == WiFiState.OBTAINING_IPADDR){
			result = WiFiState.OBTAINING_IPADDR;
			LOG.d("WiFiState was intentialy converted to OBTAINING_IPADDR from ASSOCIATING in order not to go back a phase in the connectivity.");
		}
		return result;
	}
	
	/**
	 * Going from off straight to another on-state first publishes ENABLING with no BSSID, so
	 * listeners see off, then ENABLING, then the new state. This leaves the OS state at ENABLING
	 * before the caller applies the real state.
	 */
	private void notifyEnablingIfSkipped(WiFiState newWiFiState) throws Exception {
		boolean wasOffWiFi = (m_osCtx.osState().wifiState() == WiFiState.DISABLED || m_osCtx.osState().wifiState() == WiFiState.DISABLING);
		boolean shouldSetDisableEnable = newWiFiState != WiFiState.DISABLED && newWiFiState != WiFiState.DISABLING && newWiFiState != WiFiState.ENABLING;
		if(wasOffWiFi && shouldSetDisableEnable){
			setBssidAndWiFiState(WiFiState.ENABLING, null);
		}
	}
	
	// gets the bssid and the wifi state as they changed on the mobile, compares them with what's currently being kept, 
	// if there is a change - sets the new values with notifyNewState 
	private void setBssidAndWiFiState(WiFiState newWifiState, Bssid bssid) throws Exception {
		// CONNECTED is applied only when the last resolved data is also CONNECTED; that data must
		// be non-null here.
		if(WiFiState.CONNECTED.equals(newWifiState)){
			if(!WiFiState.CONNECTED.equals(m_osCtx.getLastResolvedWiFiData().wifiState())){
				LOG.i("Current real state is: " ,m_osCtx.getLastResolvedWiFiData().wifiState(), " aborting CONNECTED event");
				return;
			}
		}
		
		Bssid currBssid =  m_osCtx.osState().activeBssid();
		WiFiState currWiFiState = m_osCtx.osState().wifiState();
		boolean stateIsChanged = false;
		WiFiState updatedWifiState = null;
		// A null or unchanged new state keeps the current one, but a BSSID change alone still
		// counts as a change.
		if(newWifiState != null && !newWifiState.equals(m_osCtx.osState().wifiState())){
			updatedWifiState = newWifiState;
			stateIsChanged = true;
		}else{
			updatedWifiState = currWiFiState;
		}
		
		Bssid updatedBssid = resolveBssid(updatedWifiState, bssid);
		// One side null and the other not counts as a change; otherwise the BSSIDs are compared by
		// their string forms.
		if((updatedBssid == null) != (currBssid == null))
			stateIsChanged = true;
		else if(updatedBssid != null && currBssid != null
				&& !WfStringUtils.Equals(updatedBssid.toString(), currBssid.toString()))
			stateIsChanged = true;

		if(stateIsChanged){			
			// The OS state fields are written whenever something changed, while notification
			// happens only if a listener is set.
			m_osCtx.osState().m_wifiState = updatedWifiState;
			m_osCtx.osState().m_activeBssid = updatedBssid;
			if(m_osCtx.getOsLstnr() != null){
				notifyNewState();
			}
		}

	}


	/**
	 * ByteBuffer writes the int big-endian, and the swap loop reverses the four bytes into
	 * little-endian order; for example, 0x01020304 becomes {04, 03, 02, 01}.
	 */
	protected byte[] intToGwAddressArray(int gwAddressInt) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(gwAddressInt);
		byte[] result = bb.array();
		for(int i=0 ; i<result.length/2 ; i++) {
			byte tmp = result[i];
			result[i] = result[result.length-i - 1];
			result[result.length-i - 1] = tmp;
		}
		return result;
	}

	private void notifyNewState() {  
		WiFiState currWifiState = m_osCtx.osState().m_wifiState;
		// An empty scan count of -1 means no scan has arrived since Wi-Fi turned on.
		if(currWifiState == WiFiState.ENABLING){	//clean empty scan counter when moving to ENABLING
			m_osCtx.setEmptyScanCount(-1);
		}
		
		// If a connecting phase starts while the count is still -1, scan results are fetched
		// before the state is published.
		if(currWifiState == WiFiState.ASSOCIATING || currWifiState == WiFiState.OBTAINING_IPADDR){
			if(m_osCtx.emptyScanCount() == -1){
				LOG.i("newState=", currWifiState, " and we didn't get scan after turn wifi on, call getAndNotifyScan");
				getAndNotifyScan();
			}
		}
		
		m_osCtx.getOsSetter().setOsState(m_osCtx.osState());			
		if(m_osCtx.getOsLstnr() != null){
			m_osCtx.getOsLstnr().onWiFiStateChanged(m_osCtx.osState());
		}
		
		// Entering DISABLED also fires onScanReceived, so listeners refresh the scan view when
		// Wi-Fi turns off.
		if(m_osCtx.osState().m_wifiState == WiFiState.DISABLED && m_osCtx.getOsLstnr() != null){
			m_osCtx.getOsLstnr().onScanReceived();
		}
		m_osCtx.extractCellState();
	}

	/**
	 * When called during ENABLING, a DISCONNECTED event is first pushed through setExtraData.
	 * Starting from -1, the first empty scan triggers a new scan and leaves the count at 0. The
	 * second does the same, leaving 1. The third notifies, leaving 2, and later empty scans are
	 * ignored. A non-empty scan resets the count to 0 and notifies.
	 */
	void getAndNotifyScan(){
		WiFiState currWifiState = m_osCtx.osState().m_wifiState;
		if(currWifiState == WiFiState.ENABLING){
			LOG.i("getAndNotifyScan called and WiFI state is Enabling - creating DISCONNECTED event");
			BroadcastWiFiData broadcastWiFiData = new BroadcastWiFiData(null, WiFiState.DISCONNECTED);
			setExtraData(broadcastWiFiData);
		}

		List<ScanResult> list = m_Cmds.getScanResults();
		boolean shouldNotify = false;
		if(list != null && list.size() != 0){
			m_osCtx.setEmptyScanCount(0);
			shouldNotify = true;
		}else{
			if(m_osCtx.emptyScanCount() <= 0){
				LOG.d("Ignoring first empty scan");
				m_Cmds.scan(); 
			}else if(m_osCtx.emptyScanCount() > 1){
				LOG.d("Ignoring empty scan number "+  m_osCtx.emptyScanCount());
			}else
				shouldNotify = true;
			
			m_osCtx.incrementEmptyScanCount();
		}
		m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
		if(shouldNotify && m_osCtx.getOsLstnr() != null){
			m_osCtx.getOsLstnr().onScanReceived();
		}
	}
	
	/**
	 * For connecting states the BSSID falls back from the given value to the active BSSID, then to
	 * a spot matched from the scan list, then to NULL_BSSID, so it is non-null in those states.
	 * The other listed states clear it.
	 */
	private Bssid resolveBssid(WiFiState wiFiState, Bssid bssid) throws Exception {
		Bssid resultedBssid = null;
		switch (wiFiState) {
		case ASSOCIATING:
		case OBTAINING_IPADDR:
		case CONNECTED:
			resultedBssid = bssid;
			if(resultedBssid == null)
				resultedBssid = m_osCtx.osState().m_activeBssid;
			if(resultedBssid == null ){
				ScanResult scanResult = m_Cmds.resolveCurrentSpotByList();
				if(scanResult != null)
					resultedBssid = Bssid.FromString(scanResult.BSSID);
			} 
			if(resultedBssid == null)
				resultedBssid = Bssid.NULL_BSSID;
			break;
		case DISCONNECTED:
		case DISABLED:
		case DISABLING:
		case DISCONNECTING:
		case ENABLING:
		case UNKNOWN:
			resultedBssid = null;
			break;
		default:
			LOG.e("Unhandaled wifi state: ", m_osCtx.osState().wifiState());
			resultedBssid = bssid;
		}

		LOG.d("resolveBssid returning ", resultedBssid, " given=", wiFiState, " ", bssid);
		return resultedBssid;
	}
	
	BroadcastWiFiData getWiFiParams(){
		return getWiFiParams(m_Cmds.getSupplicantState());
	}
	
	/**
	 * If the supplicant reports DISCONNECTED while the radio reports CONNECTED, the last resolved
	 * BSSID and state are reused, with the conflict text and an extra true flag. Last resolved
	 * data must exist in this case.
	 */
	BroadcastWiFiData getWiFiParams(SupplicantState supStt){
		Bssid currBssid = m_Cmds.getConnectedBSSID();
		Ssid lastConnectRequest = m_osCtx.lastConnectRequest();
		String strLastKnownAttemptedMac = m_osCtx.lastKnownAttemptedMac();
		WiFiState initialWiFiState = m_Cmds.getWiFiState();

		String logDetails = BaseUtilExt.buildStr("getWiFiParams: SSID=" , m_Cmds.getConnectedSSID(),", ",
				"supStt=", supStt, ", currBssid=", currBssid, ", lastConnectRequest=", lastConnectRequest, ", ",
				"lastKnownAttemptedMac=", strLastKnownAttemptedMac, ", initialWiFiState=", initialWiFiState);
		
		BroadcastWiFiData wiFiData;
		if(SupplicantState.DISCONNECTED.equals(supStt) && initialWiFiState == WiFiState.CONNECTED){
			BroadcastWiFiData lastResolvedWiFiData = m_osCtx.getLastResolvedWiFiData();
			wiFiData = new BroadcastWiFiData(lastResolvedWiFiData.bssid(), lastResolvedWiFiData.wifiState(),
					"Conflict between supplicant and network! " + logDetails, true);
		}else{
			wiFiData = getWiFiParams(supStt, m_Cmds, currBssid, strLastKnownAttemptedMac, initialWiFiState, logDetails);
		}
		return wiFiData;
	}
	
	/**
	 * DISCONNECTED keeps ENABLING and otherwise gives DISCONNECTED. DORMANT re-reads the radio
	 * state, keeping off-states and otherwise giving DISCONNECTED. Other supplicant states go
	 * through extractWiFiResult and extractBssid. Reaching ASSOCIATING or OBTAINING_IPADDR clears
	 * the attempted MAC.
	 */
	private BroadcastWiFiData getWiFiParams(SupplicantState supStt, WiFiCommands networkCommands, Bssid currBssid,
			String lastKnownAttemptedMac, WiFiState initialWiFiState, String logDetails) {
		Bssid bssid;
		WiFiState wiFiResult;
		if(SupplicantState.DISCONNECTED.equals(supStt)){
			wiFiResult = initialWiFiState == WiFiState.ENABLING ? WiFiState.ENABLING : WiFiState.DISCONNECTED;
			bssid = null;
		}else if(!SupplicantState.DORMANT.equals(supStt)){
			wiFiResult = extractWiFiResult(supStt, initialWiFiState);
			bssid = extractBssid(networkCommands, currBssid, lastKnownAttemptedMac, wiFiResult);
		}else{
			WiFiState wifiState = networkCommands.getWiFiState(null);
			wiFiResult = WiFiState.DISABLED.equals(wifiState) || WiFiState.DISABLING.equals(wifiState) ? 
					wifiState
					: WiFiState.DISCONNECTED;  
			bssid = null;
		}
		if(wiFiResult == WiFiState.ASSOCIATING || wiFiResult == WiFiState.OBTAINING_IPADDR){
			m_osCtx.setLastKnownAttemptedMac(null);
		}
		return new BroadcastWiFiData(bssid, wiFiResult, logDetails);
	}

	/**
	 * For connecting states a missing BSSID falls back first to a spot matched from the scan list,
	 * then to the last attempted MAC; the result can still be null.
	 */
	private Bssid extractBssid(WiFiCommands networkCommands, Bssid currBssid,	String lastKnownAttemptedMac, WiFiState wiFiResult) {
		Bssid bssid;
		bssid = currBssid;
		if(bssid  == null && (wiFiResult == WiFiState.ASSOCIATING || wiFiResult == WiFiState.OBTAINING_IPADDR || wiFiResult == WiFiState.CONNECTED) ){
			ScanResult scanResult = networkCommands.resolveCurrentSpotByList();
			if(scanResult != null)
				bssid = Bssid.FromString(scanResult.BSSID);
		}
		if(bssid  == null && (wiFiResult == WiFiState.ASSOCIATING || wiFiResult == WiFiState.OBTAINING_IPADDR || wiFiResult == WiFiState.CONNECTED) && lastKnownAttemptedMac != null ){
			bssid = Bssid.FromString(lastKnownAttemptedMac);
		}
		return bssid;
	}

	/**
	 * Supplicant ASSOCIATING or ASSOCIATED maps to CONNECTED when the IP is non-zero, and to
	 * ASSOCIATING otherwise. In other cases a CONNECTED radio state right after DISCONNECTED drops
	 * to ASSOCIATING.
	 */
	private WiFiState extractWiFiResult(SupplicantState supStt, WiFiState wiFiResult) {
		if(SupplicantState.ASSOCIATING.equals(supStt) || SupplicantState.ASSOCIATED.equals(supStt)){
			wiFiResult = m_Cmds.getIp() != 0 ? WiFiState.CONNECTED : WiFiState.ASSOCIATING; 
		}else{
			if(wiFiResult == WiFiState.CONNECTED){
				if(m_osCtx.getLastResolvedWiFiData() != null){
					if(m_osCtx.getLastResolvedWiFiData().wifiState() == WiFiState.DISCONNECTED)
						wiFiResult = WiFiState.ASSOCIATING;
				}
			}
		}
		
		// OBTAINING_IPADDR following CONNECTED is reported as ASSOCIATING, which resolveWiFiState
		// treats as the start of a new connection.
		if(m_osCtx.getLastResolvedWiFiData() != null){
			if(WiFiState.CONNECTED.equals(m_osCtx.getLastResolvedWiFiData().wifiState()) && WiFiState.OBTAINING_IPADDR.equals(wiFiResult))
				wiFiResult = WiFiState.ASSOCIATING;
		}
		
		LOG.d("extractWiFiResult=", wiFiResult);
		return wiFiResult;
	}
}
