/*
 * Drives AddHostActivity in Robolectric, with TestHosts starting a logged-in app and BleDevice
 * playing a host that advertises, accepts a GATT link and exchanges frames. A test opens the add
 * screen from the hosts tab, lets the device advertise and answer, then checks the screen and the
 * server. The tests cover the frame the screen writes, the info shown and the add sent on, which
 * device is chosen, the reconnects after errors or silence, the scan staying stopped after close,
 * frame filtering, and the release of the wake lock.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.api;
import static com.pellera.lmtmanager.TestHosts.hex;
import static com.pellera.lmtmanager.TestHosts.hostIds;
import static com.pellera.lmtmanager.TestHosts.hostInfo;
import static com.pellera.lmtmanager.TestHosts.openHostsTab;
import static com.pellera.lmtmanager.TestHosts.text;
import static com.pellera.lmtmanager.TestHosts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.pellera.common.model.LmtUser;
import com.pellera.lmtmanager.ui.host.AddHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * J5: adding a host over BLE from the 主机 tab; the scan's choice, a failed link and the info frame.
 */
@RunWith(RobolectricTestRunner.class)
public class AddHostTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from a new app that is already logged in.
        TestHosts.startWithLogin();
    }

    /** The form of AddHostActivity, opened by the 主机 tab's add button. */
    static View openAddHost() throws Exception {
        // startNextActivity builds the activity that the button's click asked for; the content
        // view is returned so that text lookups can start from it.
        openHostsTab().findViewById(R.id.btn_add).performClick();
        return ((AddHostActivity) TestHosts.startNextActivity()).findViewById(android.R.id.content);
    }

    @Test
    public void addsTheHostReadOverBle() throws Exception {
        // The device name is the host serial, followed by its MAC.
        BleDevice host = new BleDevice("A240905000001", "A5:00:00:00:00:05");
        View form = openAddHost();
        assertTrue(host.advertise(-50));
        // The written frame is 87 bytes: AA 10, the store id "1" padded to 20 bytes, the SSID
        // LMT-Store padded to 32, the password lmt12345 padded to 32, and 0D.
        assertEquals("AA10" + hex("1".getBytes()) + "00".repeat(19) + hex("LMT-Store".getBytes()) + "00".repeat(23)
                + hex("lmt12345".getBytes()) + "00".repeat(24) + "0D", hex(host.frame(0x10)));
        host.send(hostInfo("A240905000001", 1, 127, true));
        assertEquals("A240905000001 A B0:B1:B2:B3:B4:B5 B6:B7:B8:B9:BA:BB BC:BD:BE:BF:C0:C1 C2:C3:C4:C5:C6:C7 127.0.0.1 1.2.3 4.5.6 7.8.9",
                text(form, R.id.host_sn, R.id.host_type, R.id.ble1_mac, R.id.ble2_mac, R.id.ble3_mac, R.id.wifi_mac,
                        R.id.wifi_ip, R.id.host_ver, R.id.ble_ver, R.id.pcb_ver));
        ((EditText) form.findViewById(R.id.host_name)).setText("J5主机");
        // The add is checked on the server rather than on screen, polling until the host list has
        // the new id and its name.
        form.findViewById(R.id.bt_add).performClick();
        assertTrue(TestHosts.runUntil(() -> hostIds().contains("A240905000001")));
        assertTrue(api("getHostList", "hostId", "A240905000001").contains("J5主机"));
    }

    @Test
    public void connectsOnlyTheStrongestHostAboveMinus60() throws Exception {
        BleDevice weak = new BleDevice("A240905000061", "A6:00:00:00:00:01");
        BleDevice next = new BleDevice("A240905000062", "A6:00:00:00:00:02");
        BleDevice best = new BleDevice("B240905000063", "A6:00:00:00:00:03");
        BleDevice phone = new BleDevice(null, "A6:00:00:00:00:04");
        BleDevice named = new BleDevice("HUAWEI P60", "A6:00:00:00:00:05");
        openAddHost();
        assertTrue(weak.advertise(-60));
        assertTrue(TestHosts.runUntil(() -> "蓝牙信号弱，请靠近需要添加的设备...".equals(toast())));
        // The unnamed device and the device with a phone-style name are passed over despite
        // stronger signals.
        phone.advertise(-40);
        named.advertise(-45);
        next.advertise(-58);
        best.advertise(-55);
        weak.advertise(-70);
        // next qualified before best, yet only best gets a connection, so the choice is made over
        // several reports; the B prefix qualifies as well as A.
        assertTrue(TestHosts.runUntil(best::isConnected));
        // An empty GATT list means connectGatt was never called for that device.
        for (BleDevice d : new BleDevice[]{weak, next, phone, named}) assertTrue(shadowOf(d.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void scansForTheHostAgainAfterAGattError() throws Exception {
        BleDevice host = new BleDevice("B240905000008", "A8:00:00:00:00:08");
        // The device refuses one connection attempt with a GATT error; the count reaching 0 shows
        // that attempt happened.
        host.refusals = 1;
        openAddHost();
        host.advertise(-50);
        assertTrue(TestHosts.runUntil(() -> host.refusals == 0));
        // Advances the main looper by 1 s so the delayed rescan can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.advertise(-50));
        // A write reaching the host shows that the second connection got through.
        assertTrue(TestHosts.runUntil(() -> !host.written.isEmpty()));
    }

    @Test
    public void staysStoppedWhenClosedAfterAScanError() throws Exception {
        BleDevice host = new BleDevice("A240905000031", "A3:00:00:00:00:31");
        openHostsTab().findViewById(R.id.btn_add).performClick();
        // startNext returns the controller, so the test can destroy the screen itself.
        ActivityController<Activity> add = TestHosts.startNext();
        // the stack fails the scan (retried in 2 s) and the user leaves the screen at once
        for (ScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        add.pause().stop().destroy();
        // Waits 3 s of wall-clock time, past the 2 s retry.
        long end = System.currentTimeMillis() + 3000;
        assertTrue(TestHosts.runUntil(() -> System.currentTimeMillis() > end));
        // The advertisement must go unanswered: the pending retry must not start a scan after
        // destroy.
        assertFalse(host.advertise(-50));
    }

    @Test
    public void connectsAgainWhenTheHostLeavesTheConnectionOrTheMtuUnanswered() throws Exception {
        BleDevice host = new BleDevice("B240905000009", "A9:00:00:00:00:09");
        // The first attempt gets no connection answer and a later one gets no MTU answer, so the
        // watchdog has to give up twice.
        host.silences = 1;
        host.mtuSilences = 1;
        openAddHost();
        host.advertise(-50);
        // each time after 20 s the watchdog gives the attempt up; the screen scans and connects anew
        BooleanSupplier again = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.advertise(-50);
            return !host.written.isEmpty();
        };
        // Allows up to six rounds of runUntil, enough for the two 20 s watchdog waits.
        for (int i = 0; i < 6 && !TestHosts.runUntil(again); i++) ;
        assertFalse(host.written.isEmpty());
        // the first, unanswered attempt is closed
        assertTrue(shadowOf(shadowOf(host.device).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void takesOnlyTheFirstWholeInfoFrame() throws Exception {
        BleDevice host = new BleDevice("B240905000007", "A7:00:00:00:00:07");
        View form = openAddHost();
        host.advertise(-50);
        // Once the screen has written its frame, it is ready for the host's answer.
        assertTrue(TestHosts.runUntil(() -> !host.written.isEmpty()));
        // A frame that holds only its two end bytes is dropped.
        host.send(new byte[]{(byte) 0xAA, 0x0D});
        byte[] wrong = hostInfo("B240905000007", 2, 127, true);
        // 0x21 is not the host info type, so this whole frame is dropped too.
        wrong[1] = 0x21;
        host.send(wrong);
        // Ending in 0D after only 40 bytes is not enough: the short frame is dropped.
        byte[] cut = Arrays.copyOf(hostInfo("B240905000007", 2, 127, true), 40);
        cut[39] = 0x0D;
        host.send(cut);
        assertEquals("信息读取中", text(form, R.id.tips));
        assertEquals("", text(form, R.id.host_sn));
        // The first whole frame is taken even though its IP is 0, which disables the add button
        // and brings the store-network toast; the later frame for another serial is ignored.
        host.send(hostInfo("B240905000007", 2, 0, false));
        host.send(hostInfo("A240905000099", 1, 127, true));
        assertEquals("B240905000007 B 0.0.0.0 1.2.3 4.5.6 ",
                text(form, R.id.host_sn, R.id.host_type, R.id.wifi_ip, R.id.host_ver, R.id.ble_ver, R.id.pcb_ver));
        assertFalse(form.findViewById(R.id.bt_add).isEnabled());
        assertEquals("主机初始化失败，请检查门店网络配置信息", toast());
    }

    @Test
    public void screenLockGoesWhenLeftAfterADialogPausedTheScreen() throws Exception {
        // The activity is built directly here, so the saved login is loaded into
        // LmtManagerApplication.user by hand.
        LmtManagerApplication.user = GsonUtils.fromJson(SPUtils.getInstance().getString("SP_TOKEN"), LmtUser.class);
        ActivityController<AddHostActivity> add = Robolectric.buildActivity(AddHostActivity.class).setup();
        // The latest wake lock is the one the screen took during setup.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // pause, resume, pause is what a dialog does while the screen is open; leaving the screen
        // afterwards must still release the lock.
        add.pause().resume().pause().stop();
        assertFalse(lock.isHeld());
    }
}
