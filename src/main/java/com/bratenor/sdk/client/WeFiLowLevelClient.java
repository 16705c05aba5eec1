/*
 * Connects an app to a remote WeFi service: request methods send commands to it, and the service's
 * callbacks are passed on to one low-level observer. Each request method keeps one callable per
 * request kind, made on first use and reset with fresh arguments on later calls, then passes it to
 * the inherited executeRemoteRequest. init stores the observer and sends the service a bit mask
 * that says which callbacks to deliver. That mask asks only for the Extended variants, so the
 * Basic handlers here only log. Many other events are dropped in empty handlers. Forwarding
 * handlers use the observer without a null check, so init must run before any callback arrives.
 */
package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.base.BaseLogger;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFSetting;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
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
import java.util.Objects;

// Android Client implementation.
public class WeFiLowLevelClient extends WeFiBaseClient
{
	/**
	 * Shared logger for every instance; used for diagnostics and for the Err! lines printed by
	 * handlers this client does not expect.
	 */
	private static final LogChannel LOG = BaseLogger.getLogger();
	/**
	 * Computed once when the class loads and shared by all instances; each init passes this same
	 * mask to the service.
	 */
	static Long LowLevelCallbackFlags = initFlags();

	/**
	 * Set only by init. Every forwarding notify method below calls it directly, so it must be
	 * non-null by then.
	 */
	IWeFiLowLevelObserver m_lowObsrvr;

	/**
	 * One cached callable per request kind follows. Each stays null until its method first runs,
	 * and later calls reset it in place instead of building a new one.
	 */
	private InitCallable m_initClbl = null;
	private TurnWiFiOnCallable m_wifiOnClbl = null;
	private TurnWiFiOffCallable m_wifiOffClbl = null;
	private UnregisterCallable m_unregClbl = null;
	private TurnAutoModeOnCallable m_autoOnClbl = null;
	private TurnAutoModeOffCallable m_autoOffClbl = null;
	private ConnectWithPasswordCallable m_cnctPswdClbl = null;
	private ConnectCallable m_cnctClbl = null;
	private ScanRefreshCallable m_scnRfrshClbl = null;
	private WeFiSdkServiceVersionCallable m_sdkSrvVerClbl = null;
	private ExtendedStateCallable m_extStateClbl = null;
	private MeasurementRequestCallable m_msmntReqClbl = null;
	private ForceServerTalkRequestCallable m_forceServerTalkReqClbl = null;
	private QuitWeFiRequestCallable m_quitWeFiReqClbl = null;
	private SetStayConnectedStatusCallable m_setStayConnectedCallable = null;

	/**
	 * Package-private, so instances are made from inside this package. The setting changer gets
	 * this client, and settingChanger hands out that same object.
	 */
	WeFiLowLevelClient()
	{
		super();
		m_clientSettingChanger = new ClientSettingChanger(this);
	}

	public IWefiSettingChanger settingChanger()
	{
		return m_clientSettingChanger;
	}

	// return indication which notification should be enabled on WeFi service side
	static Long initFlags()
	{
		// ORs fourteen flag values into one mask. Every callback kind is the Extended variant
		// where a Basic one also exists, which matches the Basic notify handlers below only
		// logging.
		return WeFiCallbackBitFlags.onApListRefreshed.getValue()
				| WeFiCallbackBitFlags.onApListRefreshedNoChange.getValue()
				| WeFiCallbackBitFlags.onConnectRequestEnded.getValue()
				| WeFiCallbackBitFlags.onInitReplyExtended.getValue()
				| WeFiCallbackBitFlags.onWiFiStateChanged.getValue()
				| WeFiCallbackBitFlags.onInternetSearchEndedExtended.getValue()
				| WeFiCallbackBitFlags.onPasswordSet.getValue()
				| WeFiCallbackBitFlags.onWeFiAutoModeChangedExtended.getValue()
				| WeFiCallbackBitFlags.onWeFiExtendedStateReceived.getValue()
				| WeFiCallbackBitFlags.onServiceDisconnected.getValue()
				| WeFiCallbackBitFlags.onWeFiSdkServiceVersionReceived.getValue()
				| WeFiCallbackBitFlags.onGetWeANDSFSetting.getValue()
				| WeFiCallbackBitFlags.onApAffinityChanged.getValue()
				| WeFiCallbackBitFlags.onSpeedtestDone.getValue();
	}

