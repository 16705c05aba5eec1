/*
 * The app object of the engine process. onInit starts the engine only in the process whose name
 * contains the service name; it first sets up the watcher receiver, periodic work and alarm, then
 * tells the init listener. The class also keeps the list of engine apps on the device, lazily
 * loaded from and saved to a Parcel file in the home folder. The measurer and UXT checks scan that
 * list, skipping this app's own package. getInitFailReason decides whether the engine may serve
 * clients.
 */
package com.bratenor.engine.logic;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Parcel;

import com.bratenor.dish.R;
import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.engine.util.WeFiWatcherReceiver;
import com.bratenor.engine.util.jobs.WeFiPeriodicWatcher;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.monitor.infra.SpecificMonitorInfo;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeFiEngineAppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine process's app context: it runs the engine and serves the SDK clients.
 */
public class SingleServiceContext extends SingleWeFiApp
{
	/**
	 * Static and volatile so it can be set before the app object exists and read on the init
	 * thread; onInit reads it once into a local.
	 */
	private static volatile IServiceInitListener s_initListener;

	private final boolean m_fromWatchdog;
	private final ServiceCmds m_cmds = new ServiceCmds();
	private static final String APP_INFO_FILE = "appInfoList";

	private Map<String, WeFiEngineAppInfo> m_appInfLst;
	private volatile boolean m_infoAvailable;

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
		// Other processes of the app return here with nothing started.
		if (process == null || !process.contains(ctx.getString(R.string.service_name)))
		{
			return;
		}
		InitServiceReceiver.registerReceiver(ctx);
		WeFiPeriodicWatcher.enqueuePeriodicWork(ctx);
		WeFiWatcherReceiver.WeFiWatcherReceiverImpl.SetAlarm(ctx);
		try
		{
			// Engine start failures are caught below and only reported, so the listener call and
			// onInit are skipped.
			EngineEventsLstnr events = Engine.start(ctx);
			IServiceInitListener listener = s_initListener;
			if (listener != null)
			{
				// The listener is called before events.onInit, so listeners it adds hear the
				// initial state.
				listener.onInitFinished(ctx, events);
			}
			events.onInit(SdkService.events().state());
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
		// Example: a home folder /data/h gives /data/h/crossplatform/ with the trailing separator.
		return new File(getHomeDir(), "crossplatform").getPath() + File.separator;
	}

	/** The Wi-Fi network, null when none is up. */
	public Network getWiFiNetwork()
	{
		ConnectivityManager cm = ConnMgr();
		for (Network network : cm.getAllNetworks())
		{
			NetworkCapabilities caps = cm.getNetworkCapabilities(network);
			// Returns the first network with Wi-Fi transport in getAllNetworks order; networks
			// whose capabilities come back null are skipped.
			if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
			{
				return network;
			}
		}
		return null;
	}

	/** The engine apps on this device by package, own included; loaded from the home folder on first use. */
	public synchronized Map<String, WeFiEngineAppInfo> getAppInfLst()
	{
		// Loaded once; after that the in-memory map is the source, and only saveAppInfLst writes
		// it back. A read failure leaves whatever entries were already put.
		if (m_appInfLst == null)
		{
			m_appInfLst = new HashMap<>();
			File file = new File(getHomeDir(), APP_INFO_FILE);
			if (file.exists())
			{
				Parcel parcel = Parcel.obtain();
				try
				{
					byte[] data = Files.readAllBytes(file.toPath());
					parcel.unmarshall(data, 0, data.length);
					// Rewinding to 0 is needed after unmarshall, or createTypedArrayList would
					// start reading at the end of the data.
					parcel.setDataPosition(0);
					for (WeFiEngineAppInfo inf : parcel.createTypedArrayList(WeFiEngineAppInfo.CREATOR))
					{
						m_appInfLst.put(inf.getPackageName(), inf);
					}
				} catch (Exception e)
				{
					ErrorReportsMngr.errorReport(e, " reading ", APP_INFO_FILE);
				} finally
				{
					// Recycled in finally so the pooled Parcel is returned even when reading
					// fails.
					parcel.recycle();
				}
			}
		}
		// The live map is returned, not a copy, so callers outside the lock see later changes.
		return m_appInfLst;
	}

