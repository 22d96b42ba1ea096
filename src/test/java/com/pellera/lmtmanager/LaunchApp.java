package com.pellera.lmtmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.blankj.utilcode.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (./start): runs the app under Robolectric, its Android host, against the API
 * server's stand-in on 127.0.0.1:8090 and a mosquitto broker on loopback. It starts the manifest's
 * launcher activity as the system does, grants what the app asks for, starts what the app starts,
 * and prints each screen (activity, then its views with ids and texts). With -Dlaunch.user and
 * -Dlaunch.password it types them into the login screen and logs in.
 * Not a *Test: surefire runs it only on request (mvn test -Dtest=LaunchApp).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        TestHosts.start(Integer.getInteger("launch.api.port", 8090));
        System.out.println("API server: " + System.getProperty("lmt.api.url") + "  MQTT broker: " + System.getProperty("lmt.mqtt.url"));
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        System.out.println("Application: " + app.getClass().getName() + ", launcher: " + ri.activityInfo.name);
        TestHosts.grantPermissions();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        show(Robolectric.buildActivity(cls, main).setup().get());
        TestHosts.startNextService();
        Activity next;
        while ((next = TestHosts.startNextActivity()) != null) {
            show(next);
        }
        String user = System.getProperty("launch.user");
        if (user != null) {
            Activity login = ActivityUtils.getTopActivity();
            ((EditText) login.findViewById(R.id.username)).setText(user);
            ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("launch.password", ""));
            login.findViewById(R.id.login).performClick();
            TestHosts.runUntil(login::isFinishing);
            TestHosts.runUntil(() -> false);
            show(ActivityUtils.getTopActivity());
        }
    }

    static void show(Activity a) throws InterruptedException {
        TestHosts.runUntil(() -> false);
        System.out.println("\n=== " + a.getClass().getName() + " ===");
        System.out.print(TestHosts.dump(a.getWindow().getDecorView(), ""));
    }
}
