/*
 * Wraps the platform subscription service and reads fields of the active SIM subscriptions by
 * their index in the active subscription list. Each per-field getter calls a private helper that
 * fetches that list fresh. The list is only fetched when READ_PHONE_STATE is enabled and the
 * manager exists. When the manager is missing, the permission is off, the list is empty, the index
 * is out of range or any exception occurs, getters return -1 for ints or null for strings instead
 * of throwing. SecurityExceptions are logged; other exceptions go to ErrorReportsMngr.
 */
package com.bratenor.infra.os.factories;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.List;

/**
 * Wrapper class around the Subscriptions API. Provides details of the
 * active SIM subscriptions by their position in the active subscription list.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class WeFiSubscriptionMgr implements SubscriptionMgrItf {
    private static LoggerWrapper LOG = LoggerWrapper.getLogger( LogSection.CELL_IMPL );
    /**
     * Stays null below API 22, and in that case every query returns its default.
     */
    private SubscriptionManager m_subMngr = null;

    /**
     * Create and init instance
     *
     * @param context - context object
     */
    public WeFiSubscriptionMgr(Context context) {
        // SubscriptionManager and its service name exist only from API 22; the TargetApi
        // annotation does not guard at runtime, so this check does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            m_subMngr = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    // Gets  the SubscriptionInfo associated with the provided position of the list in slot
    private SubscriptionInfo getActiveSubscriptionInfo(int position) {
        SubscriptionInfo subscriptionInfo = null;
        List<SubscriptionInfo> subInfoList;
        try {
            // The permission check comes before the list call, so the service is not queried
            // without READ_PHONE_STATE.
            if(PermissionType.READ_PHONE_STATE.enabled() && m_subMngr != null) {
                subInfoList = m_subMngr.getActiveSubscriptionInfoList();
                // The empty-list check does not cover an index past the end: with one SIM,
                // position 1 throws IndexOutOfBoundsException, which the generic catch reports,
                // and null is returned.
                if (subInfoList != null && !subInfoList.isEmpty())
                    subscriptionInfo = subInfoList.get(position);
            }
        } catch(SecurityException se) {
            LOG.e("SecurityException: getActiveSubscriptionInfo()");
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return subscriptionInfo;
    }

    @Override
    public boolean isMultiSim() {
        boolean res = false;
        List<SubscriptionInfo> subInfoList;
		try {
            if(PermissionType.READ_PHONE_STATE.enabled() && m_subMngr != null) {
                subInfoList = m_subMngr.getActiveSubscriptionInfoList();
                // Two or more active subscriptions give true; a null list, zero or one
                // subscription give false.
                if (subInfoList != null)
                    res = subInfoList.size() > 1 ? true : false;
            }
        } catch(SecurityException se) {
            LOG.e("SecurityException: isMultiSim()");
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return res;
    }

    @Override
    public int getSubscriptionId(int position) {
        // -1 marks "no subscription info", distinct from any real subscription ID the platform
        // returns.
        int subId = -1;
        try {
            // The list is re-fetched on every call, so successive getters for the same position
            // can read different subscriptions if SIMs change in between.
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                subId = sbInfo.getSubscriptionId();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return subId;
    }

    @Override
    public String getIccId(int position) {
        String iccId = null;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                iccId = sbInfo.getIccId();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return iccId;
    }

    @Override
    public int getSimSlotIndex(int position) {
        int simSlotIndex = -1;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                simSlotIndex = sbInfo.getSimSlotIndex();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return simSlotIndex;
    }

    @Override
    public String getDisplayName(int position) {
        CharSequence displayName = null;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                displayName = sbInfo.getDisplayName();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        // The platform gives a CharSequence; it is converted to String here, and null stays null.
        return (displayName != null) ? String.valueOf(displayName) : null;
    }

    @Override
    public String getCarrierName(int position) {
        CharSequence carrierName = null;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                carrierName = sbInfo.getCarrierName();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return (carrierName != null) ? String.valueOf(carrierName) : null;
    }

    @Override
    public String getNumber(int position) {
        String number = null;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                number = sbInfo.getNumber();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return number;
    }

    @Override
    public int getDataRoaming(int position) {
        // -1 means unknown, as opposed to the roaming setting the platform reports.
        int dataRoaming = -1;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                dataRoaming = sbInfo.getDataRoaming();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return dataRoaming;
    }

    @Override
    public int getMcc(int position) {
        // -1 when no subscription is found at this position.
        int mcc = -1;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                mcc = sbInfo.getMcc();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return mcc;
    }

    @Override
    public int getMnc(int position) {
        // -1 when no subscription is found at this position.
        int mnc = -1;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                mnc = sbInfo.getMnc();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return mnc;
    }

    @Override
    public String getCountryIso(int position) {
        String countryIso = null;
        try {
            SubscriptionInfo  sbInfo = getActiveSubscriptionInfo(position);
            if(sbInfo != null)
                countryIso = sbInfo.getCountryIso();
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return countryIso;
    }

    @Override
    public List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        // Returns the platform list as is. Null covers a missing manager, a disabled permission,
        // an exception or a null platform result, so callers cannot tell these cases apart.
        List<SubscriptionInfo> subInfoList = null;
        try {
            if(PermissionType.READ_PHONE_STATE.enabled() && m_subMngr != null)
                subInfoList = m_subMngr.getActiveSubscriptionInfoList();
        } catch(SecurityException se) {
            LOG.e("SecurityException: getActiveSubscriptionInfo()");
        } catch(Exception e) {
            ErrorReportsMngr.errorReport(e);
        }
        return subInfoList;
    }
}
