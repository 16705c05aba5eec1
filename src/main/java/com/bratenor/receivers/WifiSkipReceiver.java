/*
 * Takes the SSID from the intent, or else from the current connection, strips its quotes and adds
 * it to the skip mask. A disconnect is sent only when the app object is a SingleServiceContext
 * with commands available. In any other process the mask is still written. Any throwable is sent
 * to the error report instead of leaving onReceive.
 */
package com.bratenor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.wefi.utils.WifiMask;

/**
 * "Skip this Wi-Fi" (action com.bratenor.wifi.skip, registered in both processes): the network
 * named by the "ssid" extra, else the connected one, goes into the skip mask, and the engine
 * process disconnects from it.
 */
public class WifiSkipReceiver extends BroadcastReceiver
{
	public static final String ACTION = "com.bratenor.wifi.skip";
	public static final String EXTRA_SSID = "ssid";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String ssid = intent.getStringExtra(EXTRA_SSID);
			if (ssid == null)
			{
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
				// getSSID gives the name in double quotes, e.g. "Cafe", which is stored as Cafe. A
				// null, empty or unknown SSID ends the call with nothing stored.
				ssid = info == null ? null : info.getSSID();
			}
			if (ssid == null || ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid))
			{
				return;
			}
			WifiMask.addWifiToSkip(context, ssid.replace("\"", ""));
			SingleWeFiApp app = SingleWeFiApp.getInstance();
			if (app instanceof SingleServiceContext && app.cmds() != null)
			{
				app.cmds().disconnect();
			}
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}
}
