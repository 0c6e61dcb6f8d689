/*
 * Shows a full-screen video overlay over the Unity activity and reports playback progress to Unity
 * listeners. playVideo builds the overlay on first use, sets up controls and starts the URI.
 * Building the overlay also starts a main-thread loop that, each second, sends the whole percent
 * played to every listener. Close stops the loop, stops playback and detaches the overlay, so the
 * next playVideo builds a fresh one. All view work happens on the main looper, which is why both
 * public entry points go through runOnUiThread.
 */
package com.syrevan.sdk.managers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syrevan.sdk.MainActivity;
import com.syrevan.sdk.R;
import com.syrevan.sdk.UnityCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class VideoPlayerManager {

    ViewGroup layout;
    ImageButton btnClose;
    private VideoView videoView;
    private ArrayList<UnityCallback> callbacks;
    /**
     * Bound to the main looper, so the progress loop touches the VideoView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Once a second while the overlay is open, each listener receives the whole percent played.
     */
    private final Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            // Skipped while paused, or before the duration is known and getDuration is not
            // positive, which also avoids dividing by zero.
            if (videoView.isPlaying() && videoView.getDuration() > 0) {
                // Integer division truncates: at 45,500 ms of a 91,000 ms clip, 45500 * 100 /
                // 91000 gives 50.
                String percent = String.valueOf(videoView.getCurrentPosition() * 100 / videoView.getDuration());
                for (UnityCallback cb : callbacks) {
                    UnityPlayer.UnitySendMessage(cb.gameObjectName, cb.methodName, percent);
                }
            }
            // Reschedules itself every time; only the removeCallbacks in Close ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayerManager() {
        callbacks = new ArrayList<UnityCallback>();
    }

    private void createVideoPlayer() {
        // Views exist only between this call and Close; a non-null videoView means the overlay is
        // already attached and is reused as is.
        if (videoView == null) {
            layout = (ViewGroup) LayoutInflater.from(MainActivity.context).inflate(R.layout.videoplayer, null);
            videoView = layout.findViewById(R.id.videoview);
            btnClose = layout.findViewById(R.id.btn_close);
            MainActivity.context.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerManager.this.Close();
                }
            });
            // Started only when a new overlay is built, so reusing the overlay does not stack a
            // second loop.
            handler.postDelayed(progressReporter, 1000);
        }
    }

    public void playVideo(final String url, final boolean showControls) {
        Log.d("syrevanSDK", "playing video: " + url + " with controls: " + showControls);
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createVideoPlayer();
                // Without controls the close button is gone too, so only a call to Close dismisses
                // the overlay.
                btnClose.setVisibility(showControls ? View.VISIBLE : View.GONE);
                if (showControls) {
                    MediaController mc = new MediaController(MainActivity.context);
                    mc.setAnchorView(videoView);
                    videoView.setMediaController(mc);
                } else {
                    videoView.setMediaController(null);
                }

                // The URL is parsed as given, so its percent escapes stay escaped.
                videoView.setVideoURI(Uri.parse(url));
                videoView.requestFocus();

                videoView.start();
            }
        });
    }

    public void Close() {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stopped first so the loop cannot run against the videoView that is nulled below.
                handler.removeCallbacks(progressReporter);
                if (videoView != null) {
                    videoView.stopPlayback();
                    // Nulling makes createVideoPlayer build a new overlay on the next play.
                    videoView = null;
                }
                if (layout != null) {
                    // Children are detached before the overlay itself is removed from the
                    // activity's content view.
                    layout.removeAllViews();
                    ((ViewGroup) layout.getParent()).removeView(layout);
                    layout = null;
                }
            }
        });
    }


    /**
     * Listeners outlive Close, and an equal pair already present is not added again.
     */
    public void addProgressListener(String gameObjectName, String methodName) {
        UnityCallback cb = new UnityCallback(gameObjectName, methodName);
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    public void removeProgressListener(String gameObjectName, String methodName) {
        UnityCallback cb = new UnityCallback(gameObjectName, methodName);
        callbacks.remove(cb);
    }
}
