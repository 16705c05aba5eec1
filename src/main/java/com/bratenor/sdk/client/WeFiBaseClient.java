/*
 * Client side of the SDK connection. init stores the key and calling-app info and marks an init in
 * progress. It then sends the init at once on an existing binding, or binds to SdkService and
 * sends it when the connection arrives. Callbacks arrive on CallbackBinder, which decodes each
 * parcel with SdkProtocol, updates the initialized flag on init replies and unregister, and calls
 * a notify hook. Requests go out one way through transact after executeRemoteRequest's checks.
 * Settings go through settingCall as one blocking round trip with the same checks.
 */
package com.bratenor.sdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.bratenor.base.BaseLogger;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFSetting;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiWifiConfiguration;
import com.bratenor.util.base.LogChannel;

import java.util.List;

/**
 * A client of the WeFi SDK service: binds to SdkService, sends the requests (SdkProtocol) and
 * turns the service's callbacks into the notify hooks subclasses override. It is initialized once
 * the service replies OK to its init; a refused init leaves it uninitialized.
 */
public abstract class WeFiBaseClient
{
	private static final LogChannel LOG = BaseLogger.getLogger();
	/**
	 * One version object shared by all clients; InitCallable sends it with every init request.
	 */
	static final WeFiSdkClientVersion CLIENT_VER = new WeFiSdkClientVersion();

	ClientSettingChanger m_clientSettingChanger;
	WeANDSFSetting m_settings;
	/**
	 * Set by init before any request goes out. InitCallable reads this field and m_appInfo when it
	 * sends, not when it is built.
	 */
	String m_key;
	WeANDSFCallingAppInfo m_appInfo;

	/**
	 * One binder per client, sent as the first value of every request and setting call so the
	 * service can reach this client's callbacks. It stays the same object for the client's whole
	 * life.
	 */
	final Binder m_callbackBinder = new CallbackBinder();
	/**
	 * Null until the service connects and again after a disconnect. It is volatile because the
	 * connection callbacks write it while request threads read it.
	 */
	private volatile IBinder m_service;
	/**
	 * Set when init starts. Cleared by an init reply, a failed send, a failed bind or a
	 * disconnect. While set, another init throws WeFiInitInProgressException.
	 */
	private volatile boolean m_initInProgress;
	/**
	 * True only after an OK init reply; cleared by a refused reply, ON_UNREGISTER or a service
	 * disconnect.
	 */
	private volatile boolean m_initialized;
	/**
	 * The init request that sendInit sends, kept so a connection arriving later can send it.
	 */
	private InitCallable m_pendingInit;
	private ServiceConnection m_conn;

	/**
	 * Passes a null appInfo, so the calling app becomes the context's own package.
	 */
	void init(Context context, String key, InitCallable initClbl, Object observer, boolean forceToDownloadCacheFiles)
			throws WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException
	{
		init(context, key, initClbl, (WeANDSFCallingAppInfo) null, forceToDownloadCacheFiles);
	}

