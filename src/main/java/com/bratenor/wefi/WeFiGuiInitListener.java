/*
 * Callback for the end of GUI initialisation in a non-engine process. It publishes the shared
 * analytics tracker, labels error reports as coming from the GUI process, and starts
 * WeFiFindWifiMgr with the GUI app's find-wifi client and this app's resource mapping.
 */
package com.bratenor.wefi;

import android.content.Context;

import com.bratenor.infra.AnalyticsManager;
import com.bratenor.infra.IAnalyticsTracker;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.common.IGuiInitListener;
import com.bratenor.ui.findwifi.WeFiFindWifiMgr;

public class WeFiGuiInitListener implements IGuiInitListener {

    private final Context m_appContext;
    private final IAnalyticsTracker m_analyticsTracker;

    /*package*/ WeFiGuiInitListener(Context appContext, IAnalyticsTracker analyticsTracker) {
        m_appContext = appContext;
        m_analyticsTracker = analyticsTracker;
    }

    @Override
    public void onGuiInitFinished() {
        // initialize globals to be accessible everywhere
        AnalyticsManager.setAnalyticsTracker(m_analyticsTracker);
        ErrorReportsMngr.setProcess("GUI Process");

        // initialize FW stuff
        WeFiFindWifiMgr.init(m_appContext, GuiSingleWefiApp.getInstance().getFindWiFiClient(), new WeFiFindWifiRes());
    }
}
