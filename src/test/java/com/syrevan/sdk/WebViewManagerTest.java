/*
 * Checks WebViewManager's overlay WebView on a launched MainActivity: the URL it loads, a close
 * button shown only when requested, and how its WebViewClient reports to the game. Links go
 * through Device.follow, which calls shouldOverrideUrlLoading as the browser does. Every report
 * reaches the game as a UnitySendMessage to the "WebViewManager" object.
 */
package com.syrevan.sdk;

import static com.syrevan.sdk.Device.follow;
import static com.syrevan.sdk.Device.idle;
import static com.syrevan.sdk.Device.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrevan.sdk.managers.WebViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {

    private MainActivity activity;
    private WebViewManager webViews;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webViews = new WebViewManager();
    }

    private WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void openUrlShowsThePageAndItsCloseButtonOnlyWhenAsked() {
        webViews.OpenUrl("https://example.com/offer", true);
        idle();

        assertEquals("https://example.com/offer", shadowOf(webView()).getLastLoadedUrl());
        View close = activity.findViewById(R.id.btn_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        idle();
        // Clicking close removes the WebView from the layout, so the lookup returns null.
        assertNull(activity.findViewById(R.id.webview));

        webViews.OpenUrl("https://example.com/offer", false);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void pagesAndLinksReportToTheGame() {
        webViews.AddCustomProtocol("myapp");
        webViews.OpenUrl("https://example.com/offer", true);
        idle();
        WebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A finished page is reported to the game as OnUrlChanged with its URL.
        client.onPageFinished(view, "https://example.com/offer");
        // A link whose host is "unity" is intercepted (true), and only its path, "/reward/coins",
        // is sent as OnEventTriggered.
        assertTrue(follow(client, view, "https://unity/reward/coins"));
        // A scheme added with AddCustomProtocol is intercepted with or without "//", and the whole
        // URL is sent.
        assertTrue(follow(client, view, "myapp://shop/item?id=7"));
        assertTrue(follow(client, view, "myapp:buy"));
        // Other https links and unregistered schemes return false, so the WebView loads them
        // itself and nothing is sent to the game.
        assertFalse(follow(client, view, "https://example.com/next"));
        assertFalse(follow(client, view, "mailto:help@example.com"));

        assertEquals(List.of(
                "WebViewManager.OnUrlChanged: https://example.com/offer",
                "WebViewManager.OnEventTriggered: /reward/coins",
                "WebViewManager.OnEventTriggered: myapp://shop/item?id=7",
                "WebViewManager.OnEventTriggered: myapp:buy"), sent());
    }
}
