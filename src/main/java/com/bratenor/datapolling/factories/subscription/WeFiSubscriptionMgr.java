/*
 * Picks an OS-specific subscription reader once, at construction time, and copies every per-slot
 * field from it into a new WeFiSubscriptionInfo. The choice depends only on the API level, and
 * getSubscriptionInfoBySlotIndex asks the reader for each field in a separate call with the same
 * slot index. Fields the chosen reader cannot supply arrive as that reader's own defaults, such as
 * -1, null or NOT_SUPPORTED.
 */
package com.bratenor.datapolling.factories.subscription;

import android.content.Context;
import android.os.Build;

import com.bratenor.datapolling.factories.subscription.model.WeFiSubscriptionInfo;

public class WeFiSubscriptionMgr {
    private static String TAG = "WeFiSubscriptionMgr";

    private SubscriptionMgrItf subscriptionMgr = null;

    public WeFiSubscriptionMgr(Context context){
        // For example, API 27 gets the base reader, API 28 gets the Pie reader, and API 29 or
        // later gets the Q reader.
        if (android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
            // OS dependent source: up to OS 8.1
            subscriptionMgr = new WeFiSubscriptionBase(context);
        } else if (android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            // OS dependent source: OS 9
            subscriptionMgr = new WeFiSubscriptionPie(context);

        } else{
            // OS dependent source: from OS 10 and up
            subscriptionMgr = new WeFiSubscriptionQ(context);
        }
    }



    /**
     * Always returns a fresh object. With the base reader, each getter refetches the active
     * subscription list, so the fields come from separate reads rather than one snapshot of SIM
     * state.
     */
    public WeFiSubscriptionInfo getSubscriptionInfoBySlotIndex(int slotIndex){
        WeFiSubscriptionInfo weFiSubscriptionInfo = new WeFiSubscriptionInfo();
        if (subscriptionMgr!=null){
                 weFiSubscriptionInfo.setMcc(subscriptionMgr.getMcc(slotIndex));
                 weFiSubscriptionInfo.setMnc(subscriptionMgr.getMnc(slotIndex));
                 weFiSubscriptionInfo.setCardId(subscriptionMgr.getCardId(slotIndex));
                 weFiSubscriptionInfo.setCarrierId(subscriptionMgr.getCarrierId(slotIndex));
                 weFiSubscriptionInfo.setSimSlotIndex(subscriptionMgr.getSimSlotIndex(slotIndex));
                 weFiSubscriptionInfo.setSubscriptionId(subscriptionMgr.getSubscriptionId(slotIndex));
                 weFiSubscriptionInfo.setSubscriptionType(subscriptionMgr.getSubscriptionType(slotIndex));
                 weFiSubscriptionInfo.setIccId(subscriptionMgr.getIccId(slotIndex));
                 weFiSubscriptionInfo.setNumber(subscriptionMgr.getNumber(slotIndex));
                 weFiSubscriptionInfo.setMccString(subscriptionMgr.getMccString(slotIndex));
                 weFiSubscriptionInfo.setMncString(subscriptionMgr.getMncString(slotIndex));
                 weFiSubscriptionInfo.setGroupUuid(subscriptionMgr.getGroupUuid(slotIndex));
                 weFiSubscriptionInfo.setCountryIso(subscriptionMgr.getCountryIso(slotIndex));
                 weFiSubscriptionInfo.setDisplayName(subscriptionMgr.getDisplayName(slotIndex));
                 weFiSubscriptionInfo.setCarrierName(subscriptionMgr.getCarrierName(slotIndex));
                 weFiSubscriptionInfo.setIsEmbedded(subscriptionMgr.isEmbedded(slotIndex));
                 weFiSubscriptionInfo.setIsOpportunistic(subscriptionMgr.isOpportunistic(slotIndex));
        }
        return weFiSubscriptionInfo;
    }
}
