/*
 * JobScheduler entry point for notifications scheduled on API 21 and later. When the job fires, it
 * reads the title and message from the job extras and posts the notification.
 */
package com.syrevan.sdk;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.syrevan.sdk.managers.NotificationManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LocalNotificationJobService extends JobService
{

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        PersistableBundle bundle = jobParameters.getExtras();
        Log.d("syrevanSDK", "LocalNotificationJobService onStartJob") ;
        // Only key presence is checked, so a stored null value still reaches createNotification.
        if (bundle.containsKey("title") &&  bundle.containsKey("message"))
        {
            new NotificationManager().createNotification(this.getApplicationContext(), bundle.getString("title"), bundle.getString("message"));
        }
        // Returning false tells JobScheduler the work finished synchronously, so the job is not
        // kept running.
        return  false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Nothing runs in the background, so there is nothing to stop and no reschedule is
        // requested.
        return false;
    }
}
