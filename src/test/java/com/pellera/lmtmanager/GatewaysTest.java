/*
 * Exercises the gateway screens opened from the Mine tab after a logged-in start, with BLE devices
 * and info frames built by TestHosts.hostInfo. The helpers stand in for the system's activity
 * stack: open builds the add screen from the intent the app last started and pauses and stops the
 * list screen around it, and close brings the list back once the add screen finishes. read plays
 * one BLE exchange: the device advertises, the app connects and writes, and the device answers
 * with an info frame. The first test takes a gateway from adding through arming, renaming and
 * replacing to deletion, checking the server through record. The other two post frames straight to
 * an add screen over EventBus.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.click;
import static com.pellera.lmtmanager.TestHosts.hostInfo;
import static com.pellera.lmtmanager.TestHosts.openFromMine;
import static com.pellera.lmtmanager.TestHosts.pull;
import static com.pellera.lmtmanager.TestHosts.record;
import static com.pellera.lmtmanager.TestHosts.row;
import static com.pellera.lmtmanager.TestHosts.text;
import static com.pellera.lmtmanager.TestHosts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.pellera.common.model.LmtUser;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.ui.gateway.AddGatewayActivity;
import com.pellera.lmtmanager.ui.gateway.GatewayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * J10: 网关设置 from the 我的 tab: the gateways searched and refreshed; one added over BLE (its 0xAA
 * 0x20 info frame fills the form), disarmed and armed, renamed, replaced by another read over BLE,
 * deleted. Also the info frame's parsing.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaysTest {
    /**
     * These form fields are compared as one space-joined string, so an empty field leaves two
     * spaces side by side, as in the expected texts below.
     */
    static final int[] FORM = {R.id.host_sn, R.id.host_name, R.id.wifi_mac, R.id.wifi_ip, R.id.host_ver, R.id.pcb_ver};

    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    /** The add screen the app asked for opens over the screen, as the system does it. */
    static ActivityController<AddGatewayActivity> open(ActivityController<?> screen) {
        // The list screen is paused before the new screen is set up and stopped only after it, the
        // order used when one activity opens over another.
        screen.pause();
        ActivityController<AddGatewayActivity> add = Robolectric.buildActivity(AddGatewayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        screen.stop();
        return add;
    }

    /** The finished add screen closes and the screen under it comes back. */
    static void close(ActivityController<?> add, ActivityController<?> screen) throws InterruptedException {
        // The add screen finishes itself after saving, and the test fails if it never does.
        assertTrue(TestHosts.runUntil(() -> add.get().isFinishing()));
        add.pause();
        // The list screen restarts and resumes before the add screen is stopped and destroyed, as
        // in a normal return to the previous screen.
        screen.restart().start().resume();
        add.stop().destroy();
    }

    /** The device is heard, the app connects and writes its init frame, the device answers. */
    static void read(BleDevice device, byte[] frame) throws InterruptedException {
        // -50 is the advertisement's signal strength. The assertion fails when no scan of the app
        // was running to hear it.
        assertTrue(device.advertise(-50));
        // The app's first write is waited for before the device answers, so the info frame arrives
        // on a connection that is up.
        assertTrue(TestHosts.runUntil(() -> !device.written.isEmpty()));
        device.send(frame);
    }

    @Test
    public void listsAddsOverBleEditsReplacesAndDeletesAGateway() throws Exception {
        // The device is created before the add screen opens, as BleDevice requires, so the app's
        // BLE singletons start fresh for this test.
        BleDevice first = new BleDevice("A240900000009", "A9:00:00:00:00:09");
        ActivityController<Activity> screen = openFromMine(R.id.ll_gateway);
        Activity gateways = screen.get();
        assertTrue(gateways instanceof GatewayActivity);
        TestHosts.startNextService();
        RecyclerView list = gateways.findViewById(R.id.recycleView);
        // n counts the gateways before adding, so the added one is expected at index n.
        int n = list.getAdapter().getItemCount();
        assertEquals("前厅网关 G230100000001 v1.1.0 解除布防", text(row(list, 0), R.id.host_name, R.id.host_id, R.id.host_ver, R.id.bt_stopWork));
        EditText search = gateways.findViewById(R.id.et_search);
        search.setText("无此网关");
        gateways.findViewById(R.id.btn_search).performClick();
        // A search with no match must empty the list and show the no-data view.
        assertTrue(TestHosts.runUntil(() -> gateways.findViewById(R.id.no_data).isShown()));
        search.setText("前厅");
        // The pull refresh applies the current search text, so refreshing with 前厅 leaves one
        // gateway and hides the no-data view.
        pull(gateways.findViewById(R.id.refresh));
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == 1 && !gateways.findViewById(R.id.no_data).isShown()));
        search.setText("");
        gateways.findViewById(R.id.btn_search).performClick();
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == n));

        gateways.findViewById(R.id.btn_add).performClick();
        ActivityController<AddGatewayActivity> add = open(screen);
        read(first, hostInfo("G240900000009", 0, 127, true));
        assertEquals("G240900000009  C2:C3:C4:C5:C6:C7 127.0.0.1 1.2.3 7.8.9", text(add.get(), FORM));
        ((EditText) add.get().findViewById(R.id.host_name)).setText("J10网关");
        add.get().findViewById(R.id.bt_add).performClick();
        close(add, screen);
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == n + 1));
        assertEquals("J10网关 G240900000009 v1.2.3", text(row(list, n), R.id.host_name, R.id.host_id, R.id.host_ver));
        JsonObject added = record("getGatewayList", "sn", "G240900000009");
        // The saved record keeps the MAC and PCB version from the frame plus a Wi-Fi name, all
        // checked in one joined string.
        assertEquals("C2:C3:C4:C5:C6:C7 7.8.9 LMT-Store", added.get("mac").getAsString() + " " + added.get("pcbVer").getAsString()
                + " " + added.get("wifiName").getAsString());

        // Each confirmed press flips the button: first from 解除布防 to 开启布防 with status 1 stored,
        // then back with status 0.
        row(list, n).findViewById(R.id.bt_stopWork).performClick();
        click(gateways, "确定");
        assertTrue(TestHosts.runUntil(() -> "开启布防".equals(text(row(list, n), R.id.bt_stopWork))));
        assertEquals(1, record("getGatewayList", "sn", "G240900000009").get("status").getAsInt());
        row(list, n).findViewById(R.id.bt_stopWork).performClick();
        click(gateways, "确定");
        assertTrue(TestHosts.runUntil(() -> "解除布防".equals(text(row(list, n), R.id.bt_stopWork))));
        assertEquals(0, record("getGatewayList", "sn", "G240900000009").get("status").getAsInt());

        // Tapping the row opens the same add screen as an editor, prefilled from the saved
        // gateway, name included.
        row(list, n).findViewById(R.id.ll_root).performClick();
        ActivityController<AddGatewayActivity> edit = open(screen);
        assertEquals("G240900000009 J10网关 C2:C3:C4:C5:C6:C7 127.0.0.1 1.2.3 7.8.9", text(edit.get(), FORM));
        ((EditText) edit.get().findViewById(R.id.host_name)).setText("J10网关2");
        edit.get().findViewById(R.id.bt_add).performClick();
        close(edit, screen);
        assertTrue(TestHosts.runUntil(() -> "J10网关2".equals(text(row(list, n), R.id.host_name))));

        // A second device, created before the replace screen scans, supplies the replacement
        // gateway.
        BleDevice second = new BleDevice("A240900000010", "A9:00:00:00:00:10");
        row(list, n).findViewById(R.id.bt_change).performClick();
        ActivityController<AddGatewayActivity> change = open(screen);
        read(second, hostInfo("G240900000010", 0, 127, true));
        // The serial comes from the new frame, while the old gateway's name is carried over.
        assertEquals("G240900000010 J10网关2", text(change.get(), R.id.host_sn, R.id.host_name));
        change.get().findViewById(R.id.bt_add).performClick();
        close(change, screen);
        assertTrue(TestHosts.runUntil(() -> "G240900000010".equals(text(row(list, n), R.id.host_id))));
        // The replacement removes the old serial's record and stores the new serial under the kept
        // name.
        assertNull(record("getGatewayList", "sn", "G240900000009"));
        assertEquals("J10网关2", record("getGatewayList", "sn", "G240900000010").get("name").getAsString());

        row(list, n).findViewById(R.id.bt_del).performClick();
        click(gateways, "确定");
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == n));
        assertNull(record("getGatewayList", "sn", "G240900000010"));
    }

    @Test
    public void readsTheFirstInfoFrameOnlyAndRefusesAGatewayOffTheNetwork() throws Exception {
        // No login flow ran in this test, so the user is read from preferences before the add
        // screen is built and driven by BT_SOCKET_RECEIVE events.
        LmtManagerApplication.user = GsonUtils.fromJson(SPUtils.getInstance().getString("SP_TOKEN"), LmtUser.class);
        Activity add = Robolectric.buildActivity(AddGatewayActivity.class).setup().get();
        byte[] info = hostInfo("G240900000011", 0, 0, false);
        byte[] other = info.clone();
        // The same frame, but with command byte 0x21 instead of 0x20.
        other[1] = 0x21;
        // The frames are posted in order: the 0x21 frame, a bare two-byte frame, the first real
        // info frame, then a second info frame. Only the third may fill the form.
        for (byte[] f : new byte[][]{other, {(byte) 0xAA, 0x0D}, info, hostInfo("G240900000012", 0, 127, true)}) {
            EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", null, f));
        }
        assertEquals("G240900000011  C2:C3:C4:C5:C6:C7 0.0.0.0 1.2.3 ", text(add, FORM));
        assertEquals("网关初始化失败，请检查门店网络配置信息", toast());
        // The failure toast and the disabled add button keep a gateway without network settings
        // from being saved.
        assertFalse(add.findViewById(R.id.bt_add).isEnabled());
    }

    @Test
    public void replaceRefusesAGatewayOfTypeBAndLetsTheScreenLockGoWhenLeft() throws Exception {
        LmtManagerApplication.user = GsonUtils.fromJson(SPUtils.getInstance().getString("SP_TOKEN"), LmtUser.class);
        // The HTTP token is set here because no login screen ran in this test.
        OkHttpUtil.getInstance(RuntimeEnvironment.getApplication()).setToken(LmtManagerApplication.user.getToken());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGatewayActivity.class).putExtra("oldHostName", "前厅网关")
                .putExtra("oldHostId", record("getGatewayList", "sn", "G230100000001").get("id").getAsString());
        ActivityController<AddGatewayActivity> change = Robolectric.buildActivity(AddGatewayActivity.class, intent).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The info frame is built with 2 as its second argument, and saving it below must be
        // refused with the A/B toast.
        EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", null, hostInfo("G240900000013", 2, 127, true)));
        change.get().findViewById(R.id.bt_add).performClick();
        assertEquals("AB网关不可互换，请使用A型网关重试", toast());
        // After the refusal, the gateway being replaced is still on the server.
        assertNotNull(record("getGatewayList", "sn", "G230100000001"));

        change.pause().resume().pause().stop(); // a dialog came and went, then the user left
        // The wake lock taken by the screen must be released once the final stop runs, despite the
        // earlier pause and resume.
        assertFalse(lock.isHeld());
    }
}
