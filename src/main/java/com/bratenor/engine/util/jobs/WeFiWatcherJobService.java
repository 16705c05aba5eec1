/*
 * Schedules a persisted job every 15 minutes that runs the watchdog check from WeFiWatcherReceiver
 * and records an analytics event. Scheduling is skipped while a pending job with the same fixed id
 * exists, so repeated calls do not reset the period. The job's work is synchronous: onStartJob
 * finishes the job before it returns. Helpers cancel every job of the app, or one job by id.
 */
package com.bratenor.engine.util.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.bratenor.engine.util.WeFiWatcherReceiver;
import com.bratenor.infra.AnalyticsManager;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

public class WeFiWatcherJobService extends JobService
{
    private static final String TAG = WeFiWatcherJobService.class.getSimpleName();
    private static final long PERIODIC_INTERVAL = 15 * 60 * 1000L; // 15 minutes
    private static final String ACTION = "WeFiPeriodicWatcher";
    private static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.PERIODIC_WATCHER);
    public static int JOB_ID = 60036448;
    public static void schedulePeriodicJob(Context context)
    {
        LOG.d("WeFiWatcherJobService -> schedulePeriodicJob ");
        ComponentName serviceName = new ComponentName(context, WeFiWatcherJobService.class);

        // setPersisted keeps the job across reboots and needs the RECEIVE_BOOT_COMPLETED
        // permission; 15 minutes is the shortest periodic interval Android allows.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, serviceName).setPersisted(true).setPeriodic(PERIODIC_INTERVAL).build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null && ! isJobScheduled(context, JOB_ID)){
            jobScheduler.schedule(jobInfo);
            LOG.d("WeFiWatcherJobService -> schedulePeriodicJob -> Scheduling -> job: "  + JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        LOG.d("WeFiWatcherJobService -> Scheduling -> onStartJob: " + jobParameters.toString());

        WeFiWatcherReceiver.WeFiWatcherReceiverImpl.onReceive(getApplicationContext(), ACTION);
        AnalyticsManager.getInstance().trackEvent(ACTION, 1L, TAG);

        // The work has already completed on this thread, so the job is finished right away; false
        // asks for no retry of this run, and the periodic schedule continues.
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        LOG.d("WeFiWatcherJobService -> Scheduling -> onStopJob: " + jobParameters.toString());
        // Returning true asks the scheduler to run the job again if it is stopped early.
        return true;
    }

    private static boolean isJobScheduled(Context context, int jobId)
    {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
        {
            for (JobInfo pendingJob : jobScheduler.getAllPendingJobs())
            {
                if (pendingJob.getId() == jobId)
                {
                    LOG.d("WeFiWatcherJobService -> isJobScheduled -> The job already scheduled: " + JOB_ID);
                    return true;
                }
            }
        }
        return false;
    }

    public static void cancelAllJobs(Context context)
    {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
        {
            // cancelAll removes every job this app has scheduled, not only the watchdog job.
            jobScheduler.cancelAll();
            LOG.d("WeFiWatcherJobService -> All jobs is canceled");
        }
    }

    public static void finishJob(Context context, int jobID)
    {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
        {
            // The job is cancelled only if its id is pending; an unknown id leaves the scheduler
            // untouched.
            for (JobInfo pendingJob : jobScheduler.getAllPendingJobs())
            {
                if (pendingJob.getId() == jobID)
                {
                    jobScheduler.cancel(jobID);
                    LOG.d("WeFiWatcherJobService -> The job: " + jobID +  " is canceled");
                    break;
                }
            }
        }
    }
}
