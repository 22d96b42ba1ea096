/*
 * Exercises login end to end. A launch with no saved login opens LoginActivity, and a valid login
 * stores a token under SP_TOKEN and lets the alarm tab load. A relaunch, with the in-memory user
 * and the OkHttp token cleared, must restore the user from SP_TOKEN without opening Login. The
 * other tests walk the form's field checks and a rejected password, then log out from the Mine tab
 * and show that the app no longer reacts to broker messages.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.click;
import static com.pellera.lmtmanager.TestHosts.launch;
import static com.pellera.lmtmanager.TestHosts.listen;
import static com.pellera.lmtmanager.TestHosts.reaches;
import static com.pellera.lmtmanager.TestHosts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.lmtmanager.TestHosts.Events;
import com.pellera.lmtmanager.ui.MainActivity;
import com.pellera.lmtmanager.ui.login.LoginActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * J2: login from the Login screen the app opens, the saved login at the next start, logout from Mine.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TestHosts.start(0);
        TestHosts.grantPermissions();
    }

    @After
    public void tearDown() {
        TestHosts.leave();
    }

    /**
     * Counts the alarm list's items, and gives 0 while the RecyclerView has no adapter yet, so
     * runUntil can poll this before the first load without a null check.
     */
    static int alarms(MainActivity main) {
        RecyclerView.Adapter<?> a = ((RecyclerView) main.findViewById(R.id.recycleView)).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    @Test
    public void loginKeepsTheUserLoadsTheTabsAndIsRestoredAtTheNextStart() throws Exception {
        ActivityController<MainActivity> first = launch();
        // With no saved login, launching MainActivity starts LoginActivity, and startNextActivity
        // brings up that requested activity.
        LoginActivity login = (LoginActivity) TestHosts.startNextActivity();
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        assertTrue(TestHosts.runUntil(login::isFinishing));
        // The saved login is stored as JSON text, so the check only looks for the "token" key and
        // not for a value.
        assertTrue(SPUtils.getInstance().getString("SP_TOKEN").contains("\"token\""));
        // the alarm tab loads the store's alarms with the token (LOGIN_SUCCESS)
        assertTrue(TestHosts.runUntil(() -> alarms(first.get()) > 0));

        // a new process: the saved login is restored, Login does not open, the tab loads again
        first.pause().stop().destroy();
        // Clearing the static user and the HTTP token mimics a new process, so the next launch
        // must rebuild both from what SP_TOKEN holds.
        LmtManagerApplication.user = null;
        OkHttpUtil.getInstance(login).setToken("");
        // Drains the starts left from the first launch, so the loop below sees only starts made by
        // the relaunch.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;
        MainActivity main = launch().get();
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            assertNotEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        }
        // The user name comes back as admin although user was set to null above, so it was read
        // from storage.
        assertEquals("admin", LmtManagerApplication.user.getUserName());
        assertTrue(TestHosts.runUntil(() -> alarms(main) > 0));
    }

    @Test
    public void formChecksShowOnTheFieldsAndAWrongPasswordFails() throws Exception {
        // Built on its own, without MainActivity, so no login is saved and no redirect runs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.username), pw = login.findViewById(R.id.password);
        Button go = login.findViewById(R.id.login);
        String[][] cases = {
                {" ", "123456", "用户名无效", null},
                {"admin@example", "123456", "用户名无效", null},
                {"admin@example.com", "12345 ", null, "密码需大于5位"},
                {"admin@example.com", "123456", null, null},
                {"admin", " 123456 ", null, null}};
        for (String[] c : cases) {
            user.setText(c[0]);
            pw.setText(c[1]);
            // The joined case is the assertion message, so a failure names its row. Both sides
            // have the form "userError pwError enabled", for example "用户名无效 null false".
            assertEquals(String.join("|", c), c[2] + " " + c[3] + " " + (c[2] == null && c[3] == null),
                    user.getError() + " " + pw.getError() + " " + go.isEnabled());
        }
        // Seven characters pass the form check, so the click reaches the server. The server
        // refuses it: the 登录失败 toast shows, the activity stays open and SP_TOKEN stays empty.
        pw.setText("1234567");
        go.performClick();
        assertTrue(TestHosts.runUntil(() -> "登录失败".equals(toast())));
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("SP_TOKEN"));
    }

    @Test
    public void logoutUnsubscribesRemovesTheLoginAndOpensLogin() throws Exception {
        // A broker client is only needed for publishing and for reaches, so it listens on a topic
        // nothing uses, with a callback that does nothing.
        MqttClient broker = listen("/lmt/none", (t, m) -> {
        });
        TestHosts.saveLogin("admin", "123456");
        MainActivity main = TestHosts.openMine(true);
        Events ev = new Events();
        EventBus.getDefault().register(ev);
        // Checked before logout that broker messages reach the app as events, so the later absence
        // of GET_ALARM_LIST proves the unsubscribe and not a subscription that never took effect.
        assertTrue(reaches(broker, ev));

        click(main, "退出登录");
        click(main, "确定");
        // Asserted right after the clicks with no wait, so clearing the login has to happen while
        // the confirm click is handled.
        assertEquals("", SPUtils.getInstance().getString("SP_TOKEN"));
        assertTrue(TestHosts.startNextActivity() instanceof LoginActivity);
        // The pause gives the logout's unsubscribe time to finish, and clearing got leaves only
        // events caused by the publish below.
        Thread.sleep(500);
        ev.got.clear();
        // A one-byte QoS 2 message, not retained, on the manager topic. After 2 s and a run of the
        // main looper it must not have produced GET_ALARM_LIST.
        broker.publish("/lmt/manager/1", new byte[]{1}, 2, false);
        Thread.sleep(2000);
        TestHosts.runUntil(() -> true);
        assertFalse(ev.got.toString(), ev.got.contains("GET_ALARM_LIST"));
        broker.disconnect();
    }
}
