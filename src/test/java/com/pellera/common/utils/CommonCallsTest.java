/*
 * Robolectric tests of common utilities: MobileStatus codes, the BLE server's handling of a
 * prepared (long) write, the permission check around a device name, and MyLog's formatting. The
 * BLE test calls the GATT server callback directly and collects what BleClientUtil posts on
 * EventBus through this class's own subscriber.
 */
package com.pellera.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;

import com.pellera.common.utils.bluetooth.BleClientUtil;
import com.pellera.common.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommonCallsTest {

    @Test
    public void mobileStatusParsesCodesAndCountsItsConstants() {
        assertEquals(MobileStatus.STOP, MobileStatus.parseType(0));
        assertEquals(MobileStatus.IN_POCKET, MobileStatus.parseType(4));
        // Unknown codes and null both give null instead of throwing.
        assertNull(MobileStatus.parseType(5));
        assertNull(MobileStatus.parseType(null));
        // The count is 2 only if parseType(3) yields WALK.
        assertEquals(2, MobileStatus.count(Arrays.asList(MobileStatus.WALK, MobileStatus.STOP,
                MobileStatus.parseType(3)), MobileStatus.WALK));
        assertEquals(0, MobileStatus.count(Arrays.asList(MobileStatus.STOP), MobileStatus.WALK));
    }

    /**
     * Filled by the subscriber below, which keeps only BT_SOCKET_RECEIVE payloads.
     */
    final List<byte[]> received = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(MessageEvent e) {
        if ("BT_SOCKET_RECEIVE".equals(e.getMessage())) received.add(e.getBytes());
    }

    @Test
    public void bleClientTakesALongWriteWholeAndAnswersItsExecute() {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is switched on and the three Bluetooth runtime permissions are granted, so
        // startBroadcast runs as on a permitted device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_ADVERTISE");
        BleClientUtil.getInstance(app).startBroadcast();
        // Runs pending main-looper work, so the server is set up before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The server is read from a private field by name, so renaming that field in BleClientUtil
        // breaks this test.
        BluetoothGattServer server = ReflectionHelpers.getField(BleClientUtil.getInstance(app), "bluetoothGattServer");
        BluetoothGattServerCallback client = shadowOf(server).getGattServerCallback();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C9:00:00:00:00:01");
        EventBus.getDefault().register(this);
        // a client writes 30 bytes in two prepared fragments, then executes the write
        byte[] whole = new byte[30];
        for (int i = 0; i < whole.length; i++) whole[i] = (byte) i;
        // Both writes are prepared writes that need a response; offsets 0 and 18 place the
        // fragments, 18 + 12 = 30 bytes.
        client.onCharacteristicWriteRequest(device, 1, server.getService(BleClientUtil.UUID_SERVER).getCharacteristic(BleClientUtil.UUID_CHAR_READ),
                true, true, 0, Arrays.copyOfRange(whole, 0, 18));
        client.onCharacteristicWriteRequest(device, 2, server.getService(BleClientUtil.UUID_SERVER).getCharacteristic(BleClientUtil.UUID_CHAR_READ),
                true, true, 18, Arrays.copyOfRange(whole, 18, 30));
        // Executing the write must turn the buffered fragments into one message.
        client.onExecuteWrite(device, 3, true);
        EventBus.getDefault().unregister(this);
        // One response for each request: two prepared writes plus the execute.
        assertEquals(3, shadowOf(server).getResponses().size());
        assertEquals(1, received.size());
        // The payload must arrive once and whole, not as two fragments.
        assertTrue(Arrays.equals(whole, received.get(0)));
    }

    @Test
    public void bleNameIsReadOnlyWithTheConnectPermission() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("A123456789012");
        // Without BLUETOOTH_CONNECT getBleName returns null; after the grant it returns the name
        // set on the shadow device.
        assertNull(CommUtil.getBleName(app, device));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals("A123456789012", CommUtil.getBleName(app, device));
    }

    @Test
    public void myLogFormatsItsArgsAndKeepsTheThrowable() {
        // The throwable comes before the format and its arguments; the first line logged for the
        // tag must end with the formatted text after "- ", and some line must carry the exception.
        MyLog.e("CommonCallsTest", new IllegalStateException("boom"), "host %s code %d", "A1", 7);
        String logged = ShadowLog.getLogsForTag("CommonCallsTest").get(0).msg;
        assertTrue(logged, logged.endsWith("- host A1 code 7"));
        assertTrue(ShadowLog.getLogsForTag("CommonCallsTest").stream()
                .anyMatch(l -> l.msg.contains("IllegalStateException: boom")));
    }
}
