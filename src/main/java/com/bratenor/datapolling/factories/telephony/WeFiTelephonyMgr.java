/*
 * Wraps the platform TelephonyManager to read device identifiers, the line number, the subscriber
 * id and operator names, and returns null whenever a value cannot be read. The constructor passes
 * the context to PermissionType before any query runs. Identifier queries check the phone-state
 * permission first, then choose a platform call by API level. The two operator-name queries call
 * the manager without that check, and four operator and country queries return null outright.
 * Failures are logged or printed rather than thrown.
 */
package com.bratenor.datapolling.factories.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bratenor.datapolling.permissions.PermissionType;

public class WeFiTelephonyMgr implements TelephonyMngrItf {

    private static String TAG = "WeFiTelephonyMgr";

    private TelephonyManager telephonyManager;

    private Context mContext;

    /**
     * PermissionType receives the context here, before any method below calls
     * READ_PHONE_STATE.enabled().
     */
    public WeFiTelephonyMgr(Context context){
        this.mContext = context;
        PermissionType.setContext(context);
        telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }


    @Override
    public String getDeviceId(int slotIndex) {
        String res = null;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled()){
                // Below API 23 the device id is never read here, so older devices get null.
                if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    res = telephonyManager.getDeviceId(slotIndex);
                }
            }
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: getDeviceId()");
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String getLine1Number() {
        String res = null;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled()){
                res = telephonyManager.getLine1Number();
            }
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: getLine1Number()");
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String getMeid(int slotIndex) {
        String res = null;
        try {
            // The MEID is read only on CDMA phones, so a GSM device returns null here. getImei
            // applies the matching GSM-only rule.
            if (PermissionType.READ_PHONE_STATE.enabled()&&telephonyManager.getPhoneType()==TelephonyManager.PHONE_TYPE_CDMA){
                // Uses the dedicated call on API 26 and later, getDeviceId(slot) on API 23 to 25,
                // and, below that, getDeviceId() without a slot.
                if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    res = telephonyManager.getMeid(slotIndex);
                }else if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    res = telephonyManager.getDeviceId(slotIndex);
                }else{
                    // This form takes no slot argument, so on these older devices the slotIndex
                    // passed in has no effect.
                    res = telephonyManager.getDeviceId();
                }
            }
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: getMeid()");
        } catch (final Throwable e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String getImei(int slotIndex) {
        String res = null;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled()&&telephonyManager.getPhoneType()==TelephonyManager.PHONE_TYPE_GSM){
                if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    res = telephonyManager.getImei(slotIndex);
                }else if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    res = telephonyManager.getDeviceId(slotIndex);
                }else{
                    res = telephonyManager.getDeviceId();
                }
            }
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: getImei()");
        } catch (final Throwable e){
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String getNetworkOperatorName() {
        try {
            // No permission check is made before this call; any exception falls through to the
            // null return below.
            return telephonyManager.getNetworkOperatorName();
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: getNetworkOperatorName()");
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getNetworkOperator() {
        return null;
    }

    @Override
    public String getNetworkCountryIso() {
        return null;
    }

    @Override
    public String getSimCountryIso() {
        return null;
    }

    @Override
    public String getSimOperator() {
        return null;
    }

    @Override
    public String getSimOperatorName() {
        try {
            return telephonyManager.getSimOperatorName();
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: getSimOperatorName()");
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getSubscriberId() {
        String res = null;
        try {
            if (PermissionType.READ_PHONE_STATE.enabled()){
                res = telephonyManager.getSubscriberId();
            }
        } catch (SecurityException se){
            Log.e(TAG, "SecurityException: getSubscriberId()");
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }
}
