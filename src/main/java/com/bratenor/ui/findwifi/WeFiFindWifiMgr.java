/*
 * Keeps the shared Wi-Fi network data that the registered find-Wi-Fi fragments display. Location
 * updates from the detector lead to a vicinity search through the client, and notifySearchResponse
 * pushes the results to every fragment slot. Separately, APs from scans are merged into m_networks
 * by location key, can be reduced to one entry per SSID, and can be laid out on a grid around a
 * map centre. APs with unseen keys are also queued for an HTTP position lookup that runs one at a
 * time. The HTTP callbacks collect the body, and on completion they parse lat/lon into m_networks
 * and drop the queue head. init must be called before getInstance.
 */
package com.bratenor.ui.findwifi;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.MapsInitializer;
import com.bratenor.cross.factories.urlc.WfHttpClient;
import com.bratenor.infra.location.LocationDetectedListener;
import com.bratenor.infra.location.WeFiLocationDetector;
import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.net.util.WfNetUtils;
import com.bratenor.sdk.client.WeFiFindWifiClient;
import com.bratenor.sdk.client.WeFiInvalidClientException;
import com.bratenor.sdk.client.WeFiNotInitializedException;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFVenue;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiLocationProvider;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.ui.common.WeFiFindWifiResFactory;
import com.bratenor.ui.common.WeFiFindWifiResItf;
import com.bratenor.ui.main.homescreen.HomeScreenTabsFragment;
import com.bratenor.util.base.BaseUtil;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONObject;

/**
 * This is a unique (singleton) object used to pass information between all
 * "Find Wi-Fi" tabs (Map tab, List tab, Speed Test tab). It is gathering or
 * calculating the information and the tabs query it when they are displayed.
 * The WeFiFindWifiMgr should be initialised by init() before using it.
 */
