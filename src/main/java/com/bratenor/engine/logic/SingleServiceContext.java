package com.bratenor.engine.logic;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.bratenor.dish.R;
import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.ers.ErrorReportsMngr;

import java.io.File;

/**
 * The engine process's app context: it runs the engine and serves the SDK clients.
 */
public class SingleServiceContext extends SingleWeFiApp
{
	private static volatile IServiceInitListener s_initListener;

	private final boolean m_fromWatchdog;
	private final ServiceCmds m_cmds = new ServiceCmds();

	public SingleServiceContext()
	{
		this(false);
	}

	public SingleServiceContext(boolean fromWatchdog)
	{
		m_fromWatchdog = fromWatchdog;
	}

	public static SingleServiceContext getInstance()
	{
		return (SingleServiceContext) SingleWeFiApp.getInstance();
	}

	/** Who hears that the engine finished its init. */
	public static void setServiceInitListener(IServiceInitListener listener)
	{
		s_initListener = listener;
	}

	/** In the engine process: starts the engine, then tells the init listener. */
	@Override
	protected void onInit()
	{
		Context ctx = App();
		String process = Application.getProcessName();
		if (process == null || !process.contains(ctx.getString(R.string.service_name)))
		{
			return;
		}
		try
		{
			EngineEventsLstnr events = Engine.start(ctx);
			IServiceInitListener listener = s_initListener;
			if (listener != null)
			{
				listener.onInitFinished(ctx, events);
			}
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e, " starting the engine");
		}
	}

	@Override
	public WeFiCmds cmds()
	{
		return m_cmds;
	}

	/** The portable core's folder (ends with a separator). */
	public String getCurrentCrossPlatformStorageLocation()
	{
		return new File(getHomeDir(), "crossplatform").getPath() + File.separator;
	}

	/** The Wi-Fi network, null when none is up. */
	public Network getWiFiNetwork()
	{
		ConnectivityManager cm = ConnMgr();
		for (Network network : cm.getAllNetworks())
		{
			NetworkCapabilities caps = cm.getNetworkCapabilities(network);
			if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
			{
				return network;
			}
		}
		return null;
	}
	// TEMP (owner: w9): the app-info list InitServiceReceiver uses.
	private final java.util.Map<String, com.bratenor.sdk.common.WeFiEngineAppInfo> m_appInfLst = new java.util.HashMap<>();

	public java.util.Map<String, com.bratenor.sdk.common.WeFiEngineAppInfo> getAppInfLst()
	{
		return m_appInfLst;
	}

	public void setInfoAvailable(boolean available)
	{
	}

	public void addAppInfo(com.bratenor.sdk.common.WeFiEngineAppInfo info)
	{
		m_appInfLst.put(info.getPackageName(), info);
	}

	public void saveAppInfLst()
	{
	}

	public boolean checkAppInfoListForMeasurer(String serverId)
	{
		return false;
	}

	public void setNextClientModeInCM()
	{
	}

	public boolean checkAppInfoListForUxt()
	{
		return false;
	}
}
