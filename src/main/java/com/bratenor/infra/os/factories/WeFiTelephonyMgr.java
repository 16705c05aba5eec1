/*
 * Wraps the Android telephony service behind TelephonyMngrItf so callers get phone, SIM, network
 * and cell data without handling permissions or exceptions themselves. Most getters first check
 * READ_PHONE_STATE, location permission, or both, then call the system manager. On
 * SecurityException they log; on other exceptions they report through ErrorReportsMngr; in either
 * case they fall back to 0, false, "", null or an empty list. Cell identity and signal lookups
 * scan the getAllCellInfo list for the first registered cell and read each field only when the
 * running API level supports it. IMEI, MEID and subscription ids go through the shared OsObjects
 * factory, which supplies device-support and subscription helpers.
 */
package com.bratenor.infra.os.factories;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.permissions.WeFiPermissionMgr;
import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;
import com.bratenor.support.cell_identity.WfDeviceSupportItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class WeFiTelephonyMgr implements TelephonyMngrItf
{
    /**
     * Shared logger for the cell section; the catch blocks below write SecurityException messages
     * and stack traces to it.
     */
    private static LoggerWrapper LOG = LoggerWrapper.getLogger (LogSection.CELL_IMPL);

    /**
     * The system telephony service, fetched once in the constructor and read by every query
     * method. If the lookup yields null, the guarded methods land in their generic catch and
     * return their fallbacks.
     */
    private TelephonyManager m_tlMngr;

    public WeFiTelephonyMgr (Context a_appContext)
    {
        m_tlMngr = (TelephonyManager)a_appContext.getSystemService (Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns the data activity code only when READ_PHONE_STATE is granted; returns 0 when the
     * permission is missing or the call fails.
     */
    @Override
    public int getDataActivity()
    {
        try
        {
            return PermissionType.READ_PHONE_STATE.enabled() ? m_tlMngr.getDataActivity() : 0;
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getCellLocation()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return 0;
    }

    /**
     * Makes no permission check before the call; a SecurityException is logged and 0 is returned.
     */
    @Override
    public int getDataState()
    {
        try
        {
            return m_tlMngr.getDataState();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getCellLocation()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return 0;
    }

    @Override
    public int getNetworkType()
    {
        // The value is also written to the debug log before it is returned; 0 on any failure.
        try
        {
            int networkType = m_tlMngr.getNetworkType();

            Log.d("WeFiTelephonyMgr", "networkType: " + networkType);

            return networkType;
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getCellLocation()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return 0;
    }

    /**
     * Passes the phone type straight through; 0 on any failure.
     */
    @Override
    public int getPhoneType()
    {
        try
        {
            return m_tlMngr.getPhoneType();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getCellLocation()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return 0;
    }

    /**
     * Has no guard or catch here, so any exception from the system manager reaches the caller.
     */
    @Override
    public int getCallState()
    {
        return m_tlMngr.getCallState();
    }

    /**
     * Needs location permission; returns null when it is not granted or the call throws, so
     * callers must handle null.
     */
    @Override
    public CellLocation getCellLocation()
    {
        try
        {
            return WeFiPermissionMgr.isLocationPermitted() ? m_tlMngr.getCellLocation() : null;
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getCellLocation()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return null;
    }

    /**
     * Returns "" rather than null when READ_PHONE_STATE is missing or the call throws; the same
     * rule holds for the software version, line number, SIM serial, subscriber id and voice mail
     * getters below.
     */
    @Override
    public String getDeviceId()
    {
        try
        {
            return PermissionType.READ_PHONE_STATE.enabled() ? m_tlMngr.getDeviceId() : "";
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getDeviceId()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public String getDeviceSoftwareVersion()
    {
        try
        {
            return PermissionType.READ_PHONE_STATE.enabled() ? m_tlMngr.getDeviceSoftwareVersion() : "";
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getDeviceSoftwareVersion()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public String getLine1Number()
    {
        try
        {
            return PermissionType.READ_PHONE_STATE.enabled() ? m_tlMngr.getLine1Number() : "";
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getLine1Number()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    /**
     * Despite its name, returns the full list from getAllCellInfo and needs both READ_PHONE_STATE
     * and location permission. When either is missing, or the call fails, it returns a new empty
     * list, unlike the public getAllCellInfo below, which returns null.
     */
    @Override
    public List<CellInfo> getNeighboringCellInfo()
    {
        try
        {
            return PermissionType.READ_PHONE_STATE.enabled() && WeFiPermissionMgr.isLocationPermitted() ? m_tlMngr.getAllCellInfo() : new ArrayList<CellInfo>();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getNeighboringCellInfo()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return new ArrayList<>();
    }

    /**
     * The country, operator and SIM getters from here to getSimOperatorName call the manager with
     * no permission check and fall back to "" on exceptions.
     */
    @Override
    public String getNetworkCountryIso()
    {
        try
        {
            return m_tlMngr.getNetworkCountryIso();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getNetworkCountryIso()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public String getNetworkOperator()
    {
        try
        {
            return m_tlMngr.getNetworkOperator();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getNetworkOperator()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public String getNetworkOperatorName()
    {
        try
        {
            return m_tlMngr.getNetworkOperatorName();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getNetworkOperatorName()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public String getSimCountryIso()
    {
        try
        {
            return m_tlMngr.getSimCountryIso();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getSimCountryIso()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public String getSimOperator()
    {
        try
        {
            return m_tlMngr.getSimOperator();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getSimOperator()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public String getSimOperatorName()
    {
        try
        {
            return m_tlMngr.getSimOperatorName();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getSimOperatorName()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    /**
     * Unlike the neighbouring SIM getters, this one is gated on READ_PHONE_STATE.
     */
    @Override
    public String getSimSerialNumber()
    {
        try
        {
            return PermissionType.READ_PHONE_STATE.enabled() ? m_tlMngr.getSimSerialNumber() : "";
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getSimSerialNumber()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    /**
     * Returns 0 on failure, the same value as the other int fallbacks in this class.
     */
    @Override
    public int getSimState()
    {
        try
        {
            return m_tlMngr.getSimState();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getSimState()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return 0;
    }

    /**
     * Besides serving callers directly, getSubscriberIds uses this on platforms below API 22.
     */
    @Override
    public String getSubscriberId()
    {
        try
        {
            return PermissionType.READ_PHONE_STATE.enabled() ? m_tlMngr.getSubscriberId() : "";
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getSubscriberId()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    /**
     * Collects ids into a list and renders it with Arrays.toString. For example, active
     * subscriptions with ids 1 and 2 give "[1, 2]", and no permission gives "[]".
     */
    @Override
    public String getSubscriberIds()
    {
        List<String> ids = new ArrayList<>();

        try
        {
            // Without READ_PHONE_STATE the list stays empty and the result is "[]".
            if (PermissionType.READ_PHONE_STATE.enabled())
            {
                // From API 22, the entries are the numeric subscription ids of the active
                // subscriptions, obtained through the OsObjects subscription helper, not
                // subscriber ids.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    OsObjectsItf osObjects = OsObjects.factory();
                    if (osObjects != null)
                    {
                        SubscriptionMgrItf subscriptionMgr = osObjects.subscriptionMgr();
                        if (subscriptionMgr != null)
                        {
                            List<SubscriptionInfo> infos = subscriptionMgr.getActiveSubscriptionInfoList();
                            // A null or empty subscription list, or a missing factory or helper,
                            // leaves the result as "[]".
                            if (infos != null && !infos.isEmpty())
                            {
                                for (SubscriptionInfo subscriptionInfo : infos)
                                {
                                    ids.add(String.valueOf(subscriptionInfo.getSubscriptionId()));
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Below API 22 the single subscriber id becomes the only entry. It is "" if
                    // that lookup failed, which yields "[]" with an empty element.
                    ids.add(getSubscriberId());
                }
            }
        }
        catch (SecurityException ex)
        {
            LOG.e("SecurityException: getSubscriberIds()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport(ex);
        }

        // If an exception stops the loop part-way, the ids already collected are still rendered
        // and returned.
        return Arrays.toString(ids.toArray(new String[ids.size()]));
    }

    @Override
    public String getVoiceMailAlphaTag()
    {
        try
        {
            // The voice mail tag and number both require READ_PHONE_STATE.
            return PermissionType.READ_PHONE_STATE.enabled() ? m_tlMngr.getVoiceMailAlphaTag() : "";
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getVoiceMailAlphaTag()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public String getVoiceMailNumber()
    {
        try
        {
            return PermissionType.READ_PHONE_STATE.enabled() ? m_tlMngr.getVoiceMailNumber() : "";
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: getVoiceMailNumber()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return "";
    }

    @Override
    public boolean isNetworkRoaming()
    {
        try
        {
            // Returns false on failure, so a failed lookup reads the same as not roaming.
            return m_tlMngr.isNetworkRoaming();
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: isNetworkRoaming()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }

        return false;
    }


    // .............................................    
    // ............... Modifying ..................    
    // .............................................

    @Override
    public boolean listen (PhoneStateListener a_listener, int a_events)
    {
        // Registers the listener for the given event mask only when READ_PHONE_STATE is granted.
        // Returns true only when the system call finished without throwing, and false when the
        // permission is missing or the call failed.
        try
        {
            if (PermissionType.READ_PHONE_STATE.enabled())
            {
                m_tlMngr.listen (a_listener, a_events);
                return true;
            }
        }
        catch (SecurityException ex)
        {
            LOG.e ("SecurityException: listen()");
        }
        catch (Exception ex)
        {
            ErrorReportsMngr.errorReport (ex);
        }
        return false;
    }

    @Override
    public WeFiCellIdentityLte getLteCellIdentity ()
    {
        // Below API 17 returns null without scanning; otherwise returns the first registered LTE
        // cell or null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getLteCellInfo() : null;
    }

    @Override
    public WeFiCellIdentityNr getNrCellIdentity() {
       // The NR lookup runs only from API 29, the level at which the NR cell classes used below
       // are available; otherwise it returns null.
       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getNrCellInfo() : null;
    }

    @Override
    public List<CellInfo> getAllCellInfo() {

        // Returns null, not an empty list, below API 17, without READ_PHONE_STATE, or after a
        // SecurityException. Unlike getNeighboringCellInfo, it does not check location permission
        // and does not catch other exceptions.
        List<CellInfo> allCellInfo = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try {
                if(PermissionType.READ_PHONE_STATE.enabled())
                    allCellInfo = m_tlMngr.getAllCellInfo();
            }
            catch (SecurityException ex)
            {
                LOG.e("SecurityException: getLteCellInfo()");
            }
        }

        return allCellInfo;
    }

        /**
         * Fetches its own cell list under the same rules as getAllCellInfo. Copies mcc, mnc, ci,
         * pci, tac, bandwidth and bands of the first registered LTE cell into a
         * WeFiCellIdentityLte, or returns null when the list is unavailable or holds no registered
         * LTE cell.
         */
        private WeFiCellIdentityLte getLteCellInfo()
        {
            List<CellInfo> allCellInfo = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                try {
                    if(PermissionType.READ_PHONE_STATE.enabled())
                        allCellInfo = m_tlMngr.getAllCellInfo();
                }
                catch (SecurityException ex)
                {
                    LOG.e("SecurityException: getLteCellInfo()");
                }

            }

            WeFiCellIdentityLte result = null;
            // Starts as an empty array so that a built result always carries a non-null band
            // array, even below API 30.
            int[] bands = new int[0];

            if(allCellInfo != null)
            {
                for (CellInfo cellInfo : allCellInfo)
                {
                    // Skips null and unregistered entries. A registered cell of another technology
                    // is also passed over, so a registered WCDMA entry ahead of an LTE one does
                    // not end the scan.
                    if(cellInfo != null && cellInfo.isRegistered())
                    {
                        if(cellInfo instanceof CellInfoLte)
                        {
                            CellIdentityLte identityLte = ((CellInfoLte)cellInfo).getCellIdentity();
                            // Stays 0 below API 28, where the bandwidth getter is not called.
                            int bandwidth = 0;

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            {
                                bandwidth = identityLte.getBandwidth();
                            }

                            // Bands are read only from API 30; a non-null array returned there
                            // replaces the empty default.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            {
                                int[] allBands = identityLte.getBands();
                                if(allBands != null && allBands.length >= 0)
                                    bands = allBands;
                            }

                            result = new WeFiCellIdentityLte(identityLte.getMcc(), identityLte.getMnc(), identityLte.getCi(), identityLte.getPci(), identityLte.getTac(), bandwidth, bands);
                            // Stops at the first match, so with two registered LTE cells only the
                            // one earlier in list order is reported.
                            break;
                        }
                    }
                }
            }

            return result;
        }

        /**
         * The NR counterpart of getLteCellInfo: finds the first registered CellInfoNr and reports
         * only its NRARFCN and bands, or null if there is none.
         */
        private WeFiCellIdentityNr getNrCellInfo() {
            List<CellInfo> allCellInfo = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                try {
                    if(PermissionType.READ_PHONE_STATE.enabled())
                        allCellInfo = m_tlMngr.getAllCellInfo();
                }
                catch (SecurityException ex)
                {
                    LOG.e("SecurityException: getLteCellInfo()");
                }

            }

            WeFiCellIdentityNr result = null;
            int[] bands = new int[0];

            if(allCellInfo != null)
            {
                for (CellInfo cellInfo : allCellInfo)
                {
                    if(cellInfo != null && cellInfo.isRegistered())
                    {
                        if(cellInfo instanceof CellInfoNr)
                        {
                            // The cast is needed because CellInfoNr.getCellIdentity returns the
                            // general CellIdentity type, and the NR getters live on
                            // CellIdentityNr.
                            CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr)cellInfo).getCellIdentity();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            {
                                int[] allBands = identityNr.getBands();
                                // Only a non-empty array replaces the default; an empty one leaves
                                // the default empty array, which gives the same outcome.
                                if(allBands != null && allBands.length > 0)
                                    bands = allBands;
                            }

                            // The NR result carries no mcc, mnc or cell id, only the channel
                            // number and bands.
                            result = new WeFiCellIdentityNr(identityNr.getNrarfcn(), bands);
                            break;
                        }
                    }
                }
            }

            return result;
        }

    @Override
    public int getSignalStrength(int defaultValue) {
        // Below API 17 returns defaultValue directly. There is no READ_PHONE_STATE check here,
        // unlike the other cell-list readers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try {
                    List<CellInfo> allCellInfo = m_tlMngr.getAllCellInfo();
                    if(allCellInfo != null) {
                        for (CellInfo cellInfo : allCellInfo) {

                            // only the first registered cell is considered
                            if (cellInfo.isRegistered()) {
                                // WCDMA, GSM and LTE cells report their dBm when the strength
                                // object is non-null; any other cell type goes to the logging
                                // branch.
                                if (cellInfo instanceof CellInfoWcdma) {
                                    CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                                    if (cellSignalStrengthWcdma != null) {
                                        int signalStrengthValue = cellSignalStrengthWcdma.getDbm();
                                        Log.d("WeFiTelephonyMgr", "cellInfo is instance of " + cellInfo.getClass().getName() + " signal strength = " + signalStrengthValue);
                                        return signalStrengthValue;
                                    } else {
                                        Log.d("WeFiTelephonyMgr", "cellInfo is instance of " + cellInfo.getClass().getName() + " signal strength = unavailable");
                                    }
                                } else if (cellInfo instanceof CellInfoGsm) {
                                    CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                                    if (cellSignalStrengthGsm != null) {
                                        int signalStrengthValue = cellSignalStrengthGsm.getDbm();
                                        Log.d("WeFiTelephonyMgr", "cellInfo is instance of " + cellInfo.getClass().getName() + " signal strength = " + signalStrengthValue);
                                        return signalStrengthValue;
                                    }
                                } else if (cellInfo instanceof CellInfoLte) {
                                    CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                                    if (cellSignalStrengthLte != null) {
                                        int signalStrengthValue = cellSignalStrengthLte.getDbm();
                                        Log.d("WeFiTelephonyMgr", "cellInfo is instance of " + cellInfo.getClass().getName() + " signal strength = " + signalStrengthValue);
                                        return signalStrengthValue;
                                    }
                                }
                                else {
                                    Log.d("WeFiTelephonyMgr", "cellInfo is instance of " + cellInfo.getClass().getName() + " signal strength = unknown");
                                }
                                // Reached by a registered cell that produced no reading. For
                                // example, a registered NR cell, or a GSM cell with a null
                                // strength object, returns defaultValue even if a later registered
                                // cell could report a value.
                                return defaultValue;
                            }
                        }
                    }
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
                // A SecurityException returns the fixed value 100 instead of defaultValue.
                return 100;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any other exception returns the fixed value 101 instead of defaultValue.
                return 101;
            }
        }
        // Also reached when the cell list is null or holds no registered cell.
        return defaultValue;
    }

    // .............................................
    // ........ Implementing TelephonyMngrItf .......
    // .............................................
    @Override
    public String getImei ()
    {
        // Delegates to the device-support helper, passing the system manager. Returns null when
        // the helper is missing, READ_PHONE_STATE is not granted, or anything is thrown; Throwable
        // is caught, so Errors are absorbed as well.
        String imei = null;

        try
        {
            WfDeviceSupportItf deviceSupport = getDeviceSupport();
            if (deviceSupport != null)
            {
                if (PermissionType.READ_PHONE_STATE.enabled())
                {
                    imei = deviceSupport.getImei(m_tlMngr);
                }
            }
        }
        catch (SecurityException ex)
        {
            LOG.e("SecurityException: getImei()");
        }
        catch (Throwable thr)
        {
            LOG.e(Log.getStackTraceString(thr));
        }

        return imei;
    }

    @Override
    public String getMeid ()
    {
        // Follows the same path and null cases as getImei, using the helper's MEID lookup.
        String meid = null;

        try
        {
            WfDeviceSupportItf deviceSupport = getDeviceSupport();
            if (deviceSupport != null)
            {
                if (PermissionType.READ_PHONE_STATE.enabled())
                {
                    meid = deviceSupport.getMeid(m_tlMngr);
                }
            }
        }

        catch (SecurityException ex)
        {
            LOG.e("SecurityException: getMeid()");
        }
        catch (Throwable thr)
        {
            LOG.e(Log.getStackTraceString(thr));
        }

        return meid;
    }

    /**
     * Ignores its argument; getSimOperatorName still reads the name from the system manager.
     */
    @Override
    public void setSimOperatorName(String simOperatorName) {
    }

    private WfDeviceSupportItf getDeviceSupport()
    {
        // Resolves the helper through the OsObjects factory on each call. It is null when the
        // factory or helper is missing or the lookup throws, and the IMEI and MEID getters then
        // return null.
        WfDeviceSupportItf deviceSupport = null;

        try
        {
            OsObjectsItf osObjects = OsObjects.factory();
            if (osObjects != null)
            {
                deviceSupport = osObjects.getDeviceSupport();
            }
        }
        catch (Throwable thr)
        {
            LOG.e(Log.getStackTraceString(thr));
        }

        return deviceSupport;
    }

}
