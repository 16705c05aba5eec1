/*
 * Reads SIM subscription details for a single SIM slot through the platform SubscriptionManager,
 * and returns -1, null or NOT_SUPPORTED when a value cannot be read. The per-slot getters that
 * read real data all go through getActiveSubscriptionInfo. That method fetches the active
 * subscription list again on each call, picks the entry whose slot index matches, and the getter
 * then reads one field from it. The manager is obtained once in the constructor, and only on API
 * 22 and later; when it is absent or the phone-state permission check fails, queries fall back to
 * their defaults. Security exceptions are logged and other exceptions printed rather than thrown,
 * so callers get the default instead.
 */
package com.bratenor.datapolling.factories.subscription;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.bratenor.datapolling.permissions.PermissionType;

import java.util.List;

public class WeFiSubscriptionBase implements SubscriptionMgrItf {
    private static String TAG = "WeFiSubscriptionBase";

    /**
     * Stays null on devices below API 22, which makes every list-based query here skip straight to
     * its default.
     */
    private SubscriptionManager subMngr = null;

    private Context mContext = null;

    /**
     * Package-private, so instances come from code in this package, such as the OS-version switch
     * in WeFiSubscriptionMgr.
     */
    WeFiSubscriptionBase(Context context){
        this.mContext = context;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
            subMngr = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }
    }

    /**
     * Scans the active list in order and returns the first entry whose SIM slot equals slotIndex.
     * For example, with active entries for slots 0 and 1, slotIndex 1 yields the second entry and
     * slotIndex 2 yields null. It also returns null when the permission is off, the manager is
     * missing, or the list is null or empty.
     */
    SubscriptionInfo getActiveSubscriptionInfo(int slotIndex){
        SubscriptionInfo res = null;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled()&&subMngr!=null){
                List<SubscriptionInfo> subscriptionInfos = subMngr.getActiveSubscriptionInfoList();
                if (subscriptionInfos!=null&&!subscriptionInfos.isEmpty()){
                    for (SubscriptionInfo info: subscriptionInfos){
                        if (info.getSimSlotIndex()==slotIndex){
                            res = info;
                            break;
                        }
                    }
                }
            }
        } catch (SecurityException se){
            // The result stays null here, because res is only assigned after a match is found.
            Log.e(TAG, "SecurityException: getActiveSubscriptionInfo()");
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * True only when more than one subscription is active. One SIM, an empty list, a null list or
     * a denied permission all give false.
     */
    @Override
    public boolean isMultiSim() {
        boolean res = false;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled()&&subMngr!=null){
                List<SubscriptionInfo> subscriptionInfos = subMngr.getActiveSubscriptionInfoList();
                if (subscriptionInfos!=null&&(subscriptionInfos.size()>1)){
                    res = true;
                }
            }
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: isMultiSim()");
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns -1 when no active subscription sits in the slot, which keeps the "not found" value
     * distinct from real subscription ids.
     */
    @Override
    public int getSubscriptionId(int slotIndex) {
        int res = -1;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                res = subscriptionInfo.getSubscriptionId();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * This level always reports -1 for the card id, and the slot argument is ignored.
     */
    @Override
    public int getCardId(int slotIndex) {
        return -1;
    }

    @Override
    public int getCarrierId(int slotIndex) {
        int res = -1;
        try {
            // The carrier id is read only above API 28 (Pie), so on lower API levels this returns
            // -1 even when the slot holds an active SIM.
            if (android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
                SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
                if (subscriptionInfo!=null){
                    res = subscriptionInfo.getCarrierId();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }



    @Override
    public String getIccId(int slotIndex) {
        String res = null;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                res = subscriptionInfo.getIccId();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * When a subscription is found, this returns the same value that was passed in, because the
     * lookup matched on exactly that slot index. Otherwise it returns -1.
     */
    @Override
    public int getSimSlotIndex(int slotIndex) {
        int res = -1;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                res = subscriptionInfo.getSimSlotIndex();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Subscription type is not read at this level and is always -1.
     */
    @Override
    public int getSubscriptionType(int slotIndex) {
        return -1;
    }

    @Override
    public String getDisplayName(int slotIndex) {
        String res = null;
        CharSequence displayName = null;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                displayName = subscriptionInfo.getDisplayName();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // The display name arrives as a CharSequence and is turned into a String only when
        // present; a missing subscription or a null name gives null.
        return displayName!=null?String.valueOf(displayName):res;
    }

    @Override
    public String getCarrierName(int slotIndex) {
        String res = null;
        CharSequence carrierName = null;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                carrierName = subscriptionInfo.getCarrierName();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return carrierName!=null?String.valueOf(carrierName):res;
    }

    @Override
    public String getNumber(int slotIndex) {
        String res = null;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                res = subscriptionInfo.getNumber();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public int getMcc(int slotIndex) {
        int res = -1;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                res = subscriptionInfo.getMcc();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The string forms of MCC and MNC, and the group UUID below, are always null at this level;
     * only the integer MCC and MNC are read.
     */
    @Override
    public String getMccString(int slotIndex) {
        return null;
    }

    @Override
    public int getMnc(int slotIndex) {
        int res = -1;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                res = subscriptionInfo.getMnc();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String getMncString(int slotIndex) {
        return null;
    }

    @Override
    public String getCountryIso(int slotIndex) {
        String res = null;
        try {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(slotIndex);
            if (subscriptionInfo!=null){
                res = subscriptionInfo.getCountryIso();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String getGroupUuid(int slotIndex) {
        return null;
    }

    /**
     * This level cannot tell whether the subscription is embedded or opportunistic, so it reports
     * NOT_SUPPORTED rather than false.
     */
    @Override
    public BoolVariants isEmbedded(int slotIndex){
        return BoolVariants.NOT_SUPPORTED;
    }


    @Override
    public BoolVariants isOpportunistic(int slotIndex){
        return BoolVariants.NOT_SUPPORTED;
    }

    /**
     * Returns the platform list without filtering it. This is null when the permission check
     * fails, the manager is missing or an exception occurs, so callers must check for null.
     */
    @Override
    public List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        List<SubscriptionInfo> res = null;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled()&&subMngr!=null){
                res = subMngr.getActiveSubscriptionInfoList();
            }
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: getActiveSubscriptionInfo()");
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Three states, so that a caller can tell "not available on this OS" apart from a real false
     * answer.
     */
    public enum BoolVariants {
        NOT_SUPPORTED,
        TRUE,
        FALSE;
    }
}
