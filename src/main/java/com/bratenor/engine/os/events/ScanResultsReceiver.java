/*
 * Stamps the scan arrival time on the OS state, then hands the scan on through the base class.
 */
package com.bratenor.engine.os.events;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.PoolExecutor;

/**
 * New scan results: the scan time is kept and the results are handed on.
 */
class ScanResultsReceiver extends EventReceiver
{
	ScanResultsReceiver(OsContext osCtx, PoolExecutor pool)
	{
		super(osCtx, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, pool);
	}

	@Override
	protected void handle(Intent intent)
	{
		// Set before getAndNotifyScan, so the new time is already in the OS state while the scan
		// is handed on.
		m_osCtx.osState().m_lastScanArrivedTime = WeFiTimeType.currentTimeMillis();
		getAndNotifyScan();
	}
}
