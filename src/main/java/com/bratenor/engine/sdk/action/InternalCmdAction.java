/*
 * Each run maps the stored command value onto one method of the command object, which it looks up
 * from a context singleton when the task runs rather than when it is built. Most cases fire and
 * forget; a few hand the callback on. The two cache cases turn exceptions into onRequestError
 * results instead of throwing them. A value with no case is only logged as a warning.
 */
package com.bratenor.engine.sdk.action;

import cache.findwifi.WfFindWifiException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * Runs one internal SDK command on the SDK_TASKS pool by dispatching it to the service command
 * object. The two list requests answer through the callback, and the two offline cache commands
 * report failures through it.
 */
public class InternalCmdAction extends WeFiRunnable {
	
	private WeFiInternalCmds m_cmd;
	/**
	 * For the two cache commands it must be non-null, since their error branches call it directly.
	 */
	private IWeANDSFCallback m_callback;
	

	/**
	 * The callback is read by GET_PREFERENCE_LIST, GET_PROFILE_LIST and REQUEST_REALM_LIST, for their answer, and by
	 * SAVE_APS_TO_OFFLINE_CACHE and CLEAN_OFFLINE_CACHE when their command fails.
	 */
	public InternalCmdAction(WeFiInternalCmds cmd, IWeANDSFCallback callback)
	{
		// Queued on the SDK_TASKS pool, the same pool the other SDK actions here use, under the
		// name "internalCmd".
		super(PoolExecutor.SDK_TASKS, "internalCmd");
		m_cmd = cmd;
		m_callback = callback;
	}
	

