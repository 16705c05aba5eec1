/*
 * Exercises the watchdog that starts the engine. WeFiWatcherReceiver and WeFiWatcherJobService
 * start SdkService only when the EULA and privacy policy files exist and the quit flag is unset;
 * they always re-arm the periodic job, and when running is allowed they also set an alarm aimed
 * back at the receiver. UpdateReceiver sets an RTC restart alarm for the app's package when the
 * package is replaced. setUp initialises the app as the engine process, which arms the job, then
 * cancels the job and the alarm so each test sees only what it triggers itself; tearDown stops the
 * Engine.
 */
package com.bratenor.engine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;

import com.bratenor.engine.Engine;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.engine.util.jobs.WeFiWatcherJobService;
import com.bratenor.infra.SingleWeFiApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WatchdogTest
{
	private Application m_app;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
		// The process name is set before init, so init runs in a process named with the engine's
		// ":wefiengine" suffix; the assertion below shows that this init arms the watchdog job.
		ShadowApplication.setProcessName(m_app.getPackageName() + ":wefiengine");
		SingleWeFiApp.init(m_app, new SingleServiceContext());
		// The engine start armed the watchdog; each case below starts from nothing armed.
		assertEquals(WeFiWatcherJobService.JOB_ID, jobs().getAllPendingJobs().get(0).getId());
		jobs().cancelAll();
		// Cancelling takes a PendingIntent that matches the armed one: a broadcast with request
		// code 0 and an Intent for WeFiWatcherReceiver.
		alarms().cancel(PendingIntent.getBroadcast(m_app, 0, new Intent(m_app, WeFiWatcherReceiver.class), PendingIntent.FLAG_IMMUTABLE));
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	@After
	public void tearDown()
	{
		// Stops any engine started by setUp's init or by a receiver during the test.
		Engine.stop();
	}

	@Test
	public void broadcastStartsTheEngineAndArmsTheWatchdogWhenRunningIsAllowed()
	{
		// With both approval files present, running is allowed.
		SingleWeFiApp.createEulaFile(m_app, true);
		SingleWeFiApp.createPrivacyPolicyFile(m_app, true);

		new WeFiWatcherReceiver().onReceive(m_app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		Intent started = shadowOf(m_app).getNextStartedService();
		assertEquals(SdkService.class.getName(), started.getComponent().getClassName());
		assertEquals(WeFiWatcherJobService.JOB_ID, jobs().getAllPendingJobs().get(0).getId());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		// The alarm's saved intent targets the receiver itself, so the watchdog fires again on its
		// own.
		assertEquals(WeFiWatcherReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noStartBeforeTheEulaIsApprovedNorAfterQuit()
	{
		// Without the approval files nothing is started.
		new WeFiWatcherReceiver().onReceive(m_app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(m_app).getNextStartedService());

		SingleWeFiApp.createEulaFile(m_app, true);
		SingleWeFiApp.createPrivacyPolicyFile(m_app, true);
		// commit writes synchronously, so the receiver already sees the quit flag, which blocks
		// the start even though both files exist.
		m_app.getSharedPreferences("engine_prefs", Context.MODE_PRIVATE).edit().putBoolean("quit_button_pressed", true).commit();
		new WeFiWatcherReceiver().onReceive(m_app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(m_app).getNextStartedService());
		// No start also means no alarm.
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		// The periodic job is re-armed whatever the flags decide.
		assertNotNull(jobs().getPendingJob(WeFiWatcherJobService.JOB_ID));
	}

	@Test
	public void thePeriodicJobStartsTheEngineAndEndsWithoutARetry()
	{
		SingleWeFiApp.createEulaFile(m_app, true);
		SingleWeFiApp.createPrivacyPolicyFile(m_app, true);
		WeFiWatcherJobService job = Robolectric.setupService(WeFiWatcherJobService.class);

		// The JobParameters carry only the job id; all other arguments are null, 0 or false.
		job.onStartJob(new JobParameters(null, null, WeFiWatcherJobService.JOB_ID, null, null, null, 0, false, false, false, null, null, null));

		assertEquals(SdkService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
		assertTrue(shadowOf(job).getIsJobFinished());
		// jobFinished must be called with reschedule false.
		assertFalse("a periodic job keeps its period", shadowOf(job).getIsRescheduleNeeded());
	}

	@Test
	public void packageReplacedSetsTheRestartAlarm()
	{
		// Registers a launcher activity in the package manager before the update broadcast; the
		// restart alarm's intent is checked below to target the app's package.
		addLauncher(m_app);
		SecurityManager old = System.getSecurityManager();
		// NoExit is installed only around onReceive and restored in finally, so the rest of the
		// run keeps the previous manager.
		System.setSecurityManager(new NoExit());
		try
		{
			new UpdateReceiver().onReceive(m_app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		} finally
		{
			System.setSecurityManager(old);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		// RTC alarms go by wall-clock time.
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(m_app.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getPackageName());
	}

	/** UpdateReceiver exits the process after setting the alarm; the test JVM must stay. */
	private static class NoExit extends SecurityManager
	{
		@Override
		public void checkExit(int status)
		{
			// Throwing here refuses System.exit, so the test JVM keeps running.
			throw new SecurityException("exit " + status);
		}

		/**
		 * Empty, so every permission check other than exit passes.
		 */
		@Override
		public void checkPermission(java.security.Permission perm)
		{
		}
	}

	/** The app's start activity (the UI's, outside these tests). */
	public static void addLauncher(Context ctx)
	{
		// The component is named by a string, so the activity class itself need not exist for the
		// package manager to list it.
		ComponentName main = new ComponentName(ctx, "com.bratenor.ui.main.WeFiApp");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
		try
		{
			// addIntentFilterForActivity throws a checked exception, which is wrapped so callers
			// need not declare it.
			shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private JobScheduler jobs()
	{
		return (JobScheduler) m_app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
	}

	private AlarmManager alarms()
	{
		return (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
	}
}
