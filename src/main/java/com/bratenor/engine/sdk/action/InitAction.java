/*
 * Handles a client's SDK init request in activate. It first checks that the engine may run, then
 * validates the client's key against its level flags. Only after both checks pass does it register
 * a new SdkClient in the clients collection and record the calling package. Replies go back
 * through the client's callback via sendReply, which picks the extended or basic reply from the
 * client's level flags. When running is not allowed, it replies and then kills its own process.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.engine.Engine;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkCertificateInfo;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.util.General;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

public class InitAction extends SdkDirectRunnable 
{
	private String m_key;
	private WeFiSdkClientVersion m_clntVer;
	private WeANDSFCallingAppInfo m_otherVer;
	
	/**
	 * Callback the init reply is sent to; on success it is also wrapped into the new SdkClient.
	 */
	private IWeANDSFCallback m_callbackToAdd;

	public InitAction(IWeANDSFCallback cb, WeFiSdkClientIdentity clntId, 
			SdkEventsHandler disconHandler, String key, WeFiSdkClientVersion clntVer,
			WeANDSFCallingAppInfo otherVer)
	{
		super(clntId, disconHandler);
		m_callbackToAdd = cb;
		m_key = key;
		m_clntVer = clntVer;
		m_otherVer = otherVer;
		
		// Calls toString on both versions, so a null clntVer or otherVer makes the constructor
		// throw NullPointerException.
		LOG.i("initAction Ctor finished: key=", key,
				" clntVer=", m_clntVer.toString(),
				" otherVer=", m_otherVer.toString());
	}
	
	private boolean wantsExtendedStateCallback()
	{
		boolean res = false;
		try
		{
			// True only when a client identity exists and its level flags have the
			// onInitReplyExtended bit set; any throwable is logged and yields false, so the basic
			// reply is used.
			res = (m_clntId != null) && ((m_clntId.levelFlags() & WeFiCallbackBitFlags.onInitReplyExtended.getValue()) > 0);
		}
		catch(Throwable t)
		{
			LOG.e("exception in wantsExtendedStateCallback - probably initAction failed ", Log.getStackTraceString(t));
		}
		return res;
	}
	
	private void sendReply(WeFiSdkClientIdentity id, WeANDSFResults res, boolean wantsState, String initFailDesc) throws RemoteException
	{
		WeFiExtendedState state = null;
		if (wantsState)
		{
			state = state();
		}
		
		// A reply goes out when there is a state to report or the result is an error; an OK result
		// with no state sends nothing.
		if ((state != null) || !WeANDSFResults.OK.equals(res))
		{
			if (wantsExtendedStateCallback())
			{
				// Engine context text is attached only when a state exists and the
				// tech-application pref is on.
				if (state != null && EnginePrefs.getInstance().getIsTechApplicationActive())
				{
					String engCtxString = Engine.EngineContext.getEngineContext().toString();
					((WeFiExtendedState)state).setEngineContextData(engCtxString);
				}
				
				m_callbackToAdd.onInitReplyExtended(id, res, (WeFiExtendedState)state, General.getWefiSettings(), initFailDesc);
			}
			else
			{
				m_callbackToAdd.onInitReplyBasic(id, res, state);
			}
		}
	}

	@Override
	public	void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		
		if (clnt != null)
		{
			LOG.e("initAction got a none null callback on activate - this must be a mistake!");
		}
		
		LOG.i("initAction: Checking if WeFiRunAllowed");
		if (!SingleServiceContext.getInstance().checkWeFiRunAllowed())
		{		    	
			// prevent WeFi service start because of some verification failure
			WeFiEventsInitFailedReason reason = SingleServiceContext.getInstance().getInitFailReason();
			String initFailDesc = SingleServiceContext.getInstance().getInitFailDescription(reason);
			LOG.w("Wefi init failed: ", reason, " initFailDesc=", initFailDesc);
			// The id is null because no client was registered, and wantsState is false, so the
			// failure reply carries no state.
			sendReply(null, fromWeFiEventsInitFailedReason(reason), false, initFailDesc);
			
			// Attempt to ensure that the engine process dies 
			android.os.Process.killProcess(android.os.Process.myPid());
			
			// Reached only if killProcess returns; the return still skips key validation and
			// registration.
			LOG.w("Wefi process did not die!!!!");
		
			return;
		}
		
		LOG.i("initAction: Validating key");
		SdkCertificateInfo ci = new SdkCertificateInfo(m_key);
		// Any non-OK result from the key check is sent back unchanged, with the description "Wrong
		// Key".
		WeANDSFResults err = ci.isValid(m_clntId.levelFlags());
		if (err != WeANDSFResults.OK)
		{
			LOG.w("initAction: invalid key: ", err);
			sendReply(null, err, false, "Wrong Key");
			return;
		}
		
		LOG.i("initAction: Creating new client instance");
		SdkClient newClnt = new SdkClient(m_callbackToAdd, ci, m_clntVer, m_otherVer);
		
		LOG.i("initAction: Adding callback");
		// Registration happens before the OK reply, so the client is already in the collection
		// when it is told init succeeded.
		clntsColl().addCallback(m_clntId, newClnt);
	    
		SingleServiceContext.getInstance().addPackage(m_otherVer);
		
		LOG.d("initAction: added new callback to list, version: "+ m_clntVer.toString(),
				" clntId=", m_clntId.toString());
		sendReply(m_clntId, WeANDSFResults.OK, true, null);
	}
	
	/**
	 * Answers true; activate in turn expects a null client, because it builds the client itself.
	 */
	@Override
	public boolean nullCallbackAllowed() {
		return true;
	}

	/**
	 * Maps the failure reason to a reply result, e.g. STAY_IN_DORMANT_MODE gives
	 * INIT_FAILED_DORMANT_MODE. A reason with no case is logged and gives GENERAL_ERROR, and a
	 * null reason throws NullPointerException at the switch.
	 */
	private WeANDSFResults fromWeFiEventsInitFailedReason(WeFiEventsInitFailedReason reason)
	{
		WeANDSFResults initResult = WeANDSFResults.GENERAL_ERROR;
		
		switch(reason)
		{
		case NOT_ACCEPTED_EULA:
			initResult = WeANDSFResults.EULA_NOT_ACCEPTED;
			break;
		case NOT_ALLOWED_BY_CARRIER:
			initResult = WeANDSFResults.INIT_FAILED_NOT_ALLOWED_BY_CARRIER;
			break;
		case WEFI_ALREADY_INSTALLED:
			initResult = WeANDSFResults.INIT_FAILED_WEFI_ALREADY_INSTALLED;
			break;
		case NOT_MASTER_WEFI_APP:
			initResult = WeANDSFResults.INIT_FAILED_NOT_MASTER_WEFI_APP;
			break;
		case BINDING_FAILED:
			initResult = WeANDSFResults.BINDING_FAILED;
			break;
		case STAY_IN_DORMANT_MODE:
			initResult = WeANDSFResults.INIT_FAILED_DORMANT_MODE;
			break;
		default:
			LOG.e("initAction:fromWeFiEventsInitFailedReason - can't convert from ",reason);
		}
		return initResult;
	}
	

}
