package com.syrevan.sdk;

import static com.syrevan.sdk.Device.follow;
import static com.syrevan.sdk.Device.idle;
import static com.syrevan.sdk.Device.installPlayStore;
import static com.syrevan.sdk.Device.runJob;
import static com.syrevan.sdk.Device.shownNotifications;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.syrevan.sdk.managers.InstallerReferrerManager;
import com.syrevan.sdk.managers.NotificationManager;
import com.syrevan.sdk.managers.VideoPlayerManager;
import com.syrevan.sdk.managers.WebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: Robolectric is the Android device, and this class plays the Unity game's part, making
 * the calls that its C# scripts make. Run it with mvn -B test -Dtest=UnityHostExample; the log
 * shows what the library did and what the game received ("UnitySendMessage ...").
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;

        // Android launches the game.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("GetVersion(): " + MainActivity.GetVersion());

        // The push token.
        NotificationManager notifications = new NotificationManager();
        notifications.addPushTokenListener("PushHandler", "OnPushToken");
        notifications.Init();
        idle();

        // A local notification in 30 seconds; the system runs the job when it is due.
        notifications.emitLocalNotificationAfter("Daily reward", "Your chest is ready", 30);
        runJob(activity.getSystemService(JobScheduler.class).getPendingJob(222));
        for (Notification shown : shownNotifications()) {
            System.out.println("Notification shown: " + shadowOf(shown).getContentTitle() + " / "
                    + shadowOf(shown).getContentText());
        }

        // The install referrer, from the stand-in Play Store that recorded it.
        installPlayStore("utm_source=example&utm_campaign=launch");
        InstallerReferrerManager.Init(activity);
        idle();
        System.out.println("getInstallReferrer(): " + InstallerReferrerManager.getInstallReferrer());

        // A web page over the game; the browser finishes it and follows two links.
        WebViewManager webViews = new WebViewManager();
        webViews.AddCustomProtocol("myapp");
        webViews.OpenUrl("https://example.com/offer", true);
        idle();
        WebView page = activity.findViewById(R.id.webview);
        WebViewClient browser = shadowOf(page).getWebViewClient();
        browser.onPageFinished(page, "https://example.com/offer");
        follow(browser, page, "https://unity/reward/coins");
        follow(browser, page, "myapp://shop/item?id=7");
        webViews.Close();
        idle();

        // A video over the game, a quarter played after one second.
        VideoPlayerManager videos = new VideoPlayerManager();
        videos.addProgressListener("VideoHandler", "OnProgress");
        videos.playVideo("https://example.com/intro%20clip.mp4", true);
        idle();
        VideoView video = activity.findViewById(R.id.videoview);
        shadowOf(video).setDuration(10000);
        video.seekTo(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        videos.Close();
        idle();
    }
}
