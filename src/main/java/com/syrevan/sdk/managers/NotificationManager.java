/*
 * Builds and schedules local notifications, and holds the push token along with the Unity
 * listeners told about it. Init asks Firebase Instance ID for a token and hands it to
 * setPushToken, which stores it and forwards it to every registered listener; listeners added
 * later get no replay and must read getPushToken. emitLocalNotificationAfter schedules a delayed
 * notification through JobScheduler on API 21+ or through an exact AlarmManager broadcast below
 * that. Both paths end in createNotification, called from LocalNotificationJobService or
 * AlarmReceiver. The token and listener list belong to one instance, while the job id and alarm
 * request code are constants.
 */
package com.syrevan.sdk.managers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.syrevan.sdk.LocalNotificationJobService;
import com.syrevan.sdk.MainActivity;
import com.syrevan.sdk.R;
import com.syrevan.sdk.UnityCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class NotificationManager
{

    /**
     * Null until the first Firebase success; getPushToken reports that state as an empty string.
     */
    private String _pushToken;
    /**
     * Shared by the builder and the channel, since on API 26+ a notification must name an existing
     * channel id to be shown.
     */
    private final String CHANNEL_ID = "SyrevanPushChannel";
    /**
     * Request code for the alarm PendingIntent; cancelAllLocalNotifications must build a matching
     * intent with this same code to find it.
     */
    private final int ALARM_RECEIVER_REQUEST_ID = 111;
    /**
     * A single job id means scheduling again replaces any pending job, so only the latest local
     * notification stays scheduled on API 21+.
     */
    private final int JOB_SCHEDULER_JOB_ID = 222;
    private ArrayList<UnityCallback> callbacks;

    public NotificationManager()
    {
        callbacks = new ArrayList<UnityCallback>();
    }

    public void setPushToken(String token)
    {
        _pushToken = token;
        Log.d("syrevanSDK", "Push Token: " + token);
        //Unity notify
        for (UnityCallback cb:callbacks)
        {
            // Sent once per listener in registration order; with no listeners the token is only
            // stored and logged.
            UnityPlayer.UnitySendMessage(cb.gameObjectName, cb.methodName, token);
        }
    }

    public String getPushToken() {
        return (_pushToken == null) ? "" : _pushToken;
    }

    public void addPushTokenListener(String gameObjectName, String methodName)
    {
        UnityCallback cb = new UnityCallback(gameObjectName, methodName);
        // Duplicates are skipped through UnityCallback.equals, so registering the same pair twice
        // still yields one message per token.
        if (!callbacks.contains(cb))
        {
            callbacks.add(cb);
        }
    }

    public void removePushTokenListener(String gameObjectName, String methodName)
    {
        UnityCallback cb = new UnityCallback(gameObjectName, methodName);
        // Removes the first entry equal to the pair; removing an unregistered pair does nothing.
        callbacks.remove(cb);
    }

    public void Init()
    {
        // Asynchronous, and only success is handled, so a failed token request leaves the token
        // empty and listeners unnotified.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                NotificationManager.this.setPushToken(instanceIdResult.getToken());
            }
        });
    }

    public void emitLocalNotificationAfter(String title, String message, int inSeconds) {
        // Relies on MainActivity having been created, because its static context is read here.
        Context cntx = MainActivity.context;

        Log.d("syrevanSDK", "emitLocalNotificationAfter: " + title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler)cntx.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName componentName = new ComponentName(cntx, LocalNotificationJobService.class);

            PersistableBundle bundle = new PersistableBundle();

            bundle.putString("title", title);
            bundle.putString("message", message);
            bundle.putInt("timeInSeconds", inSeconds);

            // Latency and deadline are in milliseconds: inSeconds = 5 lets the job run from 5000
            // ms and requires it by 6000 ms, a one-second window. The products are int arithmetic,
            // so from about 2,147,483 seconds they wrap. Persisting keeps the job across reboots.
            JobInfo jobInfo = new JobInfo.Builder(JOB_SCHEDULER_JOB_ID, componentName)
                    .setMinimumLatency(1000 * inSeconds)
                    .setOverrideDeadline(1000 * (inSeconds+1))
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setPersisted(true)
                    .setExtras(bundle)
                    .build();

            // The fixed job id makes this replace any earlier pending job.
            jobScheduler.schedule(jobInfo);
        }
        else
        {
            Bundle dataBundle = new Bundle();

            dataBundle.putString("title", title);
            dataBundle.putString("message", message);
            dataBundle.putInt("timeInSeconds", inSeconds);

            AlarmManager alarmMgr = (AlarmManager)cntx.getSystemService(Context.ALARM_SERVICE);

            // Action and category identify the broadcast; cancelAllLocalNotifications rebuilds the
            // same pair so the PendingIntent matches.
            Intent defineIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            defineIntent.addCategory("android.intent.category.DEFAULT");
            defineIntent.putExtras(dataBundle);

            // FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent and swaps
            // in the new extras. As a result, a later call replaces both the content and the time
            // of the earlier alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(cntx, ALARM_RECEIVER_REQUEST_ID, defineIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar cal = Calendar.getInstance();
            // Wall-clock target of now plus inSeconds; for example, 10 gives an alarm 10 seconds
            // after the call.
            cal.add (Calendar.SECOND, inSeconds);

            // RTC_WAKEUP wakes the device at that wall-clock time to deliver the broadcast.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

        }
    }

    public void createNotification(Context cntx, String title, String message) {

        // The channel is registered before every post; registering an existing id leaves its
        // importance and sound as first set.
        createNotificationChannel(cntx);

        String packageName = cntx.getPackageName();
        // The launch intent reopens the app in a fresh task when the notification is tapped.
        Intent appIntent = cntx.getPackageManager().
                getLaunchIntentForPackage(packageName);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and no flags, so every notification shares one PendingIntent to the
        // launch activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(cntx, 0, appIntent, 0);

        // Points at a raw resource named push inside the app's own package.
        Uri soundUri = Uri.parse("android.resource://" + cntx.getApplicationContext().getPackageName() + "/raw/push");

        final Random random = new Random();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(cntx, CHANNEL_ID)
                .setSmallIcon(R.drawable.not_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(cntx);

        // random id so a new notification doesn't replace the previous one
        notificationManager.notify(random.nextInt(), builder.build());
    }

    private void createNotificationChannel(Context cntx) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence chName = "SyrevanGames";
            String chDescription = "Syrevan Unity Android Native";

            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    chName,
                    android.app.NotificationManager.IMPORTANCE_DEFAULT
            );

            channel.setDescription(chDescription);
            channel.setSound( null, null );
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            android.app.NotificationManager notificationManager = cntx.getSystemService(android.app.NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void clearLocalNotifications () {

        // Removes notifications already shown by this app; pending jobs or alarms are untouched,
        // which is what cancelAllLocalNotifications handles.
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) UnityPlayer.currentActivity.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            Log.d("syrevanSDK", "clearLocalNotifications ") ;
            notificationManager.cancelAll();
        }else {
            Log.d("syrevanSDK", "clearLocalNotifications fail") ;
        }

    }

    public void cancelAllLocalNotifications() {
        // Reads Unity's current activity rather than MainActivity.context.
        Context cntx = UnityPlayer.currentActivity.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) cntx.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Cancels every job this app has scheduled, not only the notification job.
            jobScheduler.cancelAll();
        } else {
            // Extras take no part in PendingIntent matching, so only the action, category and
            // request code must equal those used when scheduling for the alarm to be found.
            Bundle dataBundle = new Bundle();
            dataBundle.putString("title", null);
            dataBundle.putString("message", null);

            Intent defineIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            defineIntent.addCategory("android.intent.category.DEFAULT");
            defineIntent.putExtras(dataBundle);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(cntx, ALARM_RECEIVER_REQUEST_ID, defineIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmMgr = (AlarmManager) cntx.getSystemService(Context.ALARM_SERVICE);
            // Cancelling an alarm that was never set has no effect.
            if (alarmMgr != null) {
                alarmMgr.cancel(pendingIntent);
            }
        }
    };

}
