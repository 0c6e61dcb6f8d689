/*
 * Checks that InstallerReferrerManager.Init reads the install referrer from a Play Store referrer
 * service bound through Robolectric, and that the referrer is "" when no such service is
 * installed. Before each test, the static installReferrer field is cleared by reflection, because
 * a static value would otherwise carry over from one test to the next in the same run.
 */
package com.syrevan.sdk;

import static com.syrevan.sdk.Device.idle;
import static com.syrevan.sdk.Device.installPlayStore;
import static org.junit.Assert.assertEquals;

import com.syrevan.sdk.managers.InstallerReferrerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InstallerReferrerManagerTest {

    @Before
    public void forgetEarlierReferrer() throws Exception {
        Field referrer = InstallerReferrerManager.class.getDeclaredField("installReferrer");
        referrer.setAccessible(true);
        // The first null is the target object, which Java ignores for a static field; the second
        // null clears the value, so each test sees only what its own Init stores.
        referrer.set(null, null);
    }

    @Test
    public void initReadsTheReferrerThatThePlayStoreRecorded() {
        installPlayStore("utm_source=store&utm_campaign=launch");

        InstallerReferrerManager.Init(RuntimeEnvironment.getApplication());
        // The bind and its answer arrive through work posted to the main thread, so idle() must
        // run before the referrer is read.
        idle();

        assertEquals("utm_source=store&utm_campaign=launch", InstallerReferrerManager.getInstallReferrer());
    }

    @Test
    public void referrerStaysEmptyWithoutAPlayStore() {
        InstallerReferrerManager.Init(RuntimeEnvironment.getApplication());
        idle();

        assertEquals("", InstallerReferrerManager.getInstallReferrer());
    }
}