	/** appInfo may be null: the calling app is then the context's own package. */
	void init(Context context, String key, InitCallable initClbl, WeANDSFCallingAppInfo appInfo, boolean forceToDownloadCacheFiles)
			throws WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException
	{
		// An init still waiting for its reply is reported before an earlier success. Both checks
		// throw before any field changes.
		if (m_initInProgress)
		{
			throw new WeFiInitInProgressException();
		}
		if (m_initialized)
		{
			throw new WeFiAlreadyInitializedException();
		}
		// The binding is made on the application context, which outlives any activity passed in.
		Context ctx = context.getApplicationContext();
		m_key = key;
		m_appInfo = appInfo != null ? appInfo : ownAppInfo(ctx);
		// The pending init and the in-progress flag are set before binding, so the connection
		// callback always finds a request to send.
		m_pendingInit = initClbl;
		m_initInProgress = true;
		LOG.i("init, forceToDownloadCacheFiles=" + forceToDownloadCacheFiles);
		// Still bound from an earlier init, for example a retry after a refused reply: the init
		// goes out on the existing binder instead of binding again.
		if (m_service != null)
		{
			sendInit();
			return;
		}
		m_conn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				if (service == null)
				{
					// No service behind the binding (a test host's stand-in): wait for a real one.
					return;
				}
				m_service = service;
				sendInit();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// A disconnect resets both flags, so the app may call init again, and that init
				// binds anew because m_service is null.
				m_service = null;
				m_initialized = false;
				m_initInProgress = false;
				notifyOnServiceDisconnected();
			}
		};
		// bindService returns false when the service cannot be found or bound. The in-progress
		// flag is cleared first so a later init is not refused as still in progress.
		if (!ctx.bindService(new Intent(ctx, SdkService.class), m_conn, Context.BIND_AUTO_CREATE))
		{
			m_initInProgress = false;
			throw new WeFiServiceNotInstalledException();
		}
	}

	private void sendInit()
	{
		try
		{
			// A RemoteException here is only logged and clears the in-progress flag. No callback
			// reaches the app, which sees the failure only as isInitialized staying false.
			m_pendingInit.send();
		} catch (RemoteException e)
		{
			m_initInProgress = false;
			LOG.e("init request failed", e);
		}
	}

	private static WeANDSFCallingAppInfo ownAppInfo(Context ctx)
	{
		try
		{
			// A missing package still yields app info, with a null version name and version 0,
			// instead of failing init.
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return new WeANDSFCallingAppInfo(pi.versionName, pi.versionCode, ctx.getPackageName());
		} catch (PackageManager.NameNotFoundException e)
		{
			return new WeANDSFCallingAppInfo(null, 0, ctx.getPackageName());
		}
	}

	public boolean isInitialized()
	{
		return m_initialized;
	}

	/**
	 * Checks in order: not initialized first, then no service binder.
	 */
	void validateInit() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if (!m_initialized)
		{
			throw new WeFiNotInitializedException();
		}
		if (m_service == null)
		{
			throw new WeFiInvalidClientException();
		}
	}

	/**
	 * A RemoteException from the send, such as a dead service, is logged with the request code and
	 * rethrown as WeFiInvalidClientException. The initialized flag is left unchanged.
	 */
	void executeRemoteRequest(WeFiRemoteCallable clbl) throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		validateInit();
		try
		{
			clbl.send();
		} catch (RemoteException e)
		{
			LOG.e("request " + clbl.code() + " failed", e);
			throw new WeFiInvalidClientException();
		}
	}

	/** Sends a request one way, with this client's callback binder first. */
	void transact(int code, Object[] args) throws RemoteException
	{
		// Puts the binder first. For example, args {ap, "pw"} become {binder, ap, "pw"}, written
		// after a count of 3.
		Object[] values = new Object[args.length + 1];
		values[0] = m_callbackBinder;
		System.arraycopy(args, 0, values, 1, args.length);
		Parcel data = Parcel.obtain();
		try
		{
			SdkProtocol.write(data, values);
			// FLAG_ONEWAY sends without a reply parcel and without waiting; results come back
			// later as callbacks on m_callbackBinder. m_service must be non-null here.
			// validateInit ensures that for requests, and the connection callback ensures it for
			// init.
			m_service.transact(code, data, null, IBinder.FLAG_ONEWAY);
		} finally
		{
			// Recycled in finally so the pooled parcel goes back even when transact throws.
			data.recycle();
		}
	}

	/** Runs a setting changer method in the engine and returns its result. */
	Object settingCall(String method, Object... args)
	{
		// Layout is binder, method name, then arguments. For example, settingCall("setPlaySound",
		// true) writes a count of 3 and then {binder, "setPlaySound", true}.
		Object[] values = new Object[args.length + 2];
		values[0] = m_callbackBinder;
		values[1] = method;
		System.arraycopy(args, 0, values, 2, args.length);
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			// Checked inside the try, so an uninitialized client still recycles both parcels and
			// surfaces as IllegalStateException.
			validateInit();
			SdkProtocol.write(data, values);
			// Flags 0 make this a blocking two-way call, unlike requests. The reply holds an int
			// status, then the value.
			m_service.transact(SdkProtocol.SETTING, data, reply, 0);
			// A status of 0 means the service refused the call. Any other status means a result
			// value follows.
			if (reply.readInt() == 0)
			{
				throw new IllegalStateException("setting " + method + " refused by the service");
			}
			// Read with the same loader as SdkProtocol.read. Setters' results come back too, and
			// ClientSettingChanger ignores them.
			return reply.readValue(SdkProtocol.class.getClassLoader());
		} catch (WeFiNotInitializedException | WeFiInvalidClientException | RemoteException e)
		{
			throw new IllegalStateException("setting " + method + " not reachable", e);
		} finally
		{
			data.recycle();
			reply.recycle();
		}
	}

	/** The service's callbacks to this client. */
	private class CallbackBinder extends Binder
	{
		/**
		 * Runs on a binder thread of this process, not the main thread, and so do the hooks it
		 * calls.
		 */
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		{
			// Every callback is decoded the same way. read throws SecurityException on a foreign
			// token before the switch is reached.
			Object[] v = SdkProtocol.read(data);
			switch (code)
			{
			case SdkProtocol.ON_INIT_REPLY_EXTENDED:
				// The result is at index 1, the state at 2 and the failure description at 4. The
				// flag is updated before the hook runs, so isInitialized already agrees with the
				// reply inside it.
				onInitReply((WeANDSFResults) v[1]);
				notifyOnInitReplyExtended((WeANDSFResults) v[1], (WeFiExtendedState) v[2], (String) v[4]);
				break;
			case SdkProtocol.ON_INIT_REPLY_BASIC:
				onInitReply((WeANDSFResults) v[1]);
				notifyOnInitReplyBasic((WeANDSFResults) v[1], (WeFiBasicState) v[2]);
				break;
			case SdkProtocol.ON_REQUEST_ERROR:
				notifyOnRequestError((WeFiRequests) v[0], (WeANDSFResults) v[1]);
				break;
			case SdkProtocol.ON_SPEED_TEST_DONE:
				OnSpeedTestDone((SpeedTestData) v[0]);
				break;
			case SdkProtocol.ON_WIFI_STATE_CHANGED:
				notifyOnWiFiStateChanged((WeFiBasicState) v[0]);
				break;
			case SdkProtocol.ON_AUTO_MODE_CHANGED:
				notifyOnWeFiAutoModeChangedExtended((WeFiExtendedState) v[0]);
				break;
			case SdkProtocol.ON_CONNECT_REQUEST_ENDED:
				notifyOnConnectRequestEnded((WeFiConnectEndReason) v[0], (WeFiExtendedState) v[1]);
				break;
			case SdkProtocol.ON_PASSWORD_SET:
				notifyOnPasswordSet((WeFiAPInfo) v[0], (WeFiPasswordSetResult) v[1]);
				break;
			case SdkProtocol.ON_AP_LIST_REFRESHED:
				notifyOnApListRefreshed((WeFiExtendedState) v[0]);
				break;
			case SdkProtocol.ON_AP_LIST_NO_CHANGE:
				notifyOnApListRefreshedNoChange();
				break;
			case SdkProtocol.ON_EXTENDED_STATE:
				notifyOnWeFiExtendedStateReceived((WeFiExtendedState) v[0]);
				break;
			case SdkProtocol.ON_SERVICE_VERSION:
				notifyOnWeFiSdkServiceVersionReceived((WeFiSdkServiceVersion) v[0]);
				break;
			case SdkProtocol.ON_MEASUREMENT_REQUEST:
				notifyOnMeasurementRequest((WeFiExtendedState) v[0]);
				break;
			case SdkProtocol.ON_SEARCH_RESPONSE:
				// The lists come from readValue as untyped ArrayLists, so these casts are
				// unchecked. A wrong element type fails only where an element is used.
				notifyOnWeANDSFSearchResponse((List<WeANDSFSearchResponse>) v[0], (Boolean) v[1]);
				break;
			case SdkProtocol.ON_PREF_LIST_UPDATE:
				notifyOnPrefListUpdate((List<WeFiSpotPreference>) v[0]);
				break;
			case SdkProtocol.ON_PROFILE_LIST:
				notifyOnGetProfileListResponse((WeFiWifiConfiguration) v[0]);
				break;
			case SdkProtocol.ON_REALM_LIST_UPDATE:
				notifyOnRealmListUpdate((List<WeFiOpnRealmInfo>) v[0]);
				break;
			case SdkProtocol.ON_INTERNET_SEARCH_ENDED:
				notifyOnInternetSearchEndedExtended((WeFiSearchEndReason) v[0], (WeFiExtendedState) v[1]);
				break;
			case SdkProtocol.ON_UGM_UPDATE:
				// Mapped onto the generic extended-state hook with UGM_UPDATE_FINISHED as its
				// event, not onto a hook of its own.
				notifyOnExtendedStateChanged((WeFiExtendedState) v[0], WeFiSdkStateChangedEvents.UGM_UPDATE_FINISHED);
				break;
			case SdkProtocol.ON_UNREGISTER:
				// Cleared before the hook, so requests made from inside the hook already throw
				// WeFiNotInitializedException.
				m_initialized = false;
				notifyOnUnregister();
				break;
			default:
				// A code with no case returns false, so Binder treats the transaction as not
				// handled.
				return false;
			}
			return true;
		}
	}

	private void onInitReply(WeANDSFResults res)
	{
		// Only OK counts as initialized. Any refusal leaves the client uninitialized but still
		// bound, so the next init reuses the binding.
		m_initialized = WeANDSFResults.OK.equals(res);
		m_initInProgress = false;
	}

	/**
	 * Each client sends SET_STAY_CONNECTED its own way. No checked exceptions are declared, so
	 * implementations handle failures themselves.
	 */
	public abstract void setStayConnectedStatus(boolean status);

	void updateRequestStatus(WeFiRequests request, WeANDSFResults result)
	{
	}

	// Hooks for the service's callbacks; a client overrides those it forwards.

	protected void notifyOnApListRefreshed(WeFiExtendedState wefiExtendedState)
	{
	}

	protected void notifyOnApListRefreshedNoChange()
	{
	}

	protected void notifyOnConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState extendedState)
	{
	}

	protected void notifyOnInitReplyBasic(WeANDSFResults wefiResults, WeFiBasicState basicState)
	{
	}

	/**
	 * The third argument is the reply's failure description (index 4), whatever the parameter name
	 * suggests.
	 */
	protected void notifyOnInitReplyExtended(WeANDSFResults wefiResults, WeFiExtendedState extendedState, String clientId)
	{
	}

	protected void notifyOnInternetSearchEndedBasic(WeFiSearchEndReason reason, WeFiBasicState basicState)
	{
	}

	protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState extendedState)
	{
	}

	protected void notifyOnPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult result)
	{
	}

	protected void notifyOnRequestStatusChanged(WeFiRequests request, WeANDSFResults result)
	{
	}

	protected void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState basicState)
	{
	}

	protected void notifyOnWeFiAutoModeChangedExtended(WeFiExtendedState extendedState)
	{
	}

	protected void notifyOnWeFiBasicStateReceived(WeFiBasicState basicState)
	{
	}

	protected void notifyOnWeFiExtendedStateReceived(WeFiExtendedState extendedState)
	{
	}

	protected void notifyOnWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion wefiSdkSrvcVer)
	{
	}

	/**
	 * Called from the connection callback after m_service and both flags have been cleared.
	 */
	protected void notifyOnServiceDisconnected()
	{
	}

	protected void notifyOnWiFiStateChanged(WeFiBasicState basicState)
	{
	}

	protected void notifyOnRequestError(WeFiRequests request, WeANDSFResults result)
	{
	}

	protected void notifyOnMeasurementRequest(WeFiExtendedState extendedState)
	{
	}

	protected void notifyOnUnregister()
	{
	}

	protected void notifyOnSettingsChanged(WeFiExtendedState wifiExtendedState, SettingsProperties settingsProperties, WeFiSettingsData settings)
	{
	}

	protected void notifyOnApAffinityChanged(String affinitySsid, String deviceMac, WeFiApAffinity affinity)
	{
	}

	/**
	 * Capital O: this is the hook the dispatch calls for ON_SPEED_TEST_DONE.
	 */
	protected void OnSpeedTestDone(SpeedTestData result)
	{
	}

	/**
	 * Receives ON_UGM_UPDATE, with UGM_UPDATE_FINISHED as the event.
	 */
	protected void notifyOnExtendedStateChanged(WeFiExtendedState extendedState, WeFiSdkStateChangedEvents event)
	{
	}

	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList)
	{
	}

	protected void notifyOnGetSessionsResponse(String sessions)
	{
	}

	protected void notifyOnServerStateChanged(WeFiExtendedState wefiExtendedState)
	{
	}

	protected void notifyOnCommCacheStateChanged(CommCacheState commCacheState)
	{
	}

	protected void notifyOnCommCacheFileDownloaded(String superSSid, String fileName, String version)
	{
	}

	protected void notifyOnGetWeFiTechStateResponse(String weFiTechState)
	{
	}

	protected void notifyOnPrefListUpdate(List<WeFiSpotPreference> spotPreferences)
	{
	}

	protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration wifiConfiguration)
	{
	}

	protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> weANDSFNetworkList)
	{
	}

	protected void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse operationModeResponse)
	{
	}

	protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult result)
	{
	}

	protected void notifyOnUpdateDataCountResponse(String ssid, long affectedRows)
	{
	}

	protected void notifyOnGetFileListResponse(List<String> fileList)
	{
	}

	protected void notifyOnWeANDSFCountResponse(int count, boolean hasIso)
	{
	}

	protected void notifyBehaviourRequestSent(String behaviourType)
	{
	}

	protected void notifyOnUxtFileUploaded(String fileName)
	{
	}

	protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> wifiList, boolean isFresh)
	{
	}

	protected void setIsCollectEncrypted(boolean isCollectEncrypted)
	{
	}

	protected void notifyOnOnSpeedTestDone(SpeedTestData result)
	{
	}

	protected void setDcLevel(int val)
	{
	}

	protected void setAdId(String val)
	{
	}
}
