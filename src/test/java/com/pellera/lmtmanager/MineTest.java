/*
 * Runs the Mine tab of MainActivity as a logged-in user against the API server, the MQTT broker
 * and a UDP socket. It covers user info, store settings with scanned Wi-Fi, duty-time limits, the
 * open/closed switch with an expired token, the call-all-home command, update checks and the
 * server switch made by ten taps on the title. Tests that change the store write the original
 * values back with api("updateStore", ...) in a finally block, so later tests still start from
 * 10:00~22:00, LMT-Store and status 0. Saved values are read back through getUserInfo, so each
 * check covers both the screen and the server.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.api;
import static com.pellera.lmtmanager.TestHosts.click;
import static com.pellera.lmtmanager.TestHosts.listen;
import static com.pellera.lmtmanager.TestHosts.openMine;
import static com.pellera.lmtmanager.TestHosts.reaches;
import static com.pellera.lmtmanager.TestHosts.text;
import static com.pellera.lmtmanager.TestHosts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.reflect.TypeToken;
import com.pellera.common.Common;
import com.pellera.common.model.LmtPhone;
import com.pellera.common.model.LmtStore;
import com.pellera.common.model.LmtUser;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J9: the Mine tab as the store's user runs it, against the API stand-in, the broker and UDP.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Set at the start of each test; JUnit creates a new instance per test, so no activity carries
     * over between tests.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    /** The user leaves the app. */
    @After
    public void tearDown() {
        TestHosts.leave();
    }

    /**
     * Reads the store as the server now holds it, through getUserInfo and Gson, so asserts check
     * what was saved and not only what a view shows.
     */
    static LmtStore store() {
        return GsonUtils.fromJson(api("getUserInfo"), LmtUser.class).getStore();
    }

    @Test
    public void userInfoAndEditStoreWithScannedWifi() throws Exception {
        main = openMine(false);
        click(main, "用户信息");
        View d = main.getWindow().getDecorView();
        assertEquals("admin 1 店长", text(main, R.id.userName, R.id.userID, R.id.role));
        d.findViewById(R.id.bt_ok).performClick();
        // bt_ok closes the info dialog, and waiting until userName is gone keeps its views from
        // being found as the next dialog's views.
        TestHosts.runUntil(() -> d.findViewById(R.id.userName) == null);

        // the phone sees two networks
        shadowOf(main.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Shop-5G", "00:00:00:00:00:01", "", -40, 5180),
                ShadowScanResult.newInstance("Shop-Guest", "00:00:00:00:00:02", "", -60, 2412)));
        // The broadcast lets the app pick up the two shadowed scan results before the store dialog
        // fills its Wi-Fi spinner.
        main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TestHosts.runUntil(() -> true);
        // The finally block writes back every field this test changes, even when an assert fails.
        try {
            click(main, "门店设置");
            Spinner wifi = d.findViewById(R.id.wifiName);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < wifi.getCount(); i++) names.add(wifi.getItemAtPosition(i).toString());
            // containsAll ignores order and extra entries; the list must hold both scanned
            // networks and the store's saved LMT-Store.
            assertTrue(names.toString(), names.containsAll(List.of("Shop-5G", "Shop-Guest", "LMT-Store")));
            assertEquals("演示门店 LMT-Store", text(main, R.id.storeName) + " " + wifi.getSelectedItem());
            wifi.setSelection(names.indexOf("Shop-5G"));
            ((EditText) d.findViewById(R.id.phone)).setText("021-5550000");
            ((Switch) d.findViewById(R.id.auto_cancel)).setChecked(false);
            // Sets the auto-reboot time to 03:30 through the time picker, as a user would.
            pick(d.findViewById(R.id.auto_reboot_time), 3, 30);
            // saved without a Wi-Fi password, the store lacks Wi-Fi: after GET_USER_INFO the dialog opens
            // by itself (GO_EDIT_STORE), showing the new values
            EditText pwd = d.findViewById(R.id.wifiPwd);
            pwd.setText("");
            d.findViewById(R.id.bt_ok).performClick();
            // A different wifiPwd view that is not null means the dialog was closed and opened
            // again, not left open.
            assertTrue(TestHosts.runUntil(() -> d.findViewById(R.id.wifiPwd) != pwd && d.findViewById(R.id.wifiPwd) != null));
            assertEquals("Shop-5G 021-5550000 03:30", ((Spinner) d.findViewById(R.id.wifiName)).getSelectedItem() + " "
                    + text(main, R.id.phone, R.id.auto_reboot_time));
            LmtStore s = store();
            // The saved password is empty, which gives the double space. autoCancel is 0 because
            // the switch was turned off, giving "Shop-5G 021-5550000  0 03:30".
            assertEquals("Shop-5G 021-5550000  0 03:30", s.getWifiName() + " " + s.getPhone() + " " + s.getWifiPwd()
                    + " " + s.getAutoCancel() + " " + s.getAutoRebootTime());
        } finally {
            api("updateStore", "storeId", "1", "wifiName", "LMT-Store", "wifiPwd", "lmt12345",
                    "phone", "010-12345678", "autoCancel", 1, "autoRebootTime", "04:00");
        }
    }

    @Test
    public void dutyTimeKeepsStartNotAfterEndAndSavesBoth() throws Exception {
        main = openMine(false);
        assertEquals("10:00~22:00", text(main, R.id.duty_time));
        click(main, "布防时间");
        View d = main.getWindow().getDecorView();
        TextView start = d.findViewById(R.id.start_time), end = d.findViewById(R.id.end_time);
        // Start 22:01 after end 22:00 is refused with a toast, and end 09:59 before start 10:00 is
        // refused as well, so both keep 10:00 and 22:00. Equal times, 22:00 and 22:00, are
        // accepted. Order matters next: start goes to 08:30 before end goes to 20:15, because end
        // 20:15 against start 22:00 would be refused.
        pick(start, 22, 1);
        assertEquals("开始时间不能大于结束时间", toast());
        pick(end, 9, 59);
        assertEquals("10:00 22:00", start.getText() + " " + end.getText());
        pick(start, 22, 0);
        pick(end, 22, 0);
        assertEquals("22:00 22:00", start.getText() + " " + end.getText());
        pick(start, 8, 30);
        pick(end, 20, 15);
        try {
            d.findViewById(R.id.bt_ok).performClick();
            // The tab shows the pair joined by "~" while the store keeps startTime and endTime as
            // separate fields.
            assertTrue(TestHosts.runUntil(() -> "08:30~20:15".equals(text(main, R.id.duty_time))));
            assertEquals("08:30-20:15", store().getStartTime() + "-" + store().getEndTime());
        } finally {
            api("updateStore", "storeId", "1", "startTime", "10:00", "endTime", "22:00");
        }
    }

    @Test
    public void editStoreKeepsTheDialogOpenWhenANumberIsMissing() throws Exception {
        main = openMine(false);
        click(main, "门店设置");
        View d = main.getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.deskCount)).setText("");
        d.findViewById(R.id.bt_ok).performClick();
        assertEquals("请输入数字", toast());
        assertTrue(d.findViewById(R.id.deskCount).isShown());
    }

    @Test
    public void dutyTimeOpensNothingBeforeTheUserIsLoaded() throws Exception {
        // With SP_TOKEN removed there is no user, so 布防时间 must open no dialog, and its start_time
        // view is never found.
        SPUtils.getInstance().remove("SP_TOKEN"); // no saved login: no user
        main = TestHosts.launch().get();
        main.findViewById(R.id.navigation_mine).performClick();
        click(main, "布防时间");
        assertNull(main.getWindow().getDecorView().findViewById(R.id.start_time));
    }

    /**
     * The field's click must open a TimePickerDialog, because the latest dialog is cast to one.
     * The positive button then sends h:m to the field's listener, and running the looper lets any
     * toast or text change land before the caller checks it.
     */
    static void pick(TextView field, int h, int m) throws InterruptedException {
        field.performClick();
        TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tpd.updateTime(h, m);
        tpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHosts.runUntil(() -> true);
    }

    @Test
    public void storeSwitchFollowsTheAnswerAndGoesBackOnFailure() throws Exception {
        main = openMine(false);
        Switch onOff = main.findViewById(R.id.store_on_off);
        assertEquals("开店中", text(main, R.id.tv_store_on_of));
        assertTrue(onOff.isChecked());
        try {
            // The first click closes the store: the label becomes 闭店中 and the server's status
            // becomes 1, so status 1 means closed here.
            onOff.performClick();
            assertTrue(TestHosts.runUntil(() -> "闭店中".equals(text(main, R.id.tv_store_on_of))));
            assertEquals(1, (int) store().getStatus());

            // the token has expired: the server answers 未登录, the switch goes back and Login opens
            OkHttpUtil.getInstance(main).setToken("expired");
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
            // With the expired token the switch moves to checked at once, before any answer comes.
            // The failed answer turns it back, keeps 闭店中 and starts LoginActivity.
            onOff.performClick();
            assertTrue(onOff.isChecked());
            assertTrue(TestHosts.runUntil(() -> !onOff.isChecked()));
            assertEquals("闭店中", text(main, R.id.tv_store_on_of));
            assertTrue(TestHosts.startNextActivity() instanceof LoginActivity);
        } finally {
            // Puts back the logged-in user's token and reopens the store, status 0, for later
            // tests.
            OkHttpUtil.getInstance(main).setToken(LmtManagerApplication.user.getToken());
            api("updateStore", "storeId", "1", "status", 0);
        }
    }

    @Test
    public void aStoreSwitchFailingAfterTheAppWasLeftCrashesNothing() throws Exception {
        main = openMine(false);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects uncaught exceptions from any thread, including OkHttp's, instead of letting
        // them end the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        OkHttpUtil.getInstance(main).setToken("expired");
        try {
            main.findViewById(R.id.store_on_off).performClick();
            // Leaving before the failed answer arrives makes the failure handler run after the app
            // was left.
            TestHosts.leave();
            assertTrue(TestHosts.runUntil(() -> "操作失败".equals(toast())));
            // The result is ignored: the wait times out when no crash comes, and the assert below
            // then sees an empty list.
            TestHosts.runUntil(() -> !crashes.isEmpty()); // a crash on OkHttp's thread comes just after the toast
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            OkHttpUtil.getInstance(main).setToken(LmtManagerApplication.user.getToken());
        }
    }

    @Test
    public void callAllHomeSendsAA060DToEveryPhoneOverMqttAndUdp() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        try (DatagramSocket phones = new DatagramSocket(new InetSocketAddress("127.0.0.1", 8888))) {
            // Records every phone-topic message as "topic payload qos", in the same form as the
            // expected set.
            MqttClient broker = listen("/lmt/phone/#", (t, m) -> got.add(t + " " + Arrays.toString(m.getPayload()) + " " + m.getQos()));
            main = openMine(true);
            Events ev = new Events();
            EventBus.getDefault().register(ev);
            assertTrue(reaches(broker, ev));
            // A page size of 500 fetches the whole phone list in one call, so want has an entry
            // for every phone.
            List<LmtPhone> list = GsonUtils.fromJson(api("getPhoneList", "storeId", "1", "pageNum", 1, "pageSize", 500),
                    new TypeToken<List<LmtPhone>>() {
                    }.getType());
            Set<String> want = new TreeSet<>();
            // -86 is 0xAA as a signed byte, so [-86, 6, 13] is the AA060D command. Each phone
            // should get it on its own topic at QoS 2.
            for (LmtPhone p : list) want.add("/lmt/phone/" + p.getPhoneId() + " [-86, 6, 13] 2");

            click(main, "全局归位");
            click(main, "确定");
            phones.setSoTimeout(5000);
            // One datagram is expected per phone. The 16-byte buffer is cut to getLength, so only
            // the sent bytes are compared, and the 5 s timeout makes receive throw if fewer
            // datagrams come.
            for (int i = 0; i < list.size(); i++) {
                DatagramPacket p = new DatagramPacket(new byte[16], 16);
                phones.receive(p);
                assertEquals("[-86, 6, 13]", Arrays.toString(Arrays.copyOf(p.getData(), p.getLength())));
            }
            assertTrue(TestHosts.runUntil(() -> got.size() >= list.size()));
            // Comparing as sets drops duplicates and order, so this checks that every phone got
            // exactly this payload and QoS.
            assertEquals(want, new TreeSet<>(got));
            broker.disconnect();
        }
    }

    @Test
    public void checkUpdateDownloadsTheNewerVersionAndOffersTheInstall() throws Exception {
        main = openMine(false);
        // the start's own check offers 1.3.1 too
        assertTrue(TestHosts.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Dismissing the dialog shown at start and comparing by identity lets the next wait tell
        // the 检查更新 dialog from the earlier one.
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        atStart.dismiss();
        click(main, "检查更新");
        assertTrue(TestHosts.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测有新版本v1.3.1,是否下载升级?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts the download; a new latest dialog means it finished and the install
        // prompt came up.
        assertTrue(TestHosts.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测有新版本已下载完成，是否安装升级?", shadowOf(install).getMessage().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHosts.runUntil(() -> true);
        // Confirming the install starts an activity whose intent type is the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateRulesNotNewerAndMd5Mismatch() throws Exception {
        // installed 1.3.1: the stand-in's 1.3.1 is not newer
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 131;
        // With versionCode 131 installed, the server's 1.3.1 is not newer, so only the 已安装最新版本
        // toast shows and no dialog opens.
        main = openMine(false);
        click(main, "检查更新");
        assertTrue(TestHosts.runUntil(() -> "已安装最新版本".equals(toast())));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a download whose md5 is not the one given: deleted, no install prompt
        String name = "lmt-manager-1.3.1.apk";
        // The downloadingMap field is static, which is why get(null) works; the map is keyed by
        // file name.
        java.lang.reflect.Field f = OkHttpUtil.class.getDeclaredField("downloadingMap");
        f.setAccessible(true);
        Map<String, Integer> downloading = (Map<String, Integer>) f.get(null);
        // The URL is API_URL with "/api/" removed plus /files/name, and the md5 given does not
        // match the file's.
        OkHttpUtil.getInstance(main).downloadFile(Common.API_URL.replace("/api/", "") + "/files/" + name, name,
                "00000000000000000000000000000000");
        // The name leaving the map marks the end of the download; then there must be no prompt,
        // and the file must have been deleted.
        assertTrue(TestHosts.runUntil(() -> !downloading.containsKey(name)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(new File(PathUtils.getInternalAppFilesPath(), name).exists());
        // stop the download's retries (the next one finds it still "downloading")
        downloading.put(name, 0);
        // The pause covers the retry the comment above describes, and removing the entry
        // afterwards leaves the map as it was found.
        Thread.sleep(3500);
        downloading.remove(name);
    }

    @Test
    public void tenTapsOnTheTitleFlipServerTypeAndExit() throws Exception {
        main = openMine(false);
        List<Integer> exits = new CopyOnWriteArrayList<>();
        // Allows every permission but exit, which it records and then refuses by throwing, so
        // System.exit does not end the test JVM.
        System.setSecurityManager(new SecurityManager() { // for this test only: records the exit instead
            public void checkPermission(Permission perm) {
            }

            public void checkPermission(Permission perm, Object context) {
            }

            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            View title = main.findViewById(R.id.title);
            // Nine taps must leave SERVER_TYPE unset. The tenth writes the other server type: 1
            // becomes 3, and any other value becomes 1.
            for (int i = 0; i < 9; i++) title.performClick();
            assertFalse(SPUtils.getInstance().contains("SERVER_TYPE"));
            title.performClick();
            assertEquals(Common.SERVER_TYPE == 1 ? 3 : 1, SPUtils.getInstance().getInt("SERVER_TYPE"));
            assertEquals("服务器切换成功，即将退出...", toast());
            assertTrue(TestHosts.runUntil(() -> !exits.isEmpty()));
            // The app asked to exit exactly once, with status 0.
            assertEquals(List.of(0), exits);
        } finally {
            // Removes the manager so later tests can exit and check permissions normally.
            System.setSecurityManager(null);
        }
    }
}
