package com.pellera.lmtmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellera.common.Common;
import com.pellera.common.model.LmtHost;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.ui.MainActivity;
import com.pellera.lmtmanager.ui.host.HostFragment;
import com.pellera.lmtmanager.utils.MqttUtil;
import com.pellera.stub.ApiServer;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The tests' and the launcher's shared helper. What the device and the store's servers give the
 * app: the API server's stand-in and a mosquitto broker on loopback (started once per JVM;
 * lmt.api.url and lmt.mqtt.url point the app at them), the system's start of the app's providers,
 * its granted permissions, and the main looper run while answers arrive. And the steps the tests
 * share: the app started and its screens opened as the user does, views found, read and clicked,
 * the stand-in's data, the broker's messages and the app's events read.
 */
public final class TestHosts {
    public static final String[] PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};

    /** What launch() and openMine() started last, for leave(). */
    static ActivityController<MainActivity> main;
    static Service service;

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
        OkHttpUtil.getInstance(app).setToken("");
    }

    /** start(0) with every permission granted and admin's login saved. */
    public static void startWithLogin() throws Exception {
        start(0);
        grantPermissions();
        saveLogin("admin", "123456");
    }

    /** The user allowed every permission the app asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** A saved login, as a good login leaves it (SP "SP_TOKEN" holds the user's JSON). */
    public static void saveLogin(String username, String password) {
        SPUtils.getInstance().put("SP_TOKEN", api("lmtLogin", "username", username, "password", password));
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
    public static ActivityController<Activity> startNext() throws ClassNotFoundException {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) return null;
        } while (intent.getComponent() == null);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** startNext()'s activity, or null. */
    public static Activity startNextActivity() throws ClassNotFoundException {
        ActivityController<Activity> next = startNext();
        return next == null ? null : next.get();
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

    /** MainActivity started from the launcher, as the user opens the app. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        return main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** The app launched (its service too when service), on the Mine tab with the store loaded. */
    public static MainActivity openMine(boolean service) throws Exception {
        MainActivity a = launch().get();
        if (service) TestHosts.service = startNextService();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_mine);
        assertTrue(runUntil(() -> text(a, R.id.tv_store_on_of).length() > 0));
        return a;
    }

    /** The user leaves the app: its screen and service stop (timers, sockets and MQTT client go). */
    public static void leave() {
        if (main != null) main.pause().stop().destroy();
        if (service != null) service.onDestroy();
        main = null;
        service = null;
    }

    /** The screen the 我的 tab's row opens, once its list has loaded. */
    public static ActivityController<Activity> openFromMine(int rowId) throws Exception {
        MainActivity a = launch().get();
        assertTrue(runUntil(() -> LmtManagerApplication.user != null));
        a.findViewById(R.id.navigation_mine).performClick();
        a.findViewById(rowId).performClick();
        ActivityController<Activity> screen = startNext();
        RecyclerView list = screen.get().findViewById(R.id.recycleView);
        assertTrue(runUntil(() -> list.getAdapter().getItemCount() > 0));
        return screen;
    }

    /** MainActivity with its service and MQTT link up, the 主机 tab chosen as the user does and its
     * list loaded; returns the tab's view. */
    public static View openHostsTab() throws Exception {
        Object oldMqtt = ReflectionHelpers.getField(MqttUtil.getInstance(), "client");
        MainActivity a = launch().get();
        startNextService();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_host);
        View tab = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HostFragment).findFirst().get().getView();
        assertTrue(runUntil(() -> {
            MqttAsyncClient c = ReflectionHelpers.getField(MqttUtil.getInstance(), "client");
            return c != null && c != oldMqtt && c.isConnected() && hostIds().size() > 0;
        }));
        return tab;
    }

    /** The host ids the 主机 tab lists. */
    public static List<String> hostIds() {
        return LmtManagerApplication.hostList.stream().map(LmtHost::getHostId).collect(Collectors.toList());
    }

    /** The phone count the 主机 tab shows for its first host; null before its list shows. */
    public static String hostPhoneCount(MainActivity a) {
        RecyclerView rv = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycleView);
        return rv.getChildCount() == 0 ? null : text(rv.getChildAt(0), R.id.host_phone);
    }

    /** The user searches the screen's list for text. */
    public static void search(View screen, String text) {
        ((TextView) screen.findViewById(R.id.et_search)).setText(text);
        screen.findViewById(R.id.btn_search).performClick();
    }

    /** The user pulls the list down: its spinner turns and the layout calls its listener. */
    public static void pull(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }

    /** The list's row at position, scrolled to. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of these views, joined by spaces. */
    public static String text(View v, int... ids) {
        StringJoiner s = new StringJoiner(" ");
        for (int id : ids) s.add(((TextView) v.findViewById(id)).getText());
        return s.toString();
    }

    public static String text(Activity a, int... ids) {
        return text(a.getWindow().getDecorView(), ids);
    }

    /** The last shown view with this text in the activity's window (dialogs come last), or null. */
    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        View found = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) found = f;
        }
        return found;
    }

    /** Clicks the view with this text (or what holds it) once it is shown. */
    public static void click(Activity a, String text) throws InterruptedException {
        assertTrue(text, runUntil(() -> find(a, text) != null));
        View v = find(a, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        runUntil(() -> true);
    }

    /** The last toast's text, or null. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), android.R.id.message);
    }

    /** The data of the API stand-in's answer to name=value pairs, asked through the app's OkHttpUtil. */
    public static String api(String endpoint, Object... kv) {
        HashMap<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return OkHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(Common.API_URL + endpoint, p);
    }

    /** The record of the stand-in's list whose key has this value, or null. */
    public static JsonObject record(String list, String key, String value) {
        for (JsonElement e : GsonUtils.fromJson(api(list), JsonElement.class).getAsJsonArray()) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** A second client at the broker, subscribed to topic with QoS 2. */
    public static MqttClient listen(String topic, IMqttMessageListener listener) throws MqttException {
        MqttClient c = new MqttClient(System.getProperty("lmt.mqtt.url"), "test-" + System.nanoTime(), new MemoryPersistence());
        c.connect();
        c.subscribe(topic, 2, listener);
        return c;
    }

    /** The app's events, as its own subscribers get them. */
    public static class Events {
        final List<String> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(MessageEvent e) {
            got.add(e.getMessage());
        }
    }

    /** Publishes on the store's topic until the app reacts (its client is connected and subscribed). */
    public static boolean reaches(MqttClient c, Events ev) throws Exception {
        for (int i = 0; i < 20; i++) {
            ev.got.clear();
            c.publish("/lmt/manager/1", new byte[]{1}, 2, false);
            if (runUntil(() -> ev.got.contains("GET_GATEWAY_LIST"))) return true;
        }
        return false;
    }

    /** A host's or gateway's 0xAA 0x20 info frame: id, type, MACs B0..C7, ip ip.0.0.1 (0: 0.0.0.0),
     * versions 1.2.3 4.5.6 (7.8.9 with pcb). */
    public static byte[] hostInfo(String id, int type, int ip, boolean pcb) {
        byte[] f = new byte[pcb ? 61 : 58];
        f[0] = (byte) 0xAA;
        f[1] = 0x20;
        System.arraycopy(id.getBytes(), 0, f, 2, id.length());
        f[22] = (byte) type;
        for (int i = 23; i < 47; i++) f[i] = (byte) (0x99 + i);
        f[47] = (byte) ip;
        f[50] = (byte) (ip == 0 ? 0 : 1);
        for (int i = 51; i < f.length - 1; i++) f[i] = (byte) (i - 50);
        f[f.length - 1] = 0x0D;
        return f;
    }

    public static String hex(byte[] b) {
        return ConvertUtils.bytes2HexString(b);
    }
}
