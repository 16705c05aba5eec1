/*
 * Application entry point run in each process of the app. onCreate registers a broadcast receiver,
 * starts Firebase and Realm, installs the notification resources, and then checks whether the
 * current process is the engine process. In the engine process it hooks WeFiServiceInitListener
 * into SingleServiceContext and initialises SingleWeFiApp with it. In any other process it hooks
 * WeFiGuiInitListener, sets up Crashlytics error reporting, and initialises SingleWeFiApp with a
 * GuiSingleWefiApp only once the EULA is approved. Both listeners share the one analytics tracker
 * built here.
 */
package com.bratenor.wefi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.bratenor.common.infra.CrashlyticsInterface;
import com.bratenor.dish.R;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.notifications.NotifMan;
import com.bratenor.receivers.WifiSkipReceiver;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.wefi.utils.WifiMask;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;
import java.util.Locale;

public class WeFi extends MultiDexApplication {
    /**
     * Application context kept for static access; it stays null until onCreate reaches its
     * assignment.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratenor.wifi.skip");
        // Registered at runtime, so every process that runs onCreate gets its own receiver
        // instance.
        registerReceiver(new WifiSkipReceiver(), intentFilter);

        FirebaseApp.initializeApp(getApplicationContext());
        WifiMask.saveWifiMaskToSkip(this);
        // Realm.init must come before the RealmConfiguration builder below is used.
        Realm.init(this);
        RealmConfiguration realmConfiguration = new RealmConfiguration
                .Builder()
                .name("wefi.realm")
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
        final WeFiAnalyticsTrackerImpl analyticsTracker = new WeFiAnalyticsTrackerImpl(this);
        context = getApplicationContext();
        NotifMan.setNotifRes(new WeFiNotifRes());
        if (isWefiEngineProcess(getApplicationContext())) {
            SingleServiceContext.setServiceInitListener(new WeFiServiceInitListener(analyticsTracker));
            SingleWeFiApp.init(getApplicationContext(), new SingleServiceContext());
            FlowLogger.i("WeFi engine running");
        } else {
            GuiSingleWefiApp.setGuiInitListener(new WeFiGuiInitListener(getApplicationContext(), analyticsTracker));
            ErrorReportsMngr.init(new CrashlyticsInterface());
            // Without an approved EULA the GUI process skips SingleWeFiApp.init entirely, leaving
            // only the GUI listener and error reporting set up.
            if (SingleWeFiApp.isEulaAlreadyApproved(getApplicationContext())) {
                SingleWeFiApp.init(getApplicationContext(), new GuiSingleWefiApp());
                FlowLogger.i("WeFi ui running");
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns true when the process whose pid equals this one has a name containing the
     * service_name string, compared after lowercasing both; e.g. a process named "pkg:Svc" with
     * suffix "svc" matches.
     */
    private boolean isWefiEngineProcess(Context context) {
        final String engineProcessNameSuffix = getApplicationContext().getString(R.string.service_name);
        final int pid = android.os.Process.myPid();
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcs = manager.getRunningAppProcesses();
        if(runningAppProcs != null) {
            for(final ActivityManager.RunningAppProcessInfo procInfo : runningAppProcs) {
                if(pid == procInfo.pid) {
                    if(procInfo.processName.toLowerCase(Locale.US).contains(engineProcessNameSuffix.toLowerCase())) {
                        return true;
                    }
                }
        }
    } else {
        // Fallback used only when the process list is null, not when it is empty, since an empty
        // list ends in false. It scans running services with no count limit and needs both the
        // name and the pid to match; only the process name is lowercased in this branch.
        final List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for(final ActivityManager.RunningServiceInfo procInfo : runningServices) {
            if(procInfo.process.toLowerCase(Locale.US).contains(engineProcessNameSuffix) && procInfo.pid == pid) {
                return true;
            }
        }
    }
    return false;
}
}
