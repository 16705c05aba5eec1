/*
 * Gives timer tasks a name that goes into the error report of a failing run.
 */
package com.bratenor.util.infra;

import com.bratenor.infra.ers.ErrorReportsMngr;

import java.util.TimerTask;

/**
 * A named task for WeFiThreadPool's timer. A fault thrown by onTimerRun is reported.
 */
public abstract class WeFiTimerTask extends TimerTask
{
	private final String m_name;

	public WeFiTimerTask(String name)
	{
		m_name = name;
	}

	public abstract void onTimerRun();

	@Override
	public final void run()
	{
		// An exception escaping a TimerTask would end the Timer's thread and cancel every later
		// task.
		try
		{
			onTimerRun();
		} catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e, " in ", m_name);
		}
	}
}
