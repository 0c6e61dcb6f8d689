/*
 * Exercises NotificationManager against Robolectric's JobScheduler and NotificationManager
 * shadows. The tests cover push-token listeners, a delayed local notification that is scheduled as
 * a job and then run through Device.runJob, the alarm broadcast path, and the difference between
 * cancelling and clearing. Each test launches a fresh MainActivity first, and it reads system
 * services and sends broadcasts through that activity. The manager is built with no arguments.
 */
package com.syrevan.sdk;

import static com.syrevan.sdk.Device.idle;
import static com.syrevan.sdk.Device.runJob;
import static com.syrevan.sdk.Device.sent;
import static com.syrevan.sdk.Device.shownNotifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.syrevan.sdk.managers.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    private MainActivity activity;
    private NotificationManager notifications;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        notifications = new NotificationManager();
    }

    @Test
    public void eachListenerGetsThePushTokenOnce() {
        notifications.addPushTokenListener("Game", "OnToken");
        // The same pair is registered twice and "Gone" is removed, yet the final list holds
        // exactly one message each for "Game" and "Menu": duplicates collapse and removal takes
        // effect.
        notifications.addPushTokenListener("Game", "OnToken");
        notifications.addPushTokenListener("Menu", "OnToken");
        notifications.addPushTokenListener("Gone", "OnToken");
        notifications.removePushTokenListener("Gone", "OnToken");

        notifications.Init();
        // The token is still "" straight after Init, because the task's result is handled in
        // posted main-thread work; only after idle() is it set and sent.
        assertEquals("", notifications.getPushToken());
        idle();

        String token = notifications.getPushToken();
        assertFalse(token.isEmpty());
        // Messages come in registration order, one for each distinct listener, each carrying the
        // same token that getPushToken returns.
        assertEquals(List.of("Game.OnToken: " + token, "Menu.OnToken: " + token), sent());
    }

    @Test
    public void scheduledJobPostsTheNotification() {
        // The 5-second request is expected to be replaced: only one job is left pending, and it
        // carries the second call's title, message and delay.
        notifications.emitLocalNotificationAfter("Earlier", "Replaced", 5);
        notifications.emitLocalNotificationAfter("Title", "Message", 30);

        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getPendingJob(222);
        assertEquals(LocalNotificationJobService.class.getName(), job.getService().getClassName());
        assertEquals("Title", job.getExtras().getString("title"));
        assertEquals("Message", job.getExtras().getString("message"));
        // The delay in seconds becomes milliseconds, so 30 gives a minimum latency of 30000, and
        // the maximum execution delay is one second more, 31000.
        assertEquals(30000, job.getMinLatencyMillis());
        assertEquals(31000, job.getMaxExecutionDelayMillis());
        // A persisted job is kept across a device reboot by JobScheduler.
        assertTrue(job.isPersisted());

        // runJob calls LocalNotificationJobService.onStartJob directly with the job's id and
        // extras, in place of the scheduler firing it when due.
        runJob(job);

        assertEquals(1, shownNotifications().size());
        Notification shown = shownNotifications().get(0);
        assertEquals("Title", shadowOf(shown).getContentTitle().toString());
        assertEquals("Message", shadowOf(shown).getContentText().toString());
        assertEquals("SyrevanPushChannel", shown.getChannelId());
        // Tapping the notification must launch MainActivity, checked through the intent saved in
        // its PendingIntent.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void alarmBroadcastPostsOnlyWithTitleAndMessage() {
        // Both broadcasts use this action and category; the first carries only a title and must
        // show nothing, while the second, which has both title and message, shows exactly one.
        Intent alarm = new Intent("android.media.action.DISPLAY_NOTIFICATION").addCategory(Intent.CATEGORY_DEFAULT);
        activity.sendBroadcast(new Intent(alarm).putExtra("title", "Title"));
        // Broadcast delivery is posted to the main looper, so idle() must run before the
        // notifications are counted.
        idle();
        assertEquals(0, shownNotifications().size());

        activity.sendBroadcast(new Intent(alarm).putExtra("title", "Title").putExtra("message", "Message"));
        idle();
        assertEquals(1, shownNotifications().size());
    }

    @Test
    public void cancelRemovesPendingJobsAndClearRemovesShownOnes() {
        notifications.createNotification(activity, "Title", "Message");
        notifications.emitLocalNotificationAfter("Title", "Message", 30);

        notifications.cancelAllLocalNotifications();
        // Cancelling removes the pending job but leaves the notification that createNotification
        // already posted; only clearLocalNotifications removes notifications that are shown.
        assertNull(activity.getSystemService(JobScheduler.class).getPendingJob(222));
        assertEquals(1, shownNotifications().size());

        notifications.clearLocalNotifications();
        assertEquals(0, shownNotifications().size());
    }
}
