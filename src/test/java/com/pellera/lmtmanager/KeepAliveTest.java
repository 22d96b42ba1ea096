package com.pellera.lmtmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gyf.cactus.Cactus;
import com.pellera.lmtmanager.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * J18: a restart of the keep-alive work (a second Cactus register) reopens MainActivity 2 s later
 * when it is not in front, and only logs when it is.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    @Before
    public void setUp() throws Exception {
        TestHosts.start(0);
        TestHosts.grantPermissions();
    }

    /** Takes every activity start asked for so far; true when one of them was MainActivity. */
    private static boolean mainStarted() {
        boolean main = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            main |= intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName());
        }
        return main;
    }

    @Test
    public void restartReopensMainActivityOnlyWhenItIsNotInFront() throws Exception {
        ActivityController<MainActivity> main = TestHosts.launch();
        mainStarted();
        Cactus.getInstance().register(RuntimeEnvironment.getApplication());
        assertTrue(TestHosts.runUntil(() -> ShadowLog.getLogsForTag("LmtManagerApplication").stream()
                .anyMatch(l -> l.msg.endsWith("MainActivity 已打开"))));
        assertFalse(mainStarted());

        main.pause().stop();
        Cactus.getInstance().register(RuntimeEnvironment.getApplication());
        assertTrue(TestHosts.runUntil(KeepAliveTest::mainStarted));
    }
}
