/*
 * Turns raw readings from a WiFiCoreMethods instance into the engine's Wi-Fi view: a throttled
 * scan, the supplicant state, a derived WiFiState and a filtered, cached list of configured
 * networks. getWiFiState first calls getSupplicantState, which may update m_lastKnownWiFiState,
 * then derives a new state from the radio state, the IP and that remembered state, and stores the
 * result back for the next call. getConfiguredNets reads from the platform only when
 * profilesChanged() allows it, keeps the filtered list in m_lastApProfiles, and hands it to a pool
 * task that reports changed profiles to m_osReqLstnr.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.bratenor.engine.ProfilesTracker;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridgeImpl;
import com.bratenor.engine.wifi.WiFiEapConfigHandler;
import com.bratenor.engine.wifi.WiFiEapConfigHandlerOldApi;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseCmdsImpl  implements WiFiCommands {
    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);
    /**
     * Grace window used by checkDisconnectedWithIPState: once more than 20000 ms have passed since
     * DISCONNECTED was first seen while an IP was still assigned, the stored timestamp is reset to
     * 0.
     */
    protected static final int DISCONNECTED_WITH_IP_GRACE_MILLISECONDS = 20000;
    /**
     * Minimum gap between scan starts: a scan() within 5000 ms of the last successful startScan is
     * refused and returns false.
     */
    protected static final int SCAN_CALLS_GUARD_MILLISECONDS = 5000;
    protected static final int DISABLE_PROFILES_CALLS_GUARD_MILLISECONDS = 2000;
    /**
     * Configured networks whose SSID string is longer than 42 characters are dropped by
     * getConfiguredNets.
     */
    protected static final int MAX_SSID_LENGTH = 42;
    protected static final int NO_NETID = -1;
    protected static boolean sPredefinedProfilesCreated = false;
    protected static final int DISABLE_PROFILES_TOLERANCE = 5;
    /**
     * Static, so the check-and-start sequence in scan() is serialized across every instance of
     * every subclass.
     */
    protected static final Object SCAN_CONNECT_LOCK = new Object();

    protected static final String PROHIBITED_SSIDS_SEPARATOR = ";";

    protected String mCreatorName;
    protected WiFiCoreMethods m_wifiMngr;
    /**
     * Written by both getSupplicantState and getWiFiState, and read back when the supplicant state
     * alone cannot settle the result.
     */
    protected WiFiState m_lastKnownWiFiState = WiFiState.UNKNOWN;
    /**
     * Returned as-is, by reference, while profiles are unchanged; starts empty, so a call made
     * while Wi-Fi is off and before any read returns an empty list.
     */
    protected List<WifiConfiguration> m_lastApProfiles = new ArrayList<WifiConfiguration>();
    protected long m_lastDisableNetworksStartTime = 0;
    protected long m_disableNetworksTolerance = 0;
    /**
     * 0 means no disconnected-with-IP period is being timed.
     */
    protected long m_lastDisconnectedTime = 0;
    /**
     * Starting at 0 lets the first scan() pass the guard, since now minus 0 is far above 5000 ms.
     */
    protected long m_lastScanRequestStartTime = 0;
    protected OsRequestLstnr m_osReqLstnr;
    protected SupplicantState m_lastSupState = SupplicantState.UNINITIALIZED;
    protected ProfilesTracker m_profsTrckr;
    protected long m_lastDisableAllProfilesExceptCurrent;
    protected String[] m_substringsOfProhibitedSsids;
    protected WiFiEapConfigHandlerItf m_eapConfigHandler;
    /**
     * Starts true so that the first getConfiguredNets reads from the platform; cleared by
     * profilesReadDone.
     */
    protected boolean m_profilesChanged = true;

    // Constructor
    public BaseCmdsImpl(WiFiCoreMethods wifiMngr) {
        // Every step is inside one try, so a failure leaves the fields after it null; if the
        // package name lookup throws, m_wifiMngr is never set and is reported instead of thrown.
        try {
            this.mCreatorName = "cname=" + SingleWeFiApp.getInstance().App().getPackageName();
            m_wifiMngr = wifiMngr;
            // The tracker gets a reference to this object before the rest of the constructor has
            // run.
            m_profsTrckr = new ProfilesTracker(this);
            // API levels above 17 (JELLY_BEAN_MR1) get WiFiEapConfigHandler; 17 and below get the
            // old-API handler.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                m_eapConfigHandler = new WiFiEapConfigHandler();
            } else {
                m_eapConfigHandler = new WiFiEapConfigHandlerOldApi();
            }
        } catch (Exception ex) {
            ErrorReportsMngr.errorReport(ex);
        }
    }

    @Override
    public boolean scan() {
        // Holding the lock over the whole check means two callers cannot both pass the 5000 ms
        // guard and both start a scan.
        synchronized (SCAN_CONNECT_LOCK) {
            if (!isOn()) {
                LOG.i("WiFiCmdsImpl.scan activated but WiFi is off - aborting!");
                return false;
            }

            long curTimeExt = WeFiTimeType.currentTimeMillis();
            // If the stored time lies in the future (the clock went back), it is clamped to now,
            // so the gap becomes 0 and this call is refused; e.g. stored 10000, now 8000 gives
            // stored 8000, diff 0, return false.
            if (m_lastScanRequestStartTime > curTimeExt) {
                m_lastScanRequestStartTime = curTimeExt;
            }
            long timeDiff = curTimeExt - m_lastScanRequestStartTime;
            if (timeDiff < SCAN_CALLS_GUARD_MILLISECONDS) {
                LOG.d("scan called within time diff of ", timeDiff, " ms");
                return false;
            }

            // The state is only logged here and never blocks the scan; the call also refreshes
            // m_lastKnownWiFiState as a side effect.
            SupplicantState supState = getSupplicantState();
            if (supState == SupplicantState.SCANNING) {
                LOG.d("WiFiCmdsImpl.scan: calling startScan when supplicant is already in SCANNING mode");
            }
            if (supState == SupplicantState.INVALID || supState == SupplicantState.UNINITIALIZED) {
                LOG.w("Wi-Fi is in a problematic state!!! SupplicantState=", supState);
            }

            boolean res = m_wifiMngr.startScan();
            // The timestamp moves only on success, so a failed startScan can be retried at once
            // instead of waiting 5000 ms.
            if (res) {
                m_lastScanRequestStartTime = curTimeExt;
            }
            return res;
        }
    }

    @Override
    public WfProfileItf getWiFiConfExtraInfo(WifiConfiguration wfC) {
        return CrossPlatformBridgeImpl.getProfileInfo(GlobalExt.fromString(wfC.SSID), getWifiConfigurationEncMode(wfC));
    }

    @Override
    public SupplicantState getSupplicantState() {
        // Remains UNINITIALIZED when the connection info is null.
        SupplicantState supState = SupplicantState.UNINITIALIZED;
        try {
            WiFiData cni = m_wifiMngr.getConnectionInfo();
            if (cni != null) {
                supState = cni.getSupplicantState();
                // Updates the remembered state as a side effect; INVALID, INACTIVE, SCANNING and
                // UNINITIALIZED leave it unchanged here, whereas resolveWiFiState maps INACTIVE to
                // DISCONNECTED.
                switch (supState) {
                    case ASSOCIATED:
                    case ASSOCIATING:
                        m_lastKnownWiFiState = WiFiState.ASSOCIATING;
                        break;
                    case COMPLETED:
                    case FOUR_WAY_HANDSHAKE:
                    case GROUP_HANDSHAKE:
                        m_lastKnownWiFiState = WiFiState.OBTAINING_IPADDR;
                        break;
                    case DISCONNECTED:
                    case DORMANT:
                        m_lastKnownWiFiState = WiFiState.DISCONNECTED;
                        break;
                    case INVALID:
                    case INACTIVE:
                    case SCANNING:
                    case UNINITIALIZED:
                        break;
                    default:
                    LOG.e("getSupplicantState: Unknown supp state: ", supState);
                }
            }
        } catch (SecurityException se) {
            LOG.w("Error in getSupplicantState: " + Log.getStackTraceString(se));
            // A SecurityException is reported to callers as INVALID, which scan() logs as a
            // problematic state.
            supState = SupplicantState.INVALID;
        }
        // Every result, INVALID included, is recorded as the last supplicant state.
        m_lastSupState = supState;
        return supState;
    }

    @Override
    public List<ScanResult> getScanResults() {
        return m_wifiMngr.getScanResults();
    }

    @Override
    public WiFiState getWiFiState() {
        // Calling getSupplicantState first lets it update m_lastKnownWiFiState before the
        // derivation below reads it.
        SupplicantState supState = getSupplicantState();
        return getWiFiState(supState);
    }

    @Override
    public WiFiState getWiFiState(SupplicantState suppStt) {
        // The radio state decides first; supplicant state and IP are consulted only for values
        // other than DISABLED, DISABLING, ENABLING and UNKNOWN. Example: COMPLETED with IP 0 and
        // last state CONNECTED is not a memory state, so resolveWiFiState yields OBTAINING_IPADDR;
        // SCANNING with IP 0 after CONNECTED yields DISCONNECTED.
        WiFiState newWifiState = WiFiState.UNKNOWN;
        int wState = -1;
        // Stays -1 in the log whenever the radio state or a DISCONNECTED supplicant settles the
        // result before getIp is reached.
        int ip = -1;
        try {
            wState = m_wifiMngr.getWifiState();
            if (wState == WifiManager.WIFI_STATE_DISABLED) {
                newWifiState = WiFiState.DISABLED;
            } else if (wState == WifiManager.WIFI_STATE_DISABLING) {
                newWifiState = WiFiState.DISABLING;
            } else if (wState == WifiManager.WIFI_STATE_ENABLING) {
                newWifiState = WiFiState.ENABLING;
            } else if (wState == WifiManager.WIFI_STATE_UNKNOWN) {
                newWifiState = WiFiState.UNKNOWN;
            } else if (SupplicantState.DISCONNECTED.equals(suppStt)) {
                newWifiState = WiFiState.DISCONNECTED;
            } else if ((ip = getIp()) != 0) {
                newWifiState = WiFiState.CONNECTED;
            } else {
                // No IP and a supplicant state that says nothing about the link: a previously connected state means it was lost
                boolean memoryState = (suppStt == null) ||
                        suppStt == SupplicantState.SCANNING ||
                        suppStt == SupplicantState.UNINITIALIZED ||
                        suppStt == SupplicantState.INVALID ||
                        suppStt == SupplicantState.INACTIVE;
                if (memoryState && m_lastKnownWiFiState == WiFiState.CONNECTED) {
                    newWifiState = WiFiState.DISCONNECTED;
                } else {
                    newWifiState = resolveWiFiState(suppStt);
                }
            }
        } catch (Throwable ex) {
            // Any throwable is reported, not thrown; the state assigned so far, usually UNKNOWN,
            // is still returned and stored.
            ErrorReportsMngr.errorReport(ex);
        }
        LOG.ds("getWiFiState returning WiFiState=", newWifiState,
                " intent supStt=", suppStt, ", wState=" + wState, ", ip=" + ip + " ");
        // Stored for the memory check and for resolveWiFiState on the next call.
        m_lastKnownWiFiState = newWifiState;
        checkDisconnectedWithIPState(newWifiState);
        return newWifiState;
    }

    private WiFiState resolveWiFiState(SupplicantState suppStt) {
        // Starts from the remembered state, so INVALID, UNINITIALIZED and, unless the last state
        // was ENABLING, SCANNING all keep it; a null state keeps it too.
        WiFiState newWifiState = m_lastKnownWiFiState;
        if (suppStt != null) {
            switch (suppStt) {
                case ASSOCIATING:
                case ASSOCIATED:
                    newWifiState = WiFiState.ASSOCIATING;
                    break;
                case COMPLETED:
                case FOUR_WAY_HANDSHAKE:
                case GROUP_HANDSHAKE:
                    newWifiState = WiFiState.OBTAINING_IPADDR;
                    break;
                case DISCONNECTED:
                case DORMANT:
                case INACTIVE:
                    newWifiState = WiFiState.DISCONNECTED;
                    break;
                case INVALID:
                case UNINITIALIZED:
                    break;
                case SCANNING:
                    // SCANNING changes the result only right after ENABLING, turning it into
                    // DISCONNECTED.
                    if (WiFiState.ENABLING.equals(m_lastKnownWiFiState)) {
                        newWifiState = WiFiState.DISCONNECTED;
                    }
                    break;
                // Reached by supplicant states not listed above; a name containing "disabled",
                // such as INTERFACE_DISABLED, counts as DISCONNECTED, and "authenticating" keeps
                // the last state.
                default:
                    String supplicantStateStr = suppStt.toString().toLowerCase(Locale.US);
                    LOG.e("Unknown supplicate state: ", supplicantStateStr);
                    if (supplicantStateStr.contains("disabled")) {
                        newWifiState = WiFiState.DISCONNECTED;
                    } else if ("authenticating".equals(supplicantStateStr)) {
                        // known state, keep the last one
                    } else {
                        // Any other unlisted state is reported with its name and the raw Wi-Fi
                        // state, and the last state is kept.
                        Exception ex = new Exception("WiFiCmdsImpl.resolveWiFiState Unknown supplicate state");
                        int wState = m_wifiMngr.getWifiState();
                        ErrorReportsMngr.developerForcedError(ex, supplicantStateStr, " wifiState ", wState);
                    }
                    break;
            }
        }
        LOG.d("resolveWiFiState: returning WiFiState=", newWifiState);
        return newWifiState;
    }

    /**
     * Times how long DISCONNECTED is reported while an IP is still assigned. Any other state, or
     * an IP of 0, clears the timer. Trace: first seen at t=1000 gives 1000; at t=15000 it stays;
     * at t=22000, 21000 > 20000 resets it to 0, and the next such call starts again.
     */
    private void checkDisconnectedWithIPState(WiFiState newWifiState) {
        if (WiFiState.DISCONNECTED.equals(newWifiState)) {
            int ip = getIp();
            if (ip != 0) {
                long curtime = WeFiTimeType.currentTimeMillis();
                if (m_lastDisconnectedTime == 0) {
                    m_lastDisconnectedTime = curtime;
                } else {
                    long timePassed = curtime - m_lastDisconnectedTime;
                    if (timePassed > DISCONNECTED_WITH_IP_GRACE_MILLISECONDS) {
                        m_lastDisconnectedTime = 0;
                    }
                }
            } else {
                m_lastDisconnectedTime = 0;
            }
        } else {
            m_lastDisconnectedTime = 0;
        }
    }

    @Override
    public DhcpInfo getDhcpInfo() {
        return m_wifiMngr.getDhcpInfo();
    }

    @Override
    public List<WifiConfiguration> getConfiguredNets() {
        // When nothing changed, the cached list is returned without touching the platform and
        // without a change check.
        if (!profilesChanged()) {
            return m_lastApProfiles;
        }
        List<WifiConfiguration> apProfList = null;
        try {
            // A null result keeps the old cache and leaves the changed flag set, so the next call
            // reads again.
            List<WifiConfiguration> origProfList = m_wifiMngr.getConfiguredNetworks();
            if (origProfList != null) {
                // The flag is cleared as soon as a non-null list arrives, before filtering.
                profilesReadDone();
                LOG.i("Profiles read=" + origProfList.size());
                int wrapSize = 10;
                int tmpApProfListSize = 0;
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                StringBuilder sbStr = new StringBuilder();
                apProfList = new ArrayList<WifiConfiguration>();
                for (WifiConfiguration wfC : origProfList) {
                    // Profiles without an SSID are dropped, logged at warning level.
                    if (wfC.SSID == null) {
                        LOG.w("found profile with ssid = null: ", wifiConfigToStr(wfC, sbStr));
                        continue;
                    }
                    if (wfC.SSID.length() > MAX_SSID_LENGTH) {
                        LOG.w("found profile with ssid > "+ MAX_SSID_LENGTH +": ", wifiConfigToStr(wfC, sbStr));
                        continue;
                    } else if (wfC.BSSID != null && !wfC.BSSID.contains(":")) {
                        wfC.BSSID = null;
                        apProfList.add(wfC);
                        ++ tmpApProfListSize;
                        if (Logger.isLevelAllowed(LogSection.WiFi, Log.DEBUG)) {
                            sb.append("-");
                            wifiConfigToStr(wfC, sb);
                            sb.append("\n");
                        }
                    } else {
                        apProfList.add(wfC);
                        ++ tmpApProfListSize;
                        if (Logger.isLevelAllowed(LogSection.WiFi, Log.DEBUG)) {
                            sb.append("-");
                            wifiConfigToStr(wfC, sb);
                            sb.append("\n");
                        }
                    }
                    if (Logger.isLevelAllowed(LogSection.WiFi, Log.DEBUG)) {
                        // Debug text is flushed after every 10th kept profile to bound the size of
                        // each log entry; skipped profiles do not count.
                        if (apProfList.size() % wrapSize == 0) {
                            LOG.d(sb);
                            sb = new StringBuilder();
                        }
                    }
                }
                // Flushes what is left after the last full block of 10.
                if (Logger.isLevelAllowed(LogSection.WiFi, Log.DEBUG) && sb.length() > 0) {
                    LOG.d(sb);
                }
                LOG.d("getConfiguredNets - origProfListSize=", origProfList.size(), ",tmpApProfListSize=", tmpApProfListSize);
                // The cache is replaced only after a successful read, by the filtered list.
                m_lastApProfiles = apProfList;
            }
        } catch (IllegalArgumentException iae) {
            LOG.e("getConfiguredNetworks: Error=", iae.toString());
        }
        // Runs on every read attempt, even when the platform returned null and the old cache is
        // compared again.
        checkProfileChanges(m_lastApProfiles);
        return m_lastApProfiles;
    }

    private void checkProfileChanges(final List<WifiConfiguration> finalCurrentProfiles) {
        // The comparison and the listener callback run on the ENGINE_CORE pool, so
        // getConfiguredNets returns without waiting for them.
        new WeFiRunnable(PoolExecutor.ENGINE_CORE, "reportProfiles") {
            @Override
            public void onRun() throws Exception {
                if (m_profsTrckr == null) {
                    return;
                }
                WeFiApProfile[] wfChnd = m_profsTrckr.getChangedProfiles(finalCurrentProfiles);
                if (m_osReqLstnr != null) {
                    // The listener is called only when the tracker returns a non-null array.
                    if (wfChnd != null) {
                        m_osReqLstnr.onWiFiProfilesChanged(wfChnd);
                    }
                }
            }
        }.submitOnThreadPool();
    }

    protected boolean profilesChanged() {
       	boolean wiFiEnabled = m_wifiMngr.isWifiEnabled();
    	// Wi-Fi must be enabled; then a read is needed if the local flag is set, if no listener is
    	// attached (so every call reads), or if the listener reports a change.
    	boolean res = wiFiEnabled && (m_profilesChanged || m_osReqLstnr == null || m_osReqLstnr.didProfilesChanged());
        if (!res) {
            LOG.d("Partitions - Profiles didn't change - skipped reading: wifiEnabled=", wiFiEnabled,
                ", m_profilesChanged=", m_profilesChanged, ", profilesChanged(osReqLstnr)="
                , m_osReqLstnr != null ? m_osReqLstnr.didProfilesChanged() : m_osReqLstnr);
        }
        return res;
    }
    
    private void profilesReadDone() {
        // Clears the local flag and tells the listener, if any, that a read completed.
        m_profilesChanged = false;
        if (m_osReqLstnr != null)
            m_osReqLstnr.profilesReadDone();
    }


    @Override
    public StringBuilder wifiConfigToStr(WifiConfiguration wfCfg) {
        return wifiConfigToStr(wfCfg, new StringBuilder());
    }

    protected StringBuilder wifiConfigToStr(WifiConfiguration wfCfg, StringBuilder res) {
        // A null configuration leaves the builder untouched, without braces.
        if (wfCfg == null) {
            return res;
        }
        res.append("{");
        // Output looks like {SSID BSSID,hiddenSSID=...,netId=...,...}; on an exception, such as a
        // null wepKeys array, the partial text is logged and still closed with "}".
        try {
            res.append(wfCfg.SSID);
            res.append(" ");
            res.append(wfCfg.BSSID);
            res.append(",hiddenSSID=");
            res.append(wfCfg.hiddenSSID);
            res.append(",netId=");
            res.append(wfCfg.networkId);
            res.append(",preShrdK=");
            // keys are masked, only their presence is shown
            res.append(wfCfg.preSharedKey == null ? "null" : "*");
            res.append(",priority=");
            res.append(wfCfg.priority);
            res.append(",status=");
            res.append(statusToString(wfCfg));
            res.append(",EncTp=");
            res.append(getWifiConfigurationEncMode(wfCfg));
            res.append(",wepKeys=|");
            String[] wepKeys = wfCfg.wepKeys;
            for (String w : wepKeys) {
                // Each WEP key shows only whether it is set: "null" or "*".
                res.append(w == null ? "null" : "*");
                res.append("|");
            }
            res.append(",wepTxKIdx=");
            res.append(wfCfg.wepTxKeyIndex);
            res.append(",AuthAlg=");
            res.append(wfCfg.allowedAuthAlgorithms);
            res.append(",GrpCphrs=");
            res.append(wfCfg.allowedGroupCiphers);
            res.append(",KMngmnt=");
            res.append(wfCfg.allowedKeyManagement);
            res.append(",PrwiseCphrs=");
            res.append(wfCfg.allowedPairwiseCiphers);
            res.append(",Protocols=");
            res.append(wfCfg.allowedProtocols);
        } catch (Exception ex) {
            LOG.e(Log.getStackTraceString(ex));
        }
        res.append("}");
        return res;
    }

    public static String statusToString(WifiConfiguration wfCfg) {
        String status = "";
        // CURRENT, DISABLED and ENABLED become C, D and E; any other value is printed as its
        // number, e.g. 7 becomes "7".
        switch(wfCfg.status) {
            case WifiConfiguration.Status.CURRENT:
                status = "C";
                break;
            case WifiConfiguration.Status.DISABLED:
                status = "D";
                break;
            case WifiConfiguration.Status.ENABLED:
                status = "E";
                break;
            default:
                status = String.valueOf(wfCfg.status);
                break;
        }
        return status;
    }
}