public class WeFiFindWifiMgr implements LocationDetectedListener, WfHttpDataReceiverItf {
	
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);
	/**
	 * Slot indexes into FIND_WIFI_FRAGMENTS that callers pass to addFragment; slot 2 has no named
	 * constant here.
	 */
	public static final int FIND_WIFI_MAP_FRAGMENT_INDEX = 0;
	public static final int FIND_WIFI_LIST_FRAGMENT_INDEX = 1;
	public static final int FIND_WIFI_SPEED_TEST_INDEX = 3;
	
	/**
	 * Null slots are skipped whenever fragments are notified; addFragment with an index outside
	 * 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	private final WeFiFindWiFiBaseFragment[] FIND_WIFI_FRAGMENTS = new WeFiFindWiFiBaseFragment[4];
	/**
	 * Holds the reference passed to notifySearchResponse, so each call replaces the whole list.
	 */
	private List<WeANDSFSearchResponse> m_wifiMapList = new ArrayList<WeANDSFSearchResponse>();
	
	private WeFiLocationDetector m_locationDetector;
	private WeFiLocation m_location;
	private WeFiFindWifiClient m_findWifiClient;
	private String m_freeTextQuery;
	private boolean m_searchTextEntered;
	private Context m_appContext;
	/**
	 * Set by init; a second init call replaces the instance.
	 */
	private static WeFiFindWifiMgr s_unique = null;


	/**
	 * Set when a lookup starts, so sendLocationRequest issues nothing while it is true; cleared by
	 * the return-code task or by a failed completion.
	 */
	private boolean mActive = false;
	private int mRequestIndex;
	private WfByteArray mRequestBody = null;
	private WfByteArray mResponseBody;
	private int mResponseTime;
	private int mResponseLength;
	private String mResponseBodyStr;
	private String mResponseJsonObj;
	/**
	 * Set when the HTTP status is neither OK nor a redirect; while set, body parts are neither
	 * stored nor continued.
	 */
	private boolean mErrorCode = false;
	private WeFiAPInfo mCurrentConnectedAp = null;
	
	/**
	 * One entry per AP location key, filled both by scans and by completed position lookups.
	 */
	private Map<Long, WeANDSFSearchResponse> m_networks = BaseUtil.createMap();
	/**
	 * APs awaiting a position lookup; the head is the one a lookup is about, and it is only
	 * removed on completion.
	 */
	private Queue<WeFiAPInfo> apsQueue = new LinkedList<WeFiAPInfo>();


    /**
     * Static list reused by getNetworks; each call clears and refills it, so a list returned
     * earlier changes on the next call.
     */
    private static final List<WeANDSFSearchResponse> sTmpArr = new ArrayList<WeANDSFSearchResponse>();

	/**
	 * Private constructor - the WeFiFindWifiMgr will be initialized and will be
	 * ready to work.
	 */
	private WeFiFindWifiMgr(Context appContext, WeFiFindWifiClient findWifiClient) {
		m_appContext = appContext;
		m_findWifiClient = findWifiClient;
		m_locationDetector = new WeFiLocationDetector(this, 0, (float) 100.0);
		// Any failure in map setup, location or the first search is reported instead of thrown, so
		// the instance is still built.
		try {
			MapsInitializer.initialize(m_appContext);
			updateLocation();
			refreshSearch();
		} catch (Throwable t) {
			ErrorReportsMngr.errorReport(t);
		}
	}

	/**
	 * This is a initialized of the WeFiFindWifiMgr unique object (singleton
	 * object). The context and findWifiClient are given to the constructor of
	 * the WeFiFindWifiMgr.
	 */
	public static void init(Context context, WeFiFindWifiClient findWifiClient, WeFiFindWifiResItf res) {
		WeFiFindWifiResFactory.setWeFiFindWifiRes(res);
		WeFiFindWifiUtils.init(context);
		// The constructor runs updateLocation and refreshSearch at once, so the resource factory
		// and utils are set up before it.
		s_unique = new WeFiFindWifiMgr(context, findWifiClient);
	}

	/**
	 * This is a getter method of the WeFiFindWifiMgr unique (singleton) object
	 * and the method returns the object after initialization it.
	 */
	public static WeFiFindWifiMgr getInstance() {
		if (s_unique == null) {
			throw new RuntimeException("Unique not initialized, call WeFiFindWifiMgr.init(...) before");
		}
		return s_unique;
	}

	public void updateLocation() {
		if (m_locationDetector != null) {
			// Requests a fix from GPS, network and Google API providers; m_location is then read
			// right away from the last known location rather than waiting, and a new fix arrives
			// later through onLocationDetected.
			m_locationDetector.acquireCurrentLocation(EnumSet.of(WeFiLocationProvider.GPS, WeFiLocationProvider.NETWORK, WeFiLocationProvider.GOOGLE_API));
		}
		m_location = WeFiLocationDetector.getLastLocation();
		LOG.ds("WeFiFindWifiMgr: in updateLocation: m_location=", m_location);
	}

	public boolean isNotValidLocation() {
		return m_location == null;
	}

	public void refreshSearch() {
		// Without a location no fragment is told and no search is sent.
		if (m_location == null) {
			return;
		}
		boolean isNoLocationValues = BaseUtil.isNoLocationValues(m_location.getLatitude(), m_location.getLongitude());
		// Fragments get the location before the search is issued, even when its coordinates are
		// unusable.
		for (WeFiFindWiFiBaseFragment fragment : FIND_WIFI_FRAGMENTS) {
			if (fragment != null) {
				fragment.onLocationDetected(m_location);
			}
		}
		// With usable coordinates a search is sent; otherwise a toast is shown only when every
		// location service is off.
		if (!isNoLocationValues) {
			searchNetworksInVicinity(WeFiWiFiMapGeneral.getSearchFilter(m_location.getLatitude(),m_location.getLongitude(), getSearchQuery()));
		} else if (WeFiLocationDetector.isAllLocationServicesDisabled()) {
			Toast.makeText(m_appContext, WeFiFindWifiResFactory.getWeFiFindWifiRes().findwifTurnOnLocationService(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLocationDetected(WeFiLocation location) {
		LOG.d("In onLocationDetected");
		// Stores the new fix, then refreshSearch notifies the fragments and searches around it.
		m_location = location;
		refreshSearch();
	}

	public void searchNetworksInVicinity(final WeANDSFSearchFilter filter) {
		try {
			LOG.ds("searchNetworksInVicinity - filter:", filter);
			// Client exceptions are logged and swallowed, so the caller gets no sign of failure.
			m_findWifiClient.searchNetworksInVicinity(filter);
		} catch (WeFiNotInitializedException wne) {
			LOG.e("failed searchNetworksInVicinity - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException wce) {
			LOG.e("failed searchNetworksInVicinity - WeFiInvalidClientException");
		}
	}

	protected String getSearchQuery() {
		// Wraps the text in percent signs, e.g. "cafe" becomes "%cafe%"; null or empty text gives
		// null, which leaves the filter without free text.
		if (!TextUtils.isEmpty(m_freeTextQuery)) {
			return BaseUtil.buildStr("%", m_freeTextQuery, "%");
		} else {
			return null;
		}
	}

	public List<WeANDSFSearchResponse> getWifiMapNetworksList() {
		return m_wifiMapList;
	}

	public WeFiLocation getLocation() {
		// Every call asks for a new fix before returning the stored one.
		updateLocation();
		return m_location;
	}

	/**
	 * Notify all WeFiFindWifiFragmets about the results of SearchNetwork
	 * invocation.
	 */
	public void notifySearchResponse(List<WeANDSFSearchResponse> wifiMapList) {
		m_wifiMapList = wifiMapList;
		for (WeFiFindWiFiBaseFragment fragment : FIND_WIFI_FRAGMENTS) {
			if (fragment != null) {
				fragment.updateWifiMap(m_wifiMapList);
			}
		}
	}

	/**
	 * Errors of the SearchNetwork request are ignored.
	 */
	public void notifyRequestError(final WeFiRequests wfRequest, final WeANDSFResults code) {

	}

	/**
	 * A later call with the same index replaces the earlier fragment.
	 */
	public void addFragment(WeFiFindWiFiBaseFragment fragment, int index) {
		FIND_WIFI_FRAGMENTS[index] = fragment;
	}


	/**
	 * return the current results of networks.
	 *
	 * @return list of WeANDSFSearchResponse
	 */
	public List<WeANDSFSearchResponse> getNetworks() {
        // Hands out the shared sTmpArr rather than a new list.
        List<WeANDSFSearchResponse> arr = sTmpArr;
        arr.clear();

        arr.addAll(m_networks.values());
		return arr;
	}

	/**
	 * Returns the known networks with a single entry per SSID.
	 */
	public List<WeANDSFSearchResponse> getUniqueNetworksList() {
		// Keeps the first entry seen for each SSID; a later entry with the same SSID replaces it
		// only if its BSSID equals the current BSSID. E.g. X/bssid1 then X/bssid2 with current
		// bssid2 gives just the bssid2 entry, moved to the end.
		Set<String> uniqueSet = new HashSet<String>();
		List<WeANDSFSearchResponse> response = new ArrayList<WeANDSFSearchResponse>();
		for (WeANDSFSearchResponse item : m_networks.values()) {
			String ssid = item.getSSID();
			if (uniqueSet.add(ssid)) {
				response.add(item);
			} else {
				// If the SSID exists, prefer the entry of the current BSSID
				String bssid = item.getBSSIDs();
				if ((bssid != null) && (bssid.equals(HomeScreenTabsFragment.getCurrentBssid()))) {
					int indexToDelete = -1;
					// Since response holds one entry per SSID, this finds the single earlier entry
					// to replace.
					for (int i = 0; i <  response.size(); i++) {
						if (response.get(i).getSSID().equals(ssid)) {
							indexToDelete = i;
						}

					}
					if (indexToDelete != -1) {
						response.remove(indexToDelete);
					}
					response.add(item);
				}
			}
		}
		return response;
	}

	/**
	 * Places the given networks on a square grid around the given location,
	 * leaving the center cell empty.
	 */
	public void generateLocationsForNetworksByLocation(List<WeANDSFSearchResponse> results, Location mapCenterLocation) {
		// With no map centre the grid is built around latitude 0, longitude 0.
		double latitude = 0;
		double longitude = 0;

		if (mapCenterLocation != null) {
			latitude = mapCenterLocation.getLatitude();
			longitude = mapCenterLocation.getLongitude();
		}
		// i ends as the smallest odd number of at least 3 whose square exceeds the count, so i*i-1
		// cells always fit all items: 8 items give 3 (9 cells), 9 items give 5.
		int i = 1;
		do {
			i += 2;
		} while (i * i <= results.size());
		double latStep = 0.0000125;
		double longStep = 0.000025;
		// center cell of the grid
		int spiralCenter = i / 2;
		// Longitude of the leftmost column: centre minus spiralCenter column steps.
		double spiralHorizontalOffset = longitude - (spiralCenter * longStep);
		// Starts one step above the top row because each row subtracts latStep before use.
		double resultLatitude = latitude + (spiralCenter * latStep) + latStep;
		double resultLongitude = spiralHorizontalOffset;
		int j = -1;
		int k = 0;

		// Rows run top to bottom and columns left to right, filling results in list order.
		while (k < i) {
			resultLatitude -= latStep;
			int l = 0;
			while (l < i) {
				if (l == 0) {
					resultLongitude = spiralHorizontalOffset;
				} else
					resultLongitude += longStep;
				// The centre cell is skipped without using an item, so no network sits on the
				// centre point.
				if (k == spiralCenter && l == spiralCenter) {
					l++;
				} else {
					// Once every item is placed the inner loop breaks; later rows break at once,
					// so nothing else changes.
					if (j + 1 < results.size()) {
						// Overwrites the venue coordinates, so every item must already have a
						// venue; getNetworksByScan always gives one.
						results.get(++j).getVenue().setLatitude(resultLatitude);
						results.get(j).getVenue().setLongitude(resultLongitude);
					} else {
						break;
					}
					l++;
				}
			}
			k++;
		}

	}

	/**
	 * Adds the visible APs of the given state to the known networks.
	 *
	 * @return the known networks with a single entry per SSID
	 */
	public List<WeANDSFSearchResponse> getNetworksByScan(WeFiExtendedState wifiQuality) {

		// A null state adds nothing and leaves the connected AP as it was.
		if (wifiQuality != null) {
			// Reset on each scan so that it stays null when no visible AP is connected.
			mCurrentConnectedAp = null;
			WeFiAPInfo[] scan_result = wifiQuality.getVisibleAPList();
			if (scan_result.length > 0) {
				for (int i = 0; i < scan_result.length; i++) {
					// Only unseen location keys are added and queued; entries already known are
					// not updated from the scan.
					if (!m_networks.containsKey(scan_result[i].getLocationKey())) {
						apsQueue.add(scan_result[i]);
						WeANDSFSearchResponse item = new WeANDSFSearchResponse();
						item.setCategory(scan_result[i].getCategory());
						item.setEncType(scan_result[i].getEncType());
						item.setSSID(scan_result[i].getSSID());
						item.setBSSIDs(scan_result[i].getBSSIDAsString());
						item.setApIpAddress(scan_result[i].getApIpAddress());
						item.setNetworkScore(scan_result[i].getWiFiQuality());
						// The empty venue gets its coordinates later from
						// generateLocationsForNetworksByLocation or a lookup.
						WeANDSFVenue venue = new WeANDSFVenue();
						item.setVenue(venue);
						item.setIsCaptivePortal(scan_result[i].getIsCaptivePortal());
						m_networks.put(scan_result[i].getLocationKey(), item);
					}
					// Checked for every visible AP, known ones too.
					if (scan_result[i].getIsConnected()) {
						mCurrentConnectedAp = scan_result[i];
					}
				}
			}

		}
		return getUniqueNetworksList();
	}

	/**
	 * apsQueue and mCurrentConnectedAp are left as they are.
	 */
	public void clearNetworks() {
		m_networks.clear();
	}

	public WeFiAPInfo getCurrentConnectedApKey() {
		return mCurrentConnectedAp;
	}

	private void sendLocationRequest() {
		// element() reads the head without removing it; HttpDataReceiver_OnComplete removes it
		// later.
		if (!mActive && apsQueue.size() > 0) {
			WeFiAPInfo item = apsQueue.element();

			// A head whose key is already in m_networks is dropped without a request, and the next
			// call handles the next AP.
			if (!m_networks.containsKey(item.getLocationKey())) {
				// Prepare request data
				mActive = true;
				mErrorCode = false;

				// Resets the per-request state so bytes from the last response are not appended
				// to.
				mRequestBody = null;
				mRequestIndex = 0;
				mResponseLength = 0;
				// The lookup is keyed only by the AP's BSSID.
				String url = "http://api.mylnikov.org/geolocation/wifi?v=1.1" +
						"&bssid=" + item.getBSSIDAsString();

				LOG.d("sendLocationRequest() SSID: ", item.getSSID(), " Request: ", url);

				WfHttpClientItf client = new WfHttpClient(true);

				try {
					// Passes this as the receiver, so the HttpDataReceiver_ methods below get the
					// response.
					client.IssueHttpGet(url, this, mResponseTime, null, null);
				} catch (WfFloodgateException e) {
					LOG.e("sendLocationRequest Exception: ", e);
				} catch (WfException e) {
					LOG.e("sendLocationRequest Exception: ", e);
				}
			} else {
				apsQueue.remove();
			}
		}
	}

	@Override
	public void HttpDataReceiver_OnFollowingRedirection(String newConnectUrl, WfUnknownItf aToken) {
		LOG.d("HttpDataReceiver_OnFollowingRedirection: ", newConnectUrl, " ", aToken);
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnReturnCode(final int aCode, final String aRsnPhrase, final WfUnknownItf aToken) {
		// Worked out on the calling thread so the decision can be returned at once; logging and
		// clearing mActive run later on the pool.
		final boolean isHttpOk = WfNetUtils.isHttpOk(aCode);
		final boolean isHttpAutoRedirection = WfNetUtils.IsHttpAutoRedirection(aCode);
		new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "FindWifi.LocationRequest") {
			@Override
			public void onRun() throws Exception {
				final LoggerWrapper logger = LoggerWrapper.getLogger(LogSection.INFRA);
				logger.d("HttpDataReceiver_OnReturnCode: ", aCode, " ", aRsnPhrase, " ", aToken);
				mActive = false;
				logger.d("Return code received: " + aCode);
			}
		}.submitOnThreadPool();

		// OK and redirect codes continue; any other code sets mErrorCode and cancels.
		if (isHttpOk || isHttpAutoRedirection) {
			return THttpProgressDecision.HPD_CONTINUE;
		}
		mErrorCode = true;
		return THttpProgressDecision.HPD_CANCEL;
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnHeader(final String aKey, final String aValue, final WfUnknownItf aToken) {
		// Headers are only logged; Content-Length plays no part in sizing the buffer.
		new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "FindWifi.LocationRequest") {
			@Override
			public void onRun() throws Exception {
				final LoggerWrapper logger = LoggerWrapper.getLogger(LogSection.INFRA);
				logger.d("HttpDataReceiver_OnHeader: ", aKey, " ", aValue, " ", aToken);
				if (aKey.equals("Content-Length")) {
					logger.d("Received Content-Length: " + aValue);
				}
			}
		}.submitOnThreadPool();

		return THttpProgressDecision.HPD_CONTINUE;
	}

	@Override
	public THttpProgressDecision HttpDataReceiver_OnBodyPart(final byte[] aFragment, final int aLength, final boolean aIsLast, final WfUnknownItf aToken) {
		new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "FindWifi.LocationRequest") {
			@Override
			public void onRun() throws Exception {
				LoggerWrapper.getLogger(LogSection.INFRA).d("HttpDataReceiver_OnBodyPart: ", aLength, " ", aIsLast, " ", aToken);
				// On the pool thread the buffer grows to hold old plus new bytes, then the
				// fragment is appended: with 100 bytes stored and 50 arriving it grows to 150 and
				// fills 100..149.
				if (ReturnedCodeOk()) {
					int totalLen = mResponseLength + aLength;
					ReallocBody(totalLen);
					byte[] body = mResponseBody.GetArray();
					for (int i = 0; i < aLength; i++) {
						body[mResponseLength++] = aFragment[i];
					}
				}
			}
		}.submitOnThreadPool();

		// Reads mErrorCode as it stands when this callback runs.
		return (ReturnedCodeOk() ? THttpProgressDecision.HPD_CONTINUE : THttpProgressDecision.HPD_CANCEL);
	}

	@Override
	public void HttpDataReceiver_OnComplete(final TWfHttpResult aCode, final WfUnknownItf aToken) {
		new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "FindWifi.LocationRequest") {
			@Override
			public void onRun() throws Exception {
				final LoggerWrapper logger = LoggerWrapper.getLogger(LogSection.INFRA);
				logger.d("HttpDataReceiver_OnComplete: ", aCode, " ", aToken);
				logger.d("HTTP request done: result = " + aCode);
				// Parsing needs both a transport result of WF_HTTP_OK and no error status.
				if (aCode == TWfHttpResult.WF_HTTP_OK && ReturnedCodeOk()) {
					if (ResponseNotEmpty()) {
						ResponseBodyToString();
						try {
							// Expects an object whose "result" is 200 and whose "data" has "lat"
							// and "lon"; any other shape leaves m_networks unchanged.
							JSONObject responseObj = new JSONObject(mResponseBodyStr);
							mResponseJsonObj = responseObj.toString();
							int code;

							if (responseObj.has("result")) {
                                code = responseObj.getInt("result");

                                if (code == 200 && responseObj.has("data")) {
                                    JSONObject dataObj = responseObj.getJSONObject("data");
                                    double lat = dataObj.getDouble("lat");
                                    double lon = dataObj.getDouble("lon");
                                    // Treats the queue head as the AP this response belongs to.
                                    WeFiAPInfo item = apsQueue.element();
                                    WeANDSFSearchResponse resItem = new WeANDSFSearchResponse();
                                    resItem.setCategory(item.getCategory());
                                    resItem.setEncType(item.getEncType());
                                    resItem.setSSID(item.getSSID());
                                    resItem.setBSSIDs(item.getBSSIDAsString());
                                    resItem.setApIpAddress(item.getApIpAddress());
                                    resItem.setNetworkScore(item.getWiFiQuality());
                                    WeANDSFVenue venue = new WeANDSFVenue();
                                    venue.setLatitude(lat);
                                    venue.setLongitude(lon);
									resItem.setVenue(venue);
									resItem.setIsCaptivePortal(item.getIsCaptivePortal());
                                    // Replaces any existing entry for the key with the positioned
                                    // one.
                                    m_networks.put(item.getLocationKey(), resItem);

                                }
							}
						} catch (Exception e) {
							// A parse failure is only logged; the head is still removed below.
							logger.ex(e);
						}

					} else {
						logger.e("Response is empty");
					}

					// After a successful transfer the head goes whether or not a position was
					// parsed.
					apsQueue.remove();
				} else {
					logger.e("HTTP error - " + aCode);
					logger.e("Network error: " + aCode);
					// On failure the head stays queued, so the next sendLocationRequest asks about
					// the same AP again.
					mResponseBody = null;
					mActive = false;
				}
			}
		}.submitOnThreadPool();
	}



	/**
	 * Checks the allocated buffer size, not mResponseLength.
	 */
	private boolean ResponseNotEmpty() {
		boolean result = false;

		if (mResponseBody == null)
			return result;

		if (mResponseBody.GetLength() > 0)
			result = true;

		return result;
	}

	private boolean ReturnedCodeOk() {
		return !mErrorCode;
	}

	/**
	 * Grows to exactly newLen and copies the first mResponseLength bytes; it never shrinks.
	 */
	private void ReallocBody(int newLen) {
		if ((mResponseBody == null) || (mResponseBody.GetLength() < newLen)) {
			LOG.d("Realloc response body: " + newLen);
			WfByteArray newBody = WfByteArray.Create(newLen);

			if (mResponseBody != null) {
				byte[] oldArray = mResponseBody.GetArray();
				byte[] newArray = newBody.GetArray();
				for (int i = 0; i < mResponseLength; i++) {
					newArray[i] = oldArray[i];
				}
			}

			mResponseBody = newBody;
		}
	}

	/**
	 * Converts UTF-8 encoded response body into string
	 */
	private void ResponseBodyToString() {
		// Set first so a failed conversion leaves this value instead of an older body.
		mResponseBodyStr = WfStringUtils.NullString();
		try {
			mResponseBodyStr = WfStringUtils.BytesToString(mResponseBody.GetArray(), 0, mResponseLength, "UTF-8");
			trimResponseString();
			LOG.d("response: " + mResponseBodyStr);
		} catch (UnsupportedEncodingException e) {
			LOG.e("Failed to encode HTTP response bytes into String", e, "UTF-8");
		}
	}

	private void trimResponseString() {
		// Removes leading and trailing whitespace before the body is parsed as JSON.
		mResponseBodyStr = mResponseBodyStr.trim();
	}
}
