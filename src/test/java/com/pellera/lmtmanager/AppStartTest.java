/*
 * Boots the app through its manifest under Robolectric and checks the first screen: the
 * application object and its static context, the four bottom tabs of MainActivity, the background
 * service and the Login screen it asks for. The two other tests drive MainActivity's lifecycle: a
 * recreated screen must still switch tabs, and a pause, resume, pause, stop sequence must leave
 * the latest wake lock released.
 */
package com.pellera.lmtmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pellera.lmtmanager.ui.MainActivity;
import com.pellera.lmtmanager.ui.login.LoginActivity;
import com.pellera.lmtmanager.ui.mine.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * J1: the app starts through its own manifest; with no saved login the Login screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestHosts.start(0);
        TestHosts.grantPermissions();
    }

    @Test
    public void startsWithFourTabsAndOpensLoginWithoutSavedLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LmtManagerApplication);
        assertEquals(RuntimeEnvironment.getApplication(), LmtManagerApplication.context);
        MainActivity main = TestHosts.launch().get();

        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, tabs.size());
        // The titles are joined with single spaces, so one assertion checks the order and text of
        // all four tabs.
        assertEquals("报警管理 主机 展机 我的", tabs.getItem(0).getTitle() + " " + tabs.getItem(1).getTitle()
                + " " + tabs.getItem(2).getTitle() + " " + tabs.getItem(3).getTitle());
        // The service start is read from the starts MainActivity queued, before the Login activity
        // that follows it.
        assertEquals(LmtManagerService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(TestHosts.startNextActivity() instanceof LoginActivity);
    }

    @Test
    public void tabsSwitchAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> c = TestHosts.launch();
        // recreate replaces the MainActivity instance, and c.get() afterwards returns the new one,
        // so the click and the fragment lookup go to the rebuilt screen.
        c.recreate(); // e.g. after a rotation
        c.get().findViewById(R.id.navigation_mine).performClick();
        // MineFragment is looked up by its class name as tag, and after the click it must be shown
        // rather than hidden.
        assertFalse(c.get().getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).isHidden());
    }

    @Test
    public void screenLockGoesWhenTheAppStopsAfterADialogPausedIt() throws Exception {
        ActivityController<MainActivity> c = TestHosts.launch();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The first pause and resume stand for a dialog covering the screen. The lock taken at
        // launch must still be released by the final stop.
        c.pause().resume().pause().stop();
        assertFalse(lock.isHeld());
    }
}
