/*
 * A JobScheduler service that reloads the catalog feed on the app's background executor.
 * startBackgroundUpdate schedules it every six hours on any network under a fixed job id.
 * Scheduling again therefore replaces the earlier job instead of adding a second one.
 */
package com.altero.pugpigbolt.work;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;

import java.util.concurrent.TimeUnit;

/**
 * Refreshes the catalog feed in the background, every few hours while the device is online.
 */
public class BoltWorker extends JobService {
    public static final int JOB_ID = 1;

    public static void startBackgroundUpdate() {
        Context context = App.getContext();
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, BoltWorker.class))
                .setPeriodic(TimeUnit.HOURS.toMillis(6))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }

    @Override
    public boolean onStartJob(@Nullable JobParameters params) {
        // The load runs off the main thread. A failure is only logged, and jobFinished is called
        // without rescheduling whether or not the load succeeded.
        App.INSTANCE.backgroundExecutor.execute(() -> {
            try {
                App.getCatalogFeed().load();
            } catch (Exception e) {
                App.getLog().w("Background update failed: %s", e);
            }
            if (params != null) {
                jobFinished(params, false);
            }
        });
        // True tells the system the work continues after this method returns, until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks the system to reschedule the job when it is stopped before finishing.
        return true;
    }
}
