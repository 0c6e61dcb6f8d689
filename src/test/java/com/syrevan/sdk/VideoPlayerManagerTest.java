/*
 * Drives VideoPlayerManager on a launched MainActivity and inspects the VideoView it adds through
 * Robolectric's ShadowVideoView. The overlay appears only after idle(), since the manager posts
 * its view work to the main thread. The tests cover the URL and start state, the close button's
 * visibility flag, removal of the overlay by Close or by the button, and progress messages that go
 * to listeners until Close.
 */
package com.syrevan.sdk;

import static com.syrevan.sdk.Device.idle;
import static com.syrevan.sdk.Device.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.syrevan.sdk.managers.VideoPlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    private MainActivity activity;
    private VideoPlayerManager videos;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        videos = new VideoPlayerManager();
    }

    private VideoView videoView() {
        // The view is looked up anew each time, because closing removes it and the next play adds
        // a new one; once closed, the lookup returns null.
        return activity.findViewById(R.id.videoview);
    }

    @Test
    public void playVideoShowsAndStartsTheUrl() {
        videos.playVideo("https://cdn.example.com/intro%20clip.mp4", true);
        idle();

        ShadowVideoView video = shadowOf(videoView());
        // The URL reaches the view unchanged, percent-encoding included.
        assertEquals("https://cdn.example.com/intro%20clip.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void closeAndTheButtonStopAndRemoveTheOverlay() {
        videos.playVideo("https://cdn.example.com/intro.mp4", false);
        idle();
        // When the second argument is false, the close button still exists but is GONE; when it is
        // true, the button is VISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_close).getVisibility());
        // The shadow is held before Close because the view then leaves the layout and videoView()
        // can no longer find it.
        ShadowVideoView first = shadowOf(videoView());
        videos.Close();
        idle();
        assertEquals(ShadowVideoView.STOP, first.getCurrentVideoState());
        assertNull(videoView());

        videos.playVideo("https://cdn.example.com/intro.mp4", true);
        idle();
        ShadowVideoView second = shadowOf(videoView());
        activity.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(ShadowVideoView.STOP, second.getCurrentVideoState());
        assertNull(videoView());
    }

    @Test
    public void listenersHearTheShareAlreadyPlayed() {
        videos.addProgressListener("Game", "OnProgress");
        videos.addProgressListener("Gone", "OnProgress");
        videos.removeProgressListener("Gone", "OnProgress");
        videos.playVideo("https://cdn.example.com/intro.mp4", false);
        idle();
        VideoView view = videoView();
        assertNotNull(view);
        shadowOf(view).setDuration(10000);
        // Progress is the percent of the duration already played: seeking to 2500 of 10000 ms
        // gives 25, which is sent as the text "25" once a second of looper time passes.
        view.seekTo(2500);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Game.OnProgress: 25"), sent());

        videos.Close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds after Close add no message, so Close stops the reports; the removed
        // "Gone" listener never receives one.
        assertEquals(List.of("Game.OnProgress: 25"), sent());
    }
}