	// simplified init
	public void init(Context context, String developerKey, IWeFiLowLevelObserver observer) throws
			NullPointerException,
			WeFiInitInProgressException,
			WeFiAlreadyInitializedException,
			WeFiServiceNotInstalledException
	{
		// The public form always passes false for forceToDownloadCacheFiles. The flag can only be
		// true through the private overload.
		init(context, developerKey, observer, false);
	}

	// advanced init
	private void init(Context context, String developerKey, IWeFiLowLevelObserver observer,
					  boolean forceToDownloadCacheFiles) throws
			NullPointerException,
			WeFiInitInProgressException,
			WeFiAlreadyInitializedException,
			WeFiServiceNotInstalledException
	{
		// Key and observer are checked here, but context is not; it goes to the base init
		// unchecked.
		Objects.requireNonNull(developerKey, "given null key");
		Objects.requireNonNull(observer, "given null observer");

		LOG.i("Doing init with flags=" + LowLevelCallbackFlags);
		// Stored before the base init runs, so the forwarding handlers already have a target when
		// replies come back.
		m_lowObsrvr = observer;

		// The init callable is reused across repeated init calls. reset rebinds it to this client
		// and the current mask.
		if (m_initClbl == null) {
			m_initClbl = new InitCallable(this, LowLevelCallbackFlags);
		} else {
			m_initClbl.reset(this, LowLevelCallbackFlags);
		}

		// Hands off the callable, observer and cache flag. The base class declares the
		// in-progress, already-initialized and not-installed exceptions that can come back from
		// here.
		super.init(context, developerKey, m_initClbl, m_lowObsrvr, forceToDownloadCacheFiles);
	}

