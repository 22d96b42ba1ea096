package com.pellera.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonCallsTest {

    @Test
    public void mobileStatusParsesCodesAndCountsItsConstants() {
        assertEquals(MobileStatus.STOP, MobileStatus.parseType(0));
        assertEquals(MobileStatus.IN_POCKET, MobileStatus.parseType(4));
        assertNull(MobileStatus.parseType(5));
        assertNull(MobileStatus.parseType(null));
        assertEquals(2, MobileStatus.count(Arrays.asList(MobileStatus.WALK, MobileStatus.STOP,
                MobileStatus.parseType(3)), MobileStatus.WALK));
        assertEquals(0, MobileStatus.count(Arrays.asList(MobileStatus.STOP), MobileStatus.WALK));
    }

    @Test
    public void bleNameIsReadOnlyWithTheConnectPermission() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("A123456789012");
        assertNull(CommUtil.getBleName(app, device));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals("A123456789012", CommUtil.getBleName(app, device));
    }

    @Test
    public void myLogFormatsItsArgsAndKeepsTheThrowable() {
        MyLog.e("CommonCallsTest", new IllegalStateException("boom"), "host %s code %d", "A1", 7);
        String logged = ShadowLog.getLogsForTag("CommonCallsTest").get(0).msg;
        assertTrue(logged, logged.endsWith("- host A1 code 7"));
        assertTrue(ShadowLog.getLogsForTag("CommonCallsTest").stream()
                .anyMatch(l -> l.msg.contains("IllegalStateException: boom")));
    }
}