	/** Adds or replaces the app's entry. */
	public synchronized void addAppInfo(WeFiEngineAppInfo inf)
	{
		// Keyed by package, so a second add for the same package replaces the first; the change
		// stays in memory until saveAppInfLst.
		getAppInfLst().put(inf.getPackageName(), inf);
	}

	public synchronized void saveAppInfLst()
	{
		Parcel parcel = Parcel.obtain();
		try (FileOutputStream out = new FileOutputStream(new File(getHomeDir(), APP_INFO_FILE)))
		{
			// Writes the whole list, replacing the file; the order follows the HashMap, not
			// insertion.
			parcel.writeTypedList(new ArrayList<>(getAppInfLst().values()));
			out.write(parcel.marshall());
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e, " writing ", APP_INFO_FILE);
		} finally
		{
			parcel.recycle();
		}
	}

	public void setInfoAvailable(boolean available)
	{
		m_infoAvailable = available;
	}

	/** True when another listed app measures for the same server. */
	public synchronized boolean checkAppInfoListForMeasurer(String serverId)
	{
		for (WeFiEngineAppInfo inf : otherApps())
		{
			if (inf.isMeasurer() && inf.compServerID(serverId))
			{
				return true;
			}
		}
		return false;
	}

	/** True when another listed app runs UXT. */
	public synchronized boolean checkAppInfoListForUxt()
	{
		for (WeFiEngineAppInfo inf : otherApps())
		{
			if (inf.isUxtEnable())
			{
				return true;
			}
		}
		return false;
	}

	/** Becoming the connection manager: back to the mode last asked by the API, else active. */
	public void setNextClientModeInCM()
	{
		ProvisionClientMode next = settingChanger().getLastClientModeRequestedByApi();
		// Example: a last API request of DONT_CARE, or none, gives ACTIVE_MODE; any other stored
		// request is applied as is.
		settingChanger().setMonitorMode(next == null || next == ProvisionClientMode.DONT_CARE ? ProvisionClientMode.ACTIVE_MODE : next);
	}

	/** The internal monitor service runs the watchdog check. */
	public SpecificMonitorInfo getSpecificMonitorInfo()
	{
		return new SpecificMonitorInfo("WefiInternalMonitorService",
				ctx -> WeFiWatcherReceiver.WeFiWatcherReceiverImpl.onReceive(ctx, "WefiInternalMonitorService"));
	}

	private List<WeFiEngineAppInfo> otherApps()
	{
		List<WeFiEngineAppInfo> others = new ArrayList<>();
		for (WeFiEngineAppInfo inf : getAppInfLst().values())
		{
			// Entries for this app's own package are left out, so the measurer and UXT checks look
			// only at other apps.
			if (!App().getPackageName().equals(inf.getPackageName()))
			{
				others.add(inf);
			}
		}
		return others;
	}

	// SDK clients
	private final List<WeANDSFCallingAppInfo> m_clientPackages = new CopyOnWriteArrayList<>();

	/** The engine may serve clients once the EULA (where required) is approved and it is not told to stay dormant. */
	public boolean checkWeFiRunAllowed()
	{
		return getInitFailReason() == null;
	}

	/** Why the engine may not run, or null when it may. */
	public WeFiEventsInitFailedReason getInitFailReason()
	{
		// The EULA is checked first, so when both conditions hold the reason is NOT_ACCEPTED_EULA.
		if (WeFiPrefsDefaults.getInstance().ui_getIsEulaRequired() && !isEulaAlreadyApproved(App()))
		{
			return WeFiEventsInitFailedReason.NOT_ACCEPTED_EULA;
		}
		if (EnginePrefs.getInstance().isStayInDormant())
		{
			return WeFiEventsInitFailedReason.STAY_IN_DORMANT_MODE;
		}
		return null;
	}

	public String getInitFailDescription(WeFiEventsInitFailedReason reason)
	{
		if (reason == null)
		{
			return null;
		}
		switch (reason)
		{
		case NOT_ACCEPTED_EULA:
			return "EULA not accepted";
		case STAY_IN_DORMANT_MODE:
			return "WeFi stays dormant";
		default:
			// Any other reason is described by its enum name.
			return reason.name();
		}
	}

	/** Records the app of a client the engine took in. */
	public void addPackage(WeANDSFCallingAppInfo app)
	{
		// The CopyOnWriteArrayList lets other threads iterate without a lock; add does not check
		// for duplicates, so the same app can be recorded twice.
		m_clientPackages.add(app);
	}
}
