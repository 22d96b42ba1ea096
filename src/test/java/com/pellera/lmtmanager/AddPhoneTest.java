/*
 * Adds phones through AddPhoneActivity, reached from the first host's phone list or built directly
 * with a host id in the intent. A phone's info frame arrives over UDP, over a BleDevice link, or
 * as a BT_SOCKET_RECEIVE event on EventBus. The tests check the form, the confirm frame sent back,
 * the server record and the lists reloaded. They also cover dropped frames, the offline warning, a
 * refused add followed by a retry, and the wake lock. Tests that add a phone store its id in
 * phoneId so tearDown deletes it through TestHosts.api.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.api;
import static com.pellera.lmtmanager.TestHosts.hostPhoneCount;
import static com.pellera.lmtmanager.TestHosts.record;
import static com.pellera.lmtmanager.TestHosts.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.PowerManager;

import androidx.recyclerview.widget.RecyclerView;

import com.pellera.common.model.LmtStore;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.ui.MainActivity;
import com.pellera.lmtmanager.ui.host.HostPhonesActivity;
import com.pellera.lmtmanager.ui.phone.AddPhoneActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * J7 with J16: a phone is added from a host's phone list, its info frame coming over UDP (UdpUtil
 * listening on 9999) or BLE; the confirm frame goes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2000dp")
public class AddPhoneTest {
    /**
     * The 3-byte confirm a phone gets back once it has been added.
     */
    static final byte[] CONFIRM = {(byte) 0xAA, 0x30, 0x0D};
    MainActivity main;
    /**
     * Set by openAddPhone; assertListsShow reads the host's phone list from it.
     */
    HostPhonesActivity hostPhones;
    String phoneId;

    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
        main = TestHosts.launch().get();
    }

    @After
    public void tearDown() {
        // Only tests that set phoneId added a phone; it is removed from the server here so no test
        // leaves it behind.
        if (phoneId != null) api("delPhone", "phoneId", phoneId);
    }

    @Test
    public void addsAPhoneOverUdp() throws Exception {
        AddPhoneActivity add = openAddPhone();
        // Read before the add so assertListsShow can expect one more.
        String count = hostPhoneCount(main);
        phoneId = "SN7U0000001";
        // Unlike the port-0 sockets elsewhere, this one is bound to 8888, where this test waits
        // for the confirm.
        try (DatagramSocket phone = new DatagramSocket(8888, InetAddress.getByName("127.0.0.1"))) {
            // Makes receive throw after 5 s instead of blocking the test forever.
            phone.setSoTimeout(5000);
            send(phone, info(phoneId, "T7 U", "127.0.0.1"));
            send(phone, info(phoneId, "T7 U", "127.0.0.1")); // the phone repeats its frame
            assertTrue(TestHosts.runUntil(add::isFinishing));
            // form joins the six views' texts with spaces; version bytes 1, 2, 200 are shown as
            // 1.2.200.
            assertEquals(phoneId + " MODEL-7 D7:00:00:00:00:01 C7:00:00:00:00:01 127.0.0.1 1.2.200", form(add));
            DatagramPacket dp = new DatagramPacket(new byte[100], 100);
            phone.receive(dp);
            assertArrayEquals(CONFIRM, Arrays.copyOf(dp.getData(), dp.getLength()));
            phone.setSoTimeout(3000); // added once: no second confirm
            assertThrows(SocketTimeoutException.class, () -> phone.receive(dp));
        }
        assertListsShow(phoneId, "T7 U", count);
    }

    @Test
    public void addsAPhoneOverBle() throws Exception {
        // The phone advertises with no name, only its MAC.
        BleDevice d = new BleDevice(null, "AA:BB:CC:DD:EE:07");
        // Runs the service the app has asked to start.
        TestHosts.startNextService();
        AddPhoneActivity add = openAddPhone();
        String count = hostPhoneCount(main);
        phoneId = "SN7B0000001";
        // Advertising is retried until it returns true.
        assertTrue(TestHosts.runUntil(() -> d.advertise(-50)));
        assertTrue(TestHosts.runUntil(() -> !d.written.isEmpty()));
        LmtStore store = LmtManagerApplication.user.getStore();
        // The expected first write is 107 bytes: AA 12, the store id from byte 2 (40 bytes), the
        // Wi-Fi name from 42 (32 bytes), the password from 74 (32 bytes), and 0D at 106.
        byte[] init = new byte[107];
        init[0] = (byte) 0xAA;
        init[1] = 0x12;
        put(init, 2, LmtManagerApplication.user.getStoreId());
        put(init, 42, store.getWifiName());
        put(init, 74, store.getWifiPwd());
        init[106] = 0x0D;
        assertArrayEquals(init, d.written.get(0));

        d.send(info(phoneId, "T7 B", "127.0.0.1"));
        assertTrue(TestHosts.runUntil(add::isFinishing));
        assertEquals(phoneId + " MODEL-7 D7:00:00:00:00:01 C7:00:00:00:00:01 127.0.0.1 1.2.200", form(add));
        // The confirm is searched among all writes, since it follows the init frame.
        assertTrue(TestHosts.runUntil(() -> d.written.stream().anyMatch(w -> Arrays.equals(CONFIRM, w))));
        assertListsShow(phoneId, "T7 B", count);
    }

    @Test
    public void takesOnlyWholeInfoFramesAndWarnsWhenThePhoneIsOffline() throws Exception {
        // Built straight from an intent with a host id, bypassing the lists.
        Intent intent = new Intent(main, AddPhoneActivity.class).putExtra("hostId", "A230100000001").putExtra("hostName", "A区主机1");
        AddPhoneActivity add = Robolectric.buildActivity(AddPhoneActivity.class, intent).setup().get();
        // Port 0 takes any free port; this test reads no reply.
        try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            byte[] f = info("SN7X0000001", "T7 X", "0.0.0.0");
            // 0x20 is not the phone info type, so this frame is dropped.
            f[1] = 0x20;
            send(phone, f);
            f = info("SN7X0000002", "T7 X", "0.0.0.0");
            // Without the 0D at its end, the frame is not whole and is dropped.
            f[145] = 0;
            send(phone, f);
            send(phone, info("SN7X0000003", "T7 X", "0.0.0.0"));
            assertTrue(TestHosts.runUntil(() -> "SN7X0000003".equals(text(add, R.id.phone_sn))));
        }
        // one warning: the two broken frames before were dropped
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "展机未联网，请检查网络".contentEquals(shadowOf((AlertDialog) d).getMessage())).count());
        // The offline phone can't be added and the screen stays open.
        assertFalse(add.findViewById(R.id.bt_add).isEnabled());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aFailedAddIsToldOverBleAndUdpAndThePhonesNextFrameIsTaken() throws Throwable {
        Intent intent = new Intent(main, AddPhoneActivity.class).putExtra("hostId", "A230100000001").putExtra("hostName", "A区主机1");
        phoneId = "SN7F0000001";
        // One frame with a real IP serves both paths.
        byte[] frame = info(phoneId, "T7 F", "127.0.0.1");
        try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The BLE path is simulated by posting the frame as the content of a BT_SOCKET_RECEIVE
            // event.
            ActivityController<AddPhoneActivity> ble = Robolectric.buildActivity(AddPhoneActivity.class, intent).setup();
            // before it joins the Wi-Fi, the phone reports IP 0.0.0.0: its next frame is still taken
            EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", null, info(phoneId, "T7 F", "0.0.0.0")));
            refusedThenTaken(ble.get(), () -> EventBus.getDefault().post(new MessageEvent("BT_SOCKET_RECEIVE", null, frame)));
            // The BLE screen is closed before the UDP screen opens.
            ble.pause().stop().destroy();
            ActivityController<AddPhoneActivity> udp = Robolectric.buildActivity(AddPhoneActivity.class, intent).setup();
            refusedThenTaken(udp.get(), () -> send(phone, frame));
            udp.pause().stop().destroy();
        } finally {
            // In finally, so an assertion failing inside refusedThenTaken does not leave the
            // expired token in place.
            OkHttpUtil.getInstance(main).setToken(LmtManagerApplication.user.getToken());
        }
    }

    /** The phone's frame, sent while the server refuses, gives 操作失败; the same frame sent again adds the phone. */
    void refusedThenTaken(AddPhoneActivity add, ThrowingRunnable phoneSendsItsFrame) throws Throwable {
        // With an expired token, the server refuses the add.
        OkHttpUtil.getInstance(main).setToken("expired");
        // Clears earlier toasts, so only a toast from this frame can match.
        ShadowToast.reset();
        phoneSendsItsFrame.run();
        assertTrue(TestHosts.runUntil(() -> "操作失败".equals(TestHosts.toast())));
        OkHttpUtil.getInstance(main).setToken(LmtManagerApplication.user.getToken());
        // The same frame is taken again, so the refused attempt did not mark the phone as handled.
        phoneSendsItsFrame.run();
        assertTrue(TestHosts.runUntil(add::isFinishing));
    }

    @Test
    public void screenLockGoesWhenLeftAfterADialogPausedTheScreen() throws Exception {
        // No hostName extra is needed just to check the wake lock.
        Intent intent = new Intent(main, AddPhoneActivity.class).putExtra("hostId", "A230100000001");
        ActivityController<AddPhoneActivity> add = Robolectric.buildActivity(AddPhoneActivity.class, intent).setup();
        // The latest wake lock is the one the screen took during setup.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        add.pause().resume().pause().stop();
        assertFalse(lock.isHeld());
    }

    /**
     * Opens the phone tab and polls until it shows more than one phone type, without asserting
     * that; then opens the host tab and waits for the first host's count. It opens that host's
     * phone list, then the add screen, which must show store 1 and the host's id.
     */
    AddPhoneActivity openAddPhone() throws Exception {
        main.findViewById(R.id.navigation_phone).performClick();
        TestHosts.runUntil(() -> ((RecyclerView) main.findViewById(R.id.rv_phone_type)).getChildCount() > 1);
        main.findViewById(R.id.navigation_host).performClick();
        assertTrue(TestHosts.runUntil(() -> hostPhoneCount(main) != null));
        // Fragment 1 is taken to be the hosts fragment once the host tab has been opened.
        RecyclerView hosts = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycleView);
        hosts.getChildAt(0).findViewById(R.id.bt_phones).performClick();
        hostPhones = (HostPhonesActivity) TestHosts.startNextActivity();
        assertTrue(TestHosts.runUntil(() -> ((RecyclerView) hostPhones.findViewById(R.id.recycleView)).getChildCount() > 0));
        hostPhones.findViewById(R.id.btn_add).performClick();
        AddPhoneActivity add = (AddPhoneActivity) TestHosts.startNextActivity();
        assertEquals("1 A230100000001", text(add, R.id.store_id, R.id.host_id));
        return add;
    }

    /** The phone kept under its name as given (with its space); the host's phone list, the first
     * host's count on the 主机 tab and the 展机 tab's types reloaded. */
    void assertListsShow(String sn, String name, String count) throws Exception {
        // Reads the record from the server rather than the screen.
        assertEquals(name, record("getPhoneList", "phoneId", sn).get("phoneName").getAsString());
        assertTrue(TestHosts.runUntil(() -> has(hostPhones.findViewById(R.id.recycleView), R.id.sn, sn)));
        // The count is text such as "5台": Integer.parseInt gives 5, 5 + 1 is added before the
        // concatenation, and the result is "6台".
        String more = Integer.parseInt(count.replace("台", "")) + 1 + "台";
        assertTrue(TestHosts.runUntil(() -> more.equals(hostPhoneCount(main))));
        main.findViewById(R.id.navigation_phone).performClick();
        assertTrue(TestHosts.runUntil(() -> has(main.findViewById(R.id.rv_phone_type), R.id.phone_type, name)));
    }

    /**
     * getChildCount counts only rows that are laid out, so a row that is not laid out is not
     * found.
     */
    static boolean has(RecyclerView rv, int id, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text.equals(text(rv.getChildAt(i), id))) return true;
        }
        return false;
    }

    static String form(Activity a) {
        return text(a, R.id.phone_sn, R.id.phone_type, R.id.ble_mac, R.id.wifi_mac, R.id.wifi_ip, R.id.app_ver);
    }

    /**
     * Sends to the app's UDP port on the loopback address.
     */
    static void send(DatagramSocket from, byte[] frame) throws Exception {
        from.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), 9999));
    }

    static void put(byte[] frame, int at, String text) {
        // Copies the text's bytes in the platform charset without a terminator; the rest of the
        // field stays zero, and callers keep each text within its room.
        System.arraycopy(text.getBytes(), 0, frame, at, text.getBytes().length);
    }

    /** The phone's info frame: AA 21, seven 20-byte fields (sn, model, name, BLE MAC, Wi-Fi MAC,
     * SSID, IP), three version bytes, 0D. */
    static byte[] info(String sn, String name, String ip) {
        // 146 bytes = 2 header + 7 × 20 field bytes + 3 version bytes + 1 terminator; the fields
        // start at 2, 22, up to 122.
        byte[] f = new byte[146];
        f[0] = (byte) 0xAA;
        f[1] = 0x21;
        String[] fields = {sn, "MODEL-7", name, "D7:00:00:00:00:01", "C7:00:00:00:00:01", "LMT-Store", ip};
        for (int i = 0; i < fields.length; i++) {
            put(f, 2 + 20 * i, fields[i]);
        }
        f[142] = 1;
        f[143] = 2;
        // 200 does not fit a signed byte, so it is stored as −56 and must be read back as unsigned
        // to show 200.
        f[144] = (byte) 200;
        f[145] = 0x0D;
        return f;
    }
}
