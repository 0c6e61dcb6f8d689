/*
 * Launches MainActivity through its full create, start and resume cycle. It then checks that the
 * activity is both MainActivity.context and UnityPlayer.currentActivity, and that its version is
 * logged under the "syrevanSDK" tag.
 */
package com.syrevan.sdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchSetsContextsAndLogsVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, MainActivity.context);
        assertSame(activity, UnityPlayer.currentActivity);
        // The whole log message is matched exactly, so any change to the version or its wording
        // breaks this test.
        assertTrue(ShadowLog.getLogsForTag("syrevanSDK").stream()
                .anyMatch(item -> item.msg.equals("syrevanSDK version:2.0.0")));
    }
}
