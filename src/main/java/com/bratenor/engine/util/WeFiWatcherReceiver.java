/*
 * Watchdog that decides whether to start the engine service and keeps itself rescheduled. Each
 * broadcast enqueues the periodic work and then passes its action to the shared implementation,
 * which the periodic job service also calls. The implementation reads the watchdog, quit, dormant,
 * run-permission, EULA and privacy-policy flags, plus a pause flag stored as text in a private
 * file. When they allow it, it starts the service and re-arms a 30-second alarm back into this
 * receiver. It may also broadcast a EULA reminder, and it kills its own process when quit was
 * pressed.
 */
package com.bratenor.engine.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.util.jobs.WeFiPeriodicWatcher;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.FlowLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class WeFiWatcherReceiver extends BroadcastReceiver
{

	public WeFiWatcherReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("WeFiWD", BaseUtilExt.buildStr("WeFiWatcherReceiver - onReceive:", intent));
		// The periodic work is enqueued on every broadcast before the checks run, so it is
		// requested whatever the outcome.
		WeFiPeriodicWatcher.enqueuePeriodicWork(context);
		String action = intent.getAction();
		WeFiWatcherReceiverImpl.onReceive(context, action);
	}

	public static class WeFiWatcherReceiverImpl
	{
		/**
		 * Synchronized on the class, so a broadcast and a job run cannot evaluate the flags and
		 * act on them at the same time; SetAlarm shares this lock.
		 */
		public synchronized static void onReceive(Context context, String action)
		{
			try
			{
				SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext(true));
				EnginePrefs.getInstance().loadPrefs(context.getApplicationContext());

				boolean isWatchDogEnabled =  SingleServiceContext.settingChanger().getWatchDogEnabled();
				boolean isQuitButtonPressed = EnginePrefs.getInstance().isQuitButtonWasPressed();
				boolean isQuitInProgress = EnginePrefs.getInstance().getQuitInProgress();
				boolean isWeFiRunningAllowed = SingleServiceContext.getInstance().checkWeFiRunAllowed();
				boolean isStayInDormant = EnginePrefs.getInstance().isStayInDormant();
				boolean showEulaReminder = WeFiPrefsDefaults.getInstance().ui_ShowEulaReminder();
				boolean eulaRequired = WeFiPrefsDefaults.getInstance().ui_getIsEulaRequired();
				boolean eulaApproved = SingleWeFiApp.isEulaAlreadyApproved(context);
				boolean eulaCancelled = SingleWeFiApp.isEulaRejected(context);
				boolean isPPCancelled = SingleWeFiApp.isPrivacyPolicyRejected(context);
				// Passing false makes false the fallback when the file is missing or unreadable; a
				// missing file is also created holding false.
				boolean pauseState = getPauseState(context, false);

				StringBuilder builder = new StringBuilder().
						append("WWR ").append(action).append(", isWatchDogEnabled= ").append(isWatchDogEnabled).
						append(", !isQuitButtonPressed= ").append(!isQuitButtonPressed).
						append(", isQuitInProgress= ").append(isQuitInProgress).
						append(", isStayInDormant= ").append(isStayInDormant).
						append(", isWeFiRunningAllowed= ").append(isWeFiRunningAllowed).
						append(", showEulaReminder= ").append(showEulaReminder).
						append(", isEulaApproved= ").append(eulaApproved).
						append(", isEulaRequired= ").append(eulaRequired).
						append(", isEulaCancelled= ").append(eulaCancelled).
						append(", isPPCancelled= ").append(isPPCancelled).
						append(", !pauseState= ").append(!pauseState).
						append(" ==> ");

				Log.i("WeFiWD", "result is " + builder);

				// The EULA clause reduces to !eulaRequired || eulaApproved: required and not
				// approved blocks launch, while not required launches regardless of approval. When
				// the launch conditions hold, the alarm is re-armed even during a quit; only the
				// service start is skipped.
				if (isWatchDogEnabled && !isQuitButtonPressed && isWeFiRunningAllowed && !isStayInDormant &&
						(!eulaRequired || (eulaRequired && eulaApproved)) && !pauseState)
				{
					if (!isQuitInProgress)
					{
						Log.i("WeFiWD", "SingleWeFiApp.startEngineService with false");
						SingleWeFiApp.startEngineService(false, context, null);
						builder.append("launching");
					}
					SetAlarm(context);
				}
				else
				{
					builder.append("not launching");
				}

				// The reminder does not depend on the launch decision: it goes out when the EULA
				// is required but neither approved nor rejected, the privacy policy is not
				// rejected, and quit was not pressed.
				if (showEulaReminder && !isQuitButtonPressed && !eulaApproved && eulaRequired && !eulaCancelled && !isPPCancelled)
				{
					Intent eulaIntent = new Intent("eulaReminderAction");
					SingleServiceContext.getInstance().App().getApplicationContext().sendBroadcast(eulaIntent);
					builder.append(", eula reminder");
				}

				// The summary is logged before the kill, so the final line is written; the kill is
				// held back while a quit is already in progress.
				if (isQuitButtonPressed && !isQuitInProgress)
				{
					builder.append(", pk");
					FlowLogger.i(builder);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				else
				{
					FlowLogger.i(builder);
				}
			}
			catch (Throwable ex)
			{
				// Any failure, initialisation included, is reported and swallowed, and the
				// remaining steps are skipped for that call.
				ErrorReportsMngr.errorReport(ex);
			}
		}


        /**
         * Joins all lines without separators and parses the result with Boolean.parseBoolean, so
         * only "true" (ignoring case) gives true, while empty or other text gives false. The
         * parameter is the value returned when reading fails.
         */
        private static boolean getPauseState(Context context, boolean pauseState){
            try {
                InputStream inputStream = context.openFileInput("config.txt");

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    pauseState = Boolean.parseBoolean(stringBuilder.toString());
                }
            }
            catch (FileNotFoundException e) {
                Log.e("getPauseState() ", "File not found: " + e.toString());
                // Writing the default here creates the file, so later calls read it instead of
                // landing in this branch.
                setPauseState(pauseState, context);
            } catch (IOException e) {
                Log.e("getPauseState() ", "Can not read file: " + e.toString());
            } catch (Exception e) {
                Log.e("getPauseState() ", "Exception: " + e.toString());
            }
            return pauseState;
        }

        private static void setPauseState(boolean pauseState, Context context){
            Log.e("setPauseState() ", "<<< " + pauseState);
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
                outputStreamWriter.write(Boolean.toString(pauseState));
                outputStreamWriter.close();
                Log.e("setPauseState() ", "<<< ok");
            }
            catch (Exception e) {
                Log.e("setPauseState() ", "Exception: " + e.toString());
            }
        }


		/**
		 * Request code 0 and the same flags reuse one PendingIntent, so each call replaces the pending
		 * alarm instead of adding one. The alarm targets WeFiWatcherReceiver, so this repeats
		 * about every 30 s while launch conditions hold.
		 */
		public synchronized static void SetAlarm(Context context)
		{
			if (SingleServiceContext.settingChanger().getWatchDogAlarmEnabled())
			{
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent(context, WeFiWatcherReceiver.class);
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
				am.set(AlarmManager.RTC_WAKEUP, WeFiTimeType.currentTimeMillis() + 30*1000, pi); // 30 seconds
			}
		}
	}
}
