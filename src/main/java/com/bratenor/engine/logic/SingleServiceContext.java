package com.bratenor.engine.logic;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine process's app context: it runs the engine and serves the SDK clients.
 */
public class SingleServiceContext extends SingleWeFiApp
{
	private final boolean m_fromWatchdog;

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

	@Override
	protected void onInit()
	{
	}

	@Override
	public WeFiCmds cmds()
	{
		return null;
	}

	// SDK clients (s8)
	private final List<WeANDSFCallingAppInfo> m_clientPackages = new CopyOnWriteArrayList<>();

	/** The engine may serve clients once the EULA (where required) is approved and it is not told to stay dormant. */
	public boolean checkWeFiRunAllowed()
	{
		return getInitFailReason() == null;
	}

	/** Why the engine may not run, or null when it may. */
	public WeFiEventsInitFailedReason getInitFailReason()
	{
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
			return reason.name();
		}
	}

	/** Records the app of a client the engine took in. */
	public void addPackage(WeANDSFCallingAppInfo app)
	{
		m_clientPackages.add(app);
	}
}
