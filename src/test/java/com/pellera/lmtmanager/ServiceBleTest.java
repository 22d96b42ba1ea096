/*
 * Tests of the running LmtManagerService's ongoing notification and its Bluetooth handling, using
 * devices made by the test's BleDevice helper. Scans are simulated by sending discovery
 * broadcasts, and link commands and sends are posted as MessageEvents on the default EventBus.
 * Each test reads back the frames written to a device to learn whether it was connected and which
 * init frame it got. The init frame depends on the device name, and a refused write does not block
 * later sends.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * J14: LmtManagerService's notification, its Bluetooth receiver (nameless devices too) and its BLE
 * link events; the init frames by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBleTest {
    /**
     * Each test gets a reset app with a saved login. The service itself is started by
     * openHostsTab.
     */
    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    /**
     * Mimics one scan result. The RSSI extra is put as a short, the type the found broadcast
     * carries.
     */
    static void found(BleDevice d, int rssi) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d.device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }

    @Test
    public void connectsTheStrongestPhoneFoundSendsAndDisconnects() throws Exception {
        BleDevice near = new BleDevice("HUAWEI P60", "C1:00:00:00:00:01");
        BleDevice far = new BleDevice("iPhone 15", "C1:00:00:00:00:02");
        BleDevice host = new BleDevice("A240914000001", "C1:00:00:00:00:03");
        BleDevice nameless = new BleDevice(null, "C1:00:00:00:00:04");
        TestHosts.openHostsTab();
        // the running service shows its ongoing notification, which opens MainActivity
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The service must post its notification before any Bluetooth step. Its content intent
        // targets MainActivity.
        assertEquals("LMT-Manager", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found(far, -70);
        found(nameless, -80);
        found(host, -30);
        found(near, -50);
        // Expected init frame: two header bytes, then three text fields zero-padded to 40, 32 and
        // 32 bytes, then 0D. That gives 2 + 40 + 32 + 32 + 1 = 107 bytes, the length the later
        // tests check.
        assertEquals("AA12" + hex("1".getBytes()) + "00".repeat(39) + hex("LMT-Store".getBytes()) + "00".repeat(23)
                + hex("lmt12345".getBytes()) + "00".repeat(24) + "0D", hex(near.frame(0x12)));
        assertTrue(shadowOf(far.device).getBluetoothGatts().isEmpty() && shadowOf(host.device).getBluetoothGatts().isEmpty()
                && shadowOf(nameless.device).getBluetoothGatts().isEmpty());

        byte[] frame = {(byte) 0xAA, 0x30, 0x01, 0x0D};
        EventBus.getDefault().post(new MessageEvent("BT_SOCKET_SEND", near.device, frame));
        assertEquals("AA30010D", hex(near.frame(0x30)));
        EventBus.getDefault().post(new MessageEvent("BT_GO_DISCONNECT_DEVICE", ""));
        assertTrue(TestHosts.runUntil(() -> !near.isConnected()));
    }

    @Test
    public void connectsAPhoneFoundOnlyAtMinus100() throws Exception {
        BleDevice weak = new BleDevice("HUAWEI P60", "C3:00:00:00:00:01");
        TestHosts.openHostsTab();
        // A signal of -100 is still connected, since the 107-byte init frame is written.
        found(weak, -100);
        assertEquals(107, weak.frame(0x12).length);
    }

    @Test
    public void sendsAtOnceAfterTheStackRefusedAWrite() throws Exception {
        BleDevice phone = new BleDevice("HUAWEI P60", "C3:00:00:00:00:01");
        TestHosts.openHostsTab();
        EventBus.getDefault().post(new MessageEvent("BT_GO_CONNECT_DEVICE", phone.device.getAddress()));
        assertEquals(107, phone.frame(0x12).length);
        // While writes are refused, the send only logs "ble send failed". The next send, once
        // writes are allowed again, goes out and the link stays up.
        phone.refuseWrites(true);
        EventBus.getDefault().post(new MessageEvent("BT_SOCKET_SEND", phone.device, new byte[]{(byte) 0xAA, 0x31, 0x0D}));
        assertTrue(TestHosts.runUntil(() -> ShadowLog.getLogsForTag("BleCenterUtil").stream().anyMatch(l -> l.msg.contains("ble send failed"))));
        phone.refuseWrites(false);
        EventBus.getDefault().post(new MessageEvent("BT_SOCKET_SEND", phone.device, new byte[]{(byte) 0xAA, 0x30, 0x01, 0x0D}));
        assertEquals("AA30010D", hex(phone.frame(0x30)));
        assertTrue(phone.isConnected());
    }

    @Test
    public void sendsTheHostInitOnlyToThirteenCharAOrBNames() throws Exception {
        BleDevice[] devices = {new BleDevice("B240914000002", "C2:00:00:00:00:01"),
                new BleDevice("A2409", "C2:00:00:00:00:02"), new BleDevice(null, "C2:00:00:00:00:03")};
        TestHosts.openHostsTab();
        for (int i = 0; i < devices.length; i++) {
            EventBus.getDefault().post(new MessageEvent("BT_GO_CONNECT_DEVICE", devices[i].device.getAddress()));
            // Only the 13-character B name gets the 87-byte frame found by 0x10. The short name
            // and the nameless device get the 107-byte frame found by 0x12.
            assertEquals(i == 0 ? 87 : 107, devices[i].frame(i == 0 ? 0x10 : 0x12).length);
            EventBus.getDefault().post(new MessageEvent("BT_GO_DISCONNECT_DEVICE", ""));
            // the init frame's repeats end with the link
            long end = System.currentTimeMillis() + 3200;
            assertTrue(TestHosts.runUntil(() -> System.currentTimeMillis() > end));
        }
        assertTrue(devices[1].written.stream().noneMatch(f -> f[1] == 0x10) && devices[2].written.stream().noneMatch(f -> f[1] == 0x10));
    }
}
