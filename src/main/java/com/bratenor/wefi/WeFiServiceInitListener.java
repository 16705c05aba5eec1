/*
 * Callback run in the engine process when the service context finishes initialising. It publishes
 * the analytics tracker, labels error reports as engine-process ones, subscribes NotifMan,
 * PopupMan and a new FtpMan to engine events, and sets the notification app name. On Xiaomi
 * devices it also turns wifi control off once. Any Throwable is reported and swallowed, so a
 * failure skips the remaining steps without reaching the caller.
 */
package com.bratenor.wefi;

import android.content.Context;
import android.os.Build;

import com.bratenor.dish.R;
import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.IServiceInitListener;
import com.bratenor.ftp.FtpMan;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.IAnalyticsTracker;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.notifications.NotifMan;
import com.bratenor.popups.PopupMan;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WeFiServiceInitListener implements IServiceInitListener {

    protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WeFiApplication);
    private final IAnalyticsTracker m_analyticsTracker;

    public WeFiServiceInitListener(IAnalyticsTracker analyticsTracker) {
        m_analyticsTracker = analyticsTracker;
    }

    @Override
    public void onInitFinished(final Context ctx, EngineEventsLstnr evtLstnr) {
        try {
            LOG.i("WeFiServiceInitListener.onInitFinished - register notifications manager and sound manager on sevice events listener");

            // initialize globals to be accessible everywhere
            AnalyticsManager.setAnalyticsTracker(m_analyticsTracker);
            ErrorReportsMngr.setProcess("Engine Process");

            // handle all engine events
            evtLstnr.add(NotifMan.getInstance());
            evtLstnr.add(PopupMan.getInstance());

            // "WeFi" is the fallback when reading config_app_name throws; that failure is reported
            // with the resource id and the context, and setup carries on.
            String appName = "WeFi";
            try {
                appName = ctx.getString(R.string.config_app_name);
            } catch (Throwable e) {
                ErrorReportsMngr.errorReport(e, " res=" + R.string.config_app_name, ", ctx=", ctx);
            }
            NotifMan.getInstance().setAppName(appName);

            final FtpMan ftpMan = new FtpMan();
            evtLstnr.add(ftpMan);

            // on Xiaomi devices, turn off wifi control once
            if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                // Runs only while the one-time flag is set; clearing the flag afterwards means a
                // later re-enable of wifi control is left alone on subsequent runs.
                if (EnginePrefs.getInstance().getWifiControl1tc()) {
                    EnginePrefs.getInstance().setWifiControl(false);
                    EnginePrefs.getInstance().setWifiControl1tc(false);
                }
            }
        } catch(Throwable e) {
            ErrorReportsMngr.errorReport(e);
        }
    }

}
