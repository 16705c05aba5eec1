/*
 * Builds this engine's WeFiEngineAppInfo snapshot and broadcasts it to other engine apps.
 * getCurrentEngineAppInfo reads package data, EnginePrefs, WeFiPrefsDefaults and permission states
 * into one object. sendInitServiceIntent wraps that snapshot in the init-service action that
 * InitServiceReceiver listens for, and sendUpdateCustomCounterIntent sends it with a counter
 * update. Both broadcasts require INSTANCES_PERMISSION of their receivers.
 */
package com.bratenor.engine.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratenor.core.CoreFactory;
import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeFiAppMasterType;
import com.bratenor.sdk.common.WeFiEngineAppInfo;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * MultipleInstancesHelper is a helper class that has an ability to send WeFiEngineAppInfo to other applications
 */
public class MultipleInstancesHelper {

    /**
     * Extra key for a flag that sendInitServiceIntent always sends as false.
     */
    private static final String LOCALLY_UXT_ENABLE = "locallyUxtEnable";
    /**
     * Shared by InitServiceReceiver's intent filter and the broadcast sent here, so the two must
     * stay equal.
     */
    public static final String INIT_SERVICE_INTENT_ACTION = "initServiceCheck";
    public static final String APP_INFO = "applicationInfo";
    public static final String API_KEY = "apiKey";
    public static final String COUNTER_NAME = "counterName";
    public static final String COUNTER_OPERATION = "CounterOperation"; // WeANDSFCounterOperation
    public static final String COUNTER_VALUE = "counterValue";
    /**
     * Extra key for the first-run-after-install flag, which the receiver reads with a false
     * default.
     */
    public static final String NEW_PACKAGE_FIRST_RUN = "newPackageFirstRun";

    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.MULTIPLE_INSTANCES);
    public static final String UPDATE_CUSTOM_COUNTER_INTENT_ACTION = "updateCustomCounter";
    /** Signature permission (manifest): only engine apps signed with this app's key send or receive these intents. */
    public static final String INSTANCES_PERMISSION = "com.bratenor.engine.permission.MULTIPLE_INSTANCES";

    /**
     * getCurrentEngineAppInfo - returns WeFiEngineAppInfo based on current engine Information
     * @param ctx - current context
     * @return WeFiEngineAppInfo
     */
    public static WeFiEngineAppInfo getCurrentEngineAppInfo(Context ctx) {

        // Works on the application context, so the snapshot does not depend on which component
        // passed the context in.
        Context realCtx = ctx.getApplicationContext();
        WeFiEngineAppInfo currAppInf = null;
        String packageName = realCtx.getPackageName();
        String engVersion = WeFiVersionManager.weFiVer();
        long installDate = EnginePrefs.getInstance().installTime();
        // An install time of 0 means it has not been stored yet. The version update check is run
        // so the second read returns the stored time, which the receivers' install-date tie-breaks
        // compare.
        if (installDate == 0) // install time not stored yet - run the version update check to set it
        {
            UpgradeManager.getInstance().checkVersionUpdate();
            installDate =  EnginePrefs.getInstance().installTime();
        }
        String connUrl = SingleServiceContext.settingChanger().getConnectivityServerUrl();

        PackageManager pm = realCtx.getPackageManager();
        int versionCode = 0;
        String versionName="";
        try {
            // If the package lookup fails, the version code stays 0 and the version name stays "",
            // and the snapshot is still built.
            PackageInfo pkginf = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            versionCode = pkginf.versionCode;
            versionName = pkginf.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("failed to get package info for ", packageName);
        }

        // Sets the context before the PermissionType states are read in the constructor call
        // below.
        PermissionType.setContext(realCtx);

        currAppInf = new WeFiEngineAppInfo(packageName, versionCode,
                versionName,
                engVersion, installDate, null,
                WeFiAppMasterType.UNKNOWN, null,
                WeFiPrefsDefaults.getInstance().engine_getFindWifiByLocation(),
                WeFiPrefsDefaults.getInstance().engine_getFindWifiByProvider(),
                connUrl,
                PermissionType.READ_PHONE_STATE.enabled(),
                PermissionType.ACCESS_FINE_LOCATION.enabled(),
                PermissionType.IGNORING_BATTERY_OPTIMIZATIONS.enabled()
        );

        // UXT is reported as enabled only when both the local flag and the server flag are set.
        // This is the value that decideUxt compares between apps.
        currAppInf.setUxtEnable( EnginePrefs.getInstance().getWfUxtEnabledLocally() && 
        					     EnginePrefs.getInstance().getServerUxtEnabled());
        currAppInf.setClientMode( EnginePrefs.getInstance().monitorMode());
        currAppInf.setBuildPriority(WeFiPrefsDefaults.getInstance().engine_getBuildPriority()); 
        currAppInf.setInstallationTag( EnginePrefs.getInstance().getInstallationTag());
        currAppInf.setConnectionManager( EnginePrefs.getInstance().getConnectionManager());
        currAppInf.setServerId( EnginePrefs.getInstance().getWfServerId());
        currAppInf.setDomainId( EnginePrefs.getInstance().getDomainId());

        currAppInf.setMeasurer( EnginePrefs.getInstance().getMeasurer());
        currAppInf.setCpVer(CoreFactory.GetVersionObject().toString());

        currAppInf.setFullMeasurements(WeFiPrefsDefaults.getInstance().engine_getFullMeasurements());
        currAppInf.setFwByProviderTruConnect(WeFiPrefsDefaults.getInstance().engine_getFindWifiByProviderTruConnect());

        return currAppInf;
    }

    /**
     * sendInitServiceIntent - creates instance of WeFiEngineAppInfo object based on current engine information & send it to other applications launched with the engine
     * @param ctx - context of current engine
     * @param reason
     * @param pkgName - package name to sent the intent to, if null, send to all applications with that action
     */
    public static void sendInitServiceIntent(Context ctx, String reason, String pkgName)
    {

        Context realContext = ctx.getApplicationContext();
        WeFiEngineAppInfo appinf= MultipleInstancesHelper.getCurrentEngineAppInfo(realContext);
        LOG.d("sending init Service Intent due to ",reason," for:", appinf);
        Intent intent = new Intent();
        // A null package name leaves the intent untargeted, so it reaches every registered
        // receiver of the action that holds the permission.
        if (pkgName!=null) {
            LOG.d("Pkg set to: ", pkgName);
            intent.setPackage(pkgName);
        }
        intent.setAction(MultipleInstancesHelper.INIT_SERVICE_INTENT_ACTION);
        // Includes apps in the stopped state, so their receivers can also get the broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(APP_INFO, appinf);
        intent.putExtra(LOCALLY_UXT_ENABLE, false);
        intent.putExtra(NEW_PACKAGE_FIRST_RUN, EnginePrefs.getInstance().getFirstRunAfterInstall());
        // The snapshot is rebuilt on every call, so it carries whatever role flags the caller has
        // just written to EnginePrefs.
        realContext.sendBroadcast(intent, INSTANCES_PERMISSION);

    }

    /**
     * sendUpdateCustomCounterIntent send update custom counter intent
     * @param ctx - current context
     * @param counterName - counter to update
     * @param cnt - operation to do
     * @param counterValue - counter value
     */
    public static void sendUpdateCustomCounterIntent(Context ctx, String apiKey, String counterName, WeANDSFCounterOperation cnt, long counterValue)
    {

        WeFiEngineAppInfo curr = getCurrentEngineAppInfo(ctx);
        LOG.d("sending Update Custom Counter Intent for ", curr.getPackageName());
        // No package is set, so every receiver of this action that holds the permission gets the
        // counter update. The operation is sent as its value() rather than as the enum itself.
        Intent i = new Intent(UPDATE_CUSTOM_COUNTER_INTENT_ACTION);
        i.putExtra(APP_INFO, curr);
        i.putExtra(API_KEY, apiKey);
        i.putExtra(COUNTER_NAME, counterName);
        i.putExtra(COUNTER_OPERATION, cnt.value());
        i.putExtra(COUNTER_VALUE, counterValue);

        Context realContext = ctx.getApplicationContext();
        realContext.sendBroadcast(i, INSTANCES_PERMISSION);
    }
}
