package com.pellera.lmtmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.pellera.common.Common;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.stub.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * What the device and the store's servers give the app, for the tests and the launcher: the API
 * server's stand-in and a mosquitto broker on loopback (started once per JVM; lmt.api.url and
 * lmt.mqtt.url point the app at them), the system's start of the app's providers, its granted
 * permissions, and the main looper run while answers arrive.
 */
public final class TestHosts {
    public static final String[] PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};

    /** Starts the hosts (apiPort 0: a free port) and sets up a fresh app as the system would. */
    public static synchronized void start(int apiPort) throws Exception {
        if (System.getProperty("lmt.api.url") == null) {
            System.setProperty("lmt.api.url", "http://127.0.0.1:" + ApiServer.start(apiPort).getPort() + "/api/");
        }
        if (System.getProperty("lmt.mqtt.url") == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            File conf = File.createTempFile("mosquitto", ".conf");
            conf.deleteOnExit();
            Files.writeString(conf.toPath(), "listener " + port + " 127.0.0.1\nallow_anonymous true\n");
            Process broker = new ProcessBuilder("mosquitto", "-c", conf.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (i > 50) throw e;
                    Thread.sleep(100);
                }
            }
            System.setProperty("lmt.mqtt.url", "tcp://127.0.0.1:" + port);
        }
        Application app = RuntimeEnvironment.getApplication();
        // the system starts the app's providers with it: utilcode's runs Utils.init
        Robolectric.buildContentProvider(UtilsFileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(app.getPackageName() + ".utilcode.fileprovider", 0));
        // a new app process: no subscriber, user or saved login of an earlier test
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        LmtManagerApplication.user = null;
        LmtManagerApplication.hostList.clear();
        SPUtils.getInstance().clear();
        OkHttpUtil.getInstance(app).setToke("");
    }

    /** The user allowed every permission the app asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** A saved login, as a good login leaves it (SP "SP_TOKEN" holds the user's JSON). */
    public static void saveLogin(String username, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        String user = OkHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(Common.API_URL + "lmtLogin", params);
        SPUtils.getInstance().put("SP_TOKEN", user);
    }

    /** Runs the main looper until done holds (true) or 10 s pass (false). */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the next of the app's activities it asked for, as the system would (the system's own
     * screens it asked for are passed over); null when none was asked for. */
    @SuppressWarnings("unchecked")
    public static Activity startNextActivity() throws ClassNotFoundException {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) return null;
        } while (intent.getComponent() == null);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Creates the next service the app started, as the system would; null when none was started. */
    @SuppressWarnings("unchecked")
    public static Service startNextService() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) return null;
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** The view tree with ids and texts, one view a line. */
    public static String dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        StringBuilder sb = new StringBuilder(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + "\n");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(dump(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }
}