	// client turns WiFi on
	public void turnWiFiOn() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_wifiOnClbl ==  null) {
			m_wifiOnClbl = new TurnWiFiOnCallable(this);
		}else{
			m_wifiOnClbl.reset(this);
		}
		// The base method raises the declared not-initialized or invalid-client exceptions. The
		// result comes back later through the observer, not as a return value.
		executeRemoteRequest(m_wifiOnClbl);
	}

	// client turns WiFi off
	public void turnWiFiOff() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_wifiOffClbl ==  null) {
			m_wifiOffClbl = new TurnWiFiOffCallable(this);
		}else {
			m_wifiOffClbl.reset(this);
		}
		executeRemoteRequest(m_wifiOffClbl);
	}

	// client requests unregister
	public void Unregister() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_unregClbl ==  null) {
			m_unregClbl = new UnregisterCallable(this);
		}else{
			m_unregClbl.reset(this);
		}
		// Unregister only sends the request; the observer hears about it later through
		// onUnregister.
		executeRemoteRequest(m_unregClbl);
	}

	// client requests: call server to talk
	public void ForceServerTalk() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_forceServerTalkReqClbl ==  null) {
			m_forceServerTalkReqClbl = new ForceServerTalkRequestCallable(this);
		}else{
			m_forceServerTalkReqClbl.reset(this);
		}
		executeRemoteRequest(m_forceServerTalkReqClbl);
	}

	// tell the service WeFi has been quit by this client
	public void QuitWeFi() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_quitWeFiReqClbl ==  null) {
			m_quitWeFiReqClbl = new QuitWeFiRequestCallable(this);
		}else{
			m_quitWeFiReqClbl.reset(this);
		}
		executeRemoteRequest(m_quitWeFiReqClbl);
	}

	// get WeANDSFSetting object
	public WeANDSFSetting getWeANDSFSetting() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		// Throws WeFiNotInitializedException before init completes. After that it returns the
		// base-class settings object itself, not a fresh copy made here.
		validateInit();
		return m_settings;
	}

	// client turns AutoMode on
	public void turnAutoModeOn() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_autoOnClbl ==  null) {
			m_autoOnClbl = new TurnAutoModeOnCallable(this);
		}else{
			m_autoOnClbl.reset(this);
		}
		executeRemoteRequest(m_autoOnClbl);
	}

    // client turns AutoMode off
	public void turnAutoModeOff() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_autoOffClbl ==  null) {
			m_autoOffClbl = new TurnAutoModeOffCallable(this);
		}else{
			m_autoOffClbl.reset(this);
		}
		executeRemoteRequest(m_autoOffClbl);
	}

    // Client's call to connect to specified AP with specified credentials
	public void connectWithPassword(WeFiAPInfo apInfo, String pswd) throws WeFiNotInitializedException, WeFiInvalidClientException, NullPointerException
	{
		Objects.requireNonNull(apInfo, "given null apInfo");
		// An empty password is rejected the same way as null, with a NullPointerException, so
		// callers catching NPE cover both cases.
		if(null == pswd || pswd.equals("")){
			throw new NullPointerException("given null pswd");
		}
		if(m_cnctPswdClbl ==  null) {
			m_cnctPswdClbl = new ConnectWithPasswordCallable(this, apInfo, pswd);
		}else{
			// Rebinds the one shared callable to the new AP and password, replacing the previous
			// call's values.
			m_cnctPswdClbl.reset(this, apInfo, pswd);
		}
		executeRemoteRequest(m_cnctPswdClbl);
	}


    // client's request to connect to specified AP.
	public void connect(WeFiAPInfo apInfo) throws WeFiNotInitializedException, WeFiInvalidClientException, NullPointerException
	{
		Objects.requireNonNull(apInfo, "given null apInfo");
		if(m_cnctClbl ==  null) {
			m_cnctClbl = new ConnectCallable(this, apInfo);
		}else {
			m_cnctClbl.reset(this, apInfo);
		}
		executeRemoteRequest(m_cnctClbl);
	}

	//  client asks for spot list refresh
	public void scanRefresh() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_scnRfrshClbl ==  null) {
			m_scnRfrshClbl = new ScanRefreshCallable(this);
		}else{
			m_scnRfrshClbl.reset(this);
		}
		executeRemoteRequest(m_scnRfrshClbl);
	}

	// client's call requesting WeFi Service version attributes
	public void getWeFiSdkServiceVersion() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_sdkSrvVerClbl ==  null) {
			m_sdkSrvVerClbl = new WeFiSdkServiceVersionCallable(this);
		}else{
			m_sdkSrvVerClbl.reset(this);
		}
		executeRemoteRequest(m_sdkSrvVerClbl);
	}

	// Client's call retrieving internal client version information
	public WeFiSdkClientVersion getInternalJarSdkVersion()
	{
		// Returns the base constant directly, with no init check and no remote call, so it works
		// even before init.
		return CLIENT_VER;
	}

	// client's call requesting WeFi Service current extended state
	public void getWeFiExtendedState() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_extStateClbl ==  null) {
			m_extStateClbl = new ExtendedStateCallable(this);
		}else{
			m_extStateClbl.reset(this);
		}
		executeRemoteRequest(m_extStateClbl);
	}

	// client asks server to start an measurement
	public void getMeasurementRequest() throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		if(m_msmntReqClbl ==  null) {
			m_msmntReqClbl = new MeasurementRequestCallable(this);
		}else{
			m_msmntReqClbl.reset(this);
		}
		executeRemoteRequest(m_msmntReqClbl);
	}

	@Override
	protected void notifyOnApListRefreshed(WeFiExtendedState wefiExtendedState) {
		m_lowObsrvr.onApListRefreshed(wefiExtendedState);
	}

	@Override
	protected void notifyOnApListRefreshedNoChange() {
		m_lowObsrvr.onApListRefreshedNoChange();
	}

	@Override
	protected void notifyOnConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState extendedState) {
		m_lowObsrvr.onConnectRequestEnded(reason, extendedState);
	}

	@Override
	protected void notifyOnInitReplyBasic(WeANDSFResults wefiResults, WeFiBasicState basicState) {
		// Not expected for this client, because initFlags registers onInitReplyExtended instead.
		// It is only logged and the observer is not told.
		LOG.i("Err! notifyOnInitReplyBasic was called in WeFiLowLevelClient!");
	}

	@Override
	protected void notifyOnInitReplyExtended(WeANDSFResults wefiResults, WeFiExtendedState extendedState, String clientId) {
		// The clientId from the service reaches the observer only through this reply.
		m_lowObsrvr.onInitReply(wefiResults, extendedState, clientId);
	}

	@Override
	protected void notifyOnInternetSearchEndedBasic(WeFiSearchEndReason reason, WeFiBasicState basicState) {
		LOG.i("Err! " + "notifyOnInternetSearchEndedBasic was called in WeFiLowLevelClient!");
	}

	@Override
	protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState extendedState) {
		m_lowObsrvr.onInternetSearchEnded(reason, extendedState);
	}

	@Override
	protected void notifyOnPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult result) {
		m_lowObsrvr.onPasswordSet(apInfo, result);
	}

	@Override
	protected void notifyOnRequestStatusChanged(WeFiRequests request, WeANDSFResults result) {
		// Status changes are only logged, never forwarded. Errors go to the observer separately
		// through notifyOnRequestError.
		LOG.i("RequestStatusChanged: " + request.name() + " " + result.name());
	}

	@Override
	protected void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState basicState) {
		LOG.i("Err! " + "notifyOnWeFiAutoModeChangedBasic was called in WeFiLowLevelClient!");
	}

	@Override
	protected void notifyOnWeFiAutoModeChangedExtended(WeFiExtendedState extendedState) {
		m_lowObsrvr.onWeFiAutoModeChanged(extendedState);
	}

	@Override
	protected void notifyOnWeFiBasicStateReceived(WeFiBasicState basicState) {
		LOG.i("Err! " + "notifyOnWeFiBasicStateReceived was called in WeFiLowLevelClient!");
	}

	@Override
	protected void notifyOnWeFiExtendedStateReceived(WeFiExtendedState extendedState) {
		m_lowObsrvr.onWeFiExtendedStateReceived(extendedState);
	}

	@Override
	protected void notifyOnWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion wefiSdkSrvcVer) {
		m_lowObsrvr.onWeFiSdkServiceVersionReceived(wefiSdkSrvcVer);
	}

	@Override
	protected void notifyOnServiceDisconnected() {
		LOG.d("WeFiLowLevelClient:notifyOnServiceDisconnected");
		// Forwarded after logging. Like the other forwarding handlers, it assumes init has already
		// set the observer.
		m_lowObsrvr.onServiceDisconnected();
	}

	@Override
	protected void notifyOnWiFiStateChanged(WeFiBasicState basicState) {
		m_lowObsrvr.onWiFiStateChanged(basicState);
	}

	@Override
	protected void notifyOnRequestError(WeFiRequests request, WeANDSFResults result) {
		m_lowObsrvr.onRequestError(request, result);
	}

	@Override
	protected void notifyOnMeasurementRequest(WeFiExtendedState extendedState) {
		m_lowObsrvr.onMeasurementRequest(extendedState);
	}

	@Override
	protected void notifyOnUnregister() {
		m_lowObsrvr.onUnregister();
	}

	@Override
	protected void notifyOnSettingsChanged(WeFiExtendedState wifiExtendedState, SettingsProperties settingsProperties, WeFiSettingsData settings) {
		m_lowObsrvr.OnSettingsChanged(wifiExtendedState, settingsProperties, settings);
	}

	@Override
	protected void notifyOnApAffinityChanged(String affinitySsid, String deviceMac, WeFiApAffinity affinity) {
		m_lowObsrvr.OnApAffinityChanged(affinitySsid, deviceMac, affinity);
	}

	/**
	 * Empty on purpose in effect: this client keeps no per-request status.
	 */
	@Override
	void updateRequestStatus(WeFiRequests request, WeANDSFResults result) {
	}

	@Override
	public void setStayConnectedStatus(boolean status) {
		// Unlike the other request methods, this one throws nothing. Any exception, including
		// not-initialized, is caught and logged, so a caller gets no sign that the request failed.
		try {
			if(m_setStayConnectedCallable ==  null) {
				m_setStayConnectedCallable = new SetStayConnectedStatusCallable(this, status);
			}else {
				// The stay-connected flag is stored in the reused callable, replacing the previous
				// value.
				m_setStayConnectedCallable.reset(this, status);
			}
			executeRemoteRequest(m_setStayConnectedCallable);
		} catch (Exception e) {
			LOG.e("setStayConnectedStatus(), Exception: ", e);
		}
	}

	/** Progress and result of a speed test the app asked for. */
	@Override
	protected void OnSpeedTestDone(SpeedTestData result) {
		// Speed-test results reach the observer only through this handler. The similarly named
		// notifyOnOnSpeedTestDone further down is empty.
		m_lowObsrvr.onSpeedTestDone(result);
	}

	/**
	 * From here on, every event has an empty handler, so the low-level observer is never told of
	 * realm, cache, session, preference or search results.
	 */
	@Override
	protected void notifyOnExtendedStateChanged(WeFiExtendedState extendedState, WeFiSdkStateChangedEvents event) {
	}

	@Override
	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
	}

	@Override
	protected void notifyOnGetSessionsResponse(String sessions) {
	}

	@Override
	protected void notifyOnServerStateChanged(WeFiExtendedState wefiExtendedState) {
	}

	@Override
	protected void notifyOnCommCacheStateChanged(CommCacheState commCacheState) {
	}

	@Override
	protected void notifyOnCommCacheFileDownloaded(String superSSid, String fileName, String version) {
	}

	@Override
	protected void notifyOnGetWeFiTechStateResponse(String weFiTechState) {
	}

	@Override
	protected void notifyOnPrefListUpdate(List<WeFiSpotPreference> spotPreferences) {
	}

	@Override
	protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration wifiConfiguration) {
	}

	@Override
	protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> weANDSFNetworkList) {
	}

	@Override
	protected void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse operationModeResponse) {
	}

	@Override
	protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult result) {
	}

	@Override
	protected void notifyOnUpdateDataCountResponse(String ssid, long affectedRows) {
	}

	@Override
	protected void notifyOnGetFileListResponse(List<String> fileList) {
	}

	@Override
	protected void notifyOnWeANDSFCountResponse(int count, boolean hasIso) {
	}

	@Override
	protected void notifyBehaviourRequestSent(String behaviourType) {
	}

	@Override
	protected void notifyOnUxtFileUploaded(String fileName) {
	}

	@Override
	protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> wifiList, boolean isFresh) {
	}

	/**
	 * Setters below accept their values and do nothing with them, so none of these settings has
	 * any effect on this client.
	 */
	@Override
	protected void setIsCollectEncrypted(boolean isCollectEncrypted) {
	}

	/**
	 * Empty, so speed-test results delivered through this path are dropped; only OnSpeedTestDone
	 * forwards them.
	 */
	@Override
	protected void notifyOnOnSpeedTestDone(SpeedTestData result) {
	}

	/**
	 * Ignores the value; nothing in this client reads a level.
	 */
	@Override
	protected void setDcLevel(int val) {
	}

	/**
	 * Ignores the value; nothing in this client stores an ad id.
	 */
	@Override
	protected void setAdId(String val) {
	}

}
