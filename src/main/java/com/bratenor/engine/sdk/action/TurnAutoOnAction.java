/*
 * Queued on the SDK_TASKS pool, this task switches auto mode on through the service context's
 * command object when it runs, then logs the change.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

public class TurnAutoOnAction extends WeFiRunnable {
    
    public TurnAutoOnAction() {
        super(PoolExecutor.SDK_TASKS, "TurnAutoOnAction");
    }

    @Override
    public void onRun() {
        SingleServiceContext.getInstance().cmds().setAutoMode(true);
        SdkService.LOG.i("turned AutoMode on");
    }

}
