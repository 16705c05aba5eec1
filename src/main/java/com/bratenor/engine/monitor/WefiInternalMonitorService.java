/*
 * Android service that sets up the single-service WeFi app and hands its monitor spec to the base
 * monitor service before that base class runs its own creation; on destroy it only logs around the
 * base teardown.
 */
package com.bratenor.engine.monitor;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.monitor.infra.BaseMonitorService;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WefiInternalMonitorService extends BaseMonitorService
{
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
    public WefiInternalMonitorService()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        // The app is initialised with a new SingleServiceContext before getInstance() is read
        // below, and the spec info is set before super.onCreate() runs.
        SingleWeFiApp.init(getApplicationContext(), new SingleServiceContext());

        setSpecInfo(SingleServiceContext.getInstance().getSpecificMonitorInfo());

        super.onCreate();

        LOG.i("WefiInternalMonitorService.onCreate finished successfully");
    };

    @Override
    public void onDestroy()
    {
        LOG.i("WefiInternalMonitorService.onDestroy started");
        // Teardown is left entirely to the base class; the log lines only mark its start and
        // successful end.
        super.onDestroy();
        LOG.i("WefiInternalMonitorService.onDestroy finished successfully");
    };
}
