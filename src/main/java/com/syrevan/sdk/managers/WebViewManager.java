/*
 * Displays web content in a full-screen overlay over the Unity activity and passes navigation
 * events to a GameObject named WebViewManager. OpenUrl posts to the UI thread, where showUrl posts
 * again, builds the overlay on first use and loads the URL. The WebViewClient reports each
 * finished page as OnUrlChanged. It also intercepts links whose scheme was added with
 * AddCustomProtocol, or whose host is unity, and sends them as OnEventTriggered instead of loading
 * them. Close destroys the WebView and detaches the overlay, so the next OpenUrl builds it again
 * with the options given then.
 */
package com.syrevan.sdk.managers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.RequiresApi;

import com.syrevan.sdk.MainActivity;
import com.syrevan.sdk.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class WebViewManager {
    String  callbackMethodName;
    WebView webview;
    ViewGroup layout;
    /**
     * Schemes are matched case-sensitively by List.contains; duplicates are allowed and the list
     * is never cleared, not even by Close.
     */
    ArrayList<String> customProtocol = new ArrayList<String>();

    public void OpenUrl(final String url, final boolean showCloseButton) {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // OpenUrl always asks for a transparent background.
                showUrl(url, showCloseButton, true);
            }
        });
    };

    public void AddCustomProtocol(String protocol) {
        customProtocol.add(protocol);
    }

    private void showUrl(final String url, final boolean withCloseButton, final boolean transparent) {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createWebView(withCloseButton, transparent);
                webview.loadUrl(url);
            }
        });
    }

    private void createWebView(boolean withCloseButton, boolean transparent)
    {
        // The close-button and transparency options apply only when the view is built; on a reused
        // overlay they are ignored until Close runs.
        if (webview == null){
            layout = (ViewGroup)LayoutInflater.from(MainActivity.context).inflate(R.layout.webview, null);
            webview = layout.findViewById(R.id.webview);
            MainActivity.context.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if(transparent){
                // A transparent background lets the activity beneath show wherever the page draws
                // nothing.
                webview.setBackgroundColor(Color.TRANSPARENT);
            }
            ImageButton btnClose = layout.findViewById(R.id.btn_close);
            if (withCloseButton) {
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Close();
                    }
                });
            } else {
                // Hidden rather than wired, so the overlay offers no way to close itself and the
                // game must call Close.
                btnClose.setVisibility(View.GONE);
            }

            initWebView();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        // Caching is off, so each load fetches from the network.
        webview.getSettings().setAppCacheEnabled(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sent after every finished page load, carrying that page's URL.
                UnityPlayer.UnitySendMessage(getCallbackGameObjectName(), "OnUrlChanged", url);
            }

            // This overload exists only from API 21; older devices fall back to the WebView's
            // default loading.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("Unity", "shouldOverrideUrlLoading: " + request.getUrl().getHost());
                // A URL of an added protocol is not loaded; the game receives it whole.
                if (customProtocol.contains(request.getUrl().getScheme())) {
                    UnityPlayer.UnitySendMessage(getCallbackGameObjectName(), "OnEventTriggered", request.getUrl().toString());
                    return true;
                }
                if ("unity".equalsIgnoreCase(request.getUrl().getHost())) {
                    UnityPlayer.UnitySendMessage(getCallbackGameObjectName(), "OnEventTriggered", request.getUrl().getPath());
                    return true;
                }
                // Returning false lets the WebView load every other URL itself.
                return false;
            }
        });
    }



    public void Close() {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stopLoading before destroy ends any request in flight; the null checks make a
                // second Close do nothing.
                if (webview != null) {
                    webview.stopLoading();
                    webview.destroy();
                    webview = null;
                }
                if (layout != null) {
                    layout.removeAllViews();
                    ((ViewGroup)layout.getParent()).removeView(layout);
                    layout = null;
                }
            }
        });
    }

    /**
     * A fixed name, so the receiving GameObject in the scene must carry exactly this name.
     */
    private String getCallbackGameObjectName()
    {
        return "WebViewManager";
    }
}