	/**
	 * Exceptions from every command method except the two cache ones propagate out of onRun, as do
	 * exceptions thrown by onRequestError itself.
	 */
	@Override
	public	void onRun() throws Exception {
		
		SdkService.LOG.i("sending internal cmd: ", m_cmd);
		
		switch (m_cmd)
		{
		case NOTIFY_NOTIF_CLEARED:
			SingleServiceContext.getInstance().cmds().notifyNotificationCleared();
			break;
			
		case NOTIFY_SPOC_DISPLAYED:
			SingleServiceContext.getInstance().cmds().notifySpocDisplayed();
			break;
		case FORCE_WISPR_LOGIN:
			SingleServiceContext.getInstance().cmds().ForceWisprLogin();
			break;
			
		// This case and the others that cast call cmds() through the ServiceCmds type; if it
		// returns another type the cast throws ClassCastException.
		case REQUEST_REALM_LIST:
			((ServiceCmds) SingleServiceContext.getInstance().cmds()).requestRealmsList(m_callback);
			break;
			
		case SET_DEFAULT_NOTIF_SETTINGS:
			SingleServiceContext.getInstance().cmds().setDefaultNotifSettings();
			break;
			
		case STOP_FOREGROUND_SERVICE:
			SingleServiceContext.getInstance().cmds().stopForegroundService();
			break;
		
		case REQUEST_LOCATION:
			SingleServiceContext.getInstance().cmds().requestLocation();
			break;
			
		case DO_INTERNET_TEST:
			SingleServiceContext.getInstance().cmds().doInternetTest();
			break;
			
		case GET_PREFERENCE_LIST: // request user prefs
			((ServiceCmds) SingleServiceContext.getInstance().cmds()).getPreferencesList(m_callback);
			break;
			
		case DISCONNECT: // request Disconnection of the Wireless connection
			SingleServiceContext.getInstance().cmds().disconnect();
			break;
			
        // Unlike the other cases, the command object comes from SingleWeFiApp, not
        // SingleServiceContext.
        case GET_PROFILE_LIST:
            ((ServiceCmds)SingleWeFiApp.getInstance().cmds()).getProfilesList(m_callback);
	        break;
	        
        case CLEAR_REPORTED_AP_LIST:
	        ((ServiceCmds)SingleServiceContext.getInstance().cmds()).clearReportedApList();
	        break;
	        
        case FORCE_BANDWIDTH_TEST:
        	SingleServiceContext.getInstance().cmds().ForceBandwidthTest();
	         break;
	         
        // Failures are reported, not thrown: the reason FWR_USER_CACHE_ERROR becomes
        // USER_CACHE_OFFLINE_ERROR, and any other reason or any other Exception becomes
        // GENERAL_ERROR; success sends nothing.
        case SAVE_APS_TO_OFFLINE_CACHE:
	        try{
	        	((ServiceCmds)SingleServiceContext.getInstance().cmds()).saveAPstoOfflineCache();
	        }catch(WfFindWifiException ex){
	        	switch(ex.GetReason()){
	        		case FWR_USER_CACHE_ERROR:
	        			m_callback.onRequestError(WeFiRequests.SAVE_APS_TO_OFFLINE_CACHE, WeANDSFResults.USER_CACHE_OFFLINE_ERROR);
	        		break;
	        		default:
	        			m_callback.onRequestError(WeFiRequests.SAVE_APS_TO_OFFLINE_CACHE, WeANDSFResults.GENERAL_ERROR);
	        		break;
	        	}
	        }catch(Exception e){
	        	m_callback.onRequestError(WeFiRequests.SAVE_APS_TO_OFFLINE_CACHE, WeANDSFResults.GENERAL_ERROR);
	        }
	        break;
	        
        // Same error mapping as the save case, reported under the CLEAN_OFFLINE_CACHE request.
        case CLEAN_OFFLINE_CACHE:
	        try{
	        	((ServiceCmds)SingleServiceContext.getInstance().cmds()).cleanOfflineCache();
	        }catch(WfFindWifiException ex){
	        	switch(ex.GetReason()){
	        		case FWR_USER_CACHE_ERROR:
	        			m_callback.onRequestError(WeFiRequests.CLEAN_OFFLINE_CACHE, WeANDSFResults.USER_CACHE_OFFLINE_ERROR);
	        		break;
	        		default:
	        			m_callback.onRequestError(WeFiRequests.CLEAN_OFFLINE_CACHE, WeANDSFResults.GENERAL_ERROR);
	        		break;
	        	}
	        }catch(Exception e){
	        	m_callback.onRequestError(WeFiRequests.CLEAN_OFFLINE_CACHE, WeANDSFResults.GENERAL_ERROR);
	        }
	        break;
	        
        case UPLOAD_ALL_UXT_FILES:
	        ((ServiceCmds)SingleServiceContext.getInstance().cmds()).uploadAllUxtFiles();
	        break;
	        
        case LAUNCH_UXT_FILE_CREATION:
        	((ServiceCmds)SingleServiceContext.getInstance().cmds()).launchUxtFileCreation();
	        break;
	        
        case SEND_DEBUG_INFO:
        	((ServiceCmds)SingleServiceContext.getInstance().cmds()).sendDebugInfo();
        	break;
        // Call start and end share one notify method and differ only in the event value; the
        // stay-connected pair below works the same way.
        case VOIP_CALL_START:
			((ServiceCmds) SingleServiceContext.getInstance().cmds()).notifyVoipCallEvent(WeFiVoipCallEvent.VOIP_START);
        	break;
        case VOIP_CALL_END:
			((ServiceCmds) SingleServiceContext.getInstance().cmds()).notifyVoipCallEvent(WeFiVoipCallEvent.VOIP_END);
        	break;
        case STAY_CONNECTED_START:
			((ServiceCmds) SingleServiceContext.getInstance().cmds()).notifyStayConnectedEvent(WeFiStayConnectedEvent.SCE_START);
			break;
        case STAY_CONNECTED_END:
			((ServiceCmds) SingleServiceContext.getInstance().cmds()).notifyStayConnectedEvent(WeFiStayConnectedEvent.SCE_END);
			break;
        case GET_SPEED_TEST:
        	((ServiceCmds) SingleServiceContext.getInstance().cmds()).doSpeedTest();
			break;
		case SEND_LOG_MAIL:
			SingleServiceContext.getInstance().cmds().sendLogMail();
			break;
		// No error reply is sent for an unknown command; the task just ends.
		default:
			SdkService.LOG.w("internalCmd.onRun: cant find cmd,value: ", m_cmd);
			break;
		}
	}
}
