package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.api;
import static com.pellera.lmtmanager.TestHosts.click;
import static com.pellera.lmtmanager.TestHosts.hex;
import static com.pellera.lmtmanager.TestHosts.hostIds;
import static com.pellera.lmtmanager.TestHosts.hostInfo;
import static com.pellera.lmtmanager.TestHosts.listen;
import static com.pellera.lmtmanager.TestHosts.openHostsTab;
import static com.pellera.lmtmanager.TestHosts.pull;
import static com.pellera.lmtmanager.TestHosts.search;
import static com.pellera.lmtmanager.TestHosts.startNext;
import static com.pellera.lmtmanager.TestHosts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.pellera.common.model.LmtPhone;
import com.pellera.lmtmanager.ui.host.HostPhonesActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * J4: the 主机 tab of MainActivity; J6: a host's phones.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {
    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    /** The host's row, scrolled to. */
    static View row(View tab, String hostId) {
        // The row index is the host's position in hostIds(), so the id must be in the current
        // list.
        return TestHosts.row(tab.findViewById(R.id.recycleView), hostIds().indexOf(hostId));
    }

    /** The screen the app asked for ends once finished. */
    static void close(ActivityController<Activity> screen) throws Exception {
        // The editing screen finishes itself after saving. Once it has, its remaining lifecycle is
        // run.
        assertTrue(TestHosts.runUntil(() -> screen.get().isFinishing()));
        screen.pause().stop().destroy();
    }

    /** What the user does sends the frame over MQTT on the topic and by UDP to 127.0.0.1:8888. */
    static void assertSends(String topic, String frame, ThrowingRunnable user) throws Throwable {
        assertSends(Map.of(topic, frame), user);
    }

    /** What the user does sends each topic's frame over MQTT on it, and each frame by UDP to 127.0.0.1:8888. */
    static void assertSends(Map<String, String> frames, ThrowingRunnable user) throws Throwable {
        Set<String> got = ConcurrentHashMap.newKeySet();
        // The "#" filter subscribes to every topic, so unrelated messages are collected too, but
        // only the expected ones are required.
        MqttClient sub = listen("#", (t, m) -> got.add(t + " " + hex(m.getPayload())));
        // The socket is bound before the action runs, so a datagram sent at once is not lost. The
        // timeout makes receive fail after 5 seconds instead of blocking.
        try (DatagramSocket udp = new DatagramSocket(8888, InetAddress.getByName("127.0.0.1"))) {
            udp.setSoTimeout(5000);
            user.run();
            Set<String> sent = new HashSet<>();
            frames.forEach((topic, frame) -> sent.add(topic + " " + frame));
            // MQTT messages arrive on another thread, hence the concurrent set and the wait.
            // containsAll lets extra messages pass.
            assertTrue(TestHosts.runUntil(() -> got.containsAll(sent)));
            Set<String> udpGot = new HashSet<>();
            // One datagram is read per expected frame. Each frame here is 23 bytes (AA, the
            // command, 20 data bytes, 0D), well under the 100-byte buffer.
            for (int i = 0; i < frames.size(); i++) {
                DatagramPacket p = new DatagramPacket(new byte[100], 100);
                udp.receive(p);
                udpGot.add(hex(Arrays.copyOf(p.getData(), p.getLength())));
            }
            // The frames are compared as sets, so the order of UDP arrival need not match the
            // map's order.
            assertEquals(new HashSet<>(frames.values()), udpGot);
        } finally {
            sub.disconnect();
        }
    }

    @Test
    public void listsSearchesRefreshesArmsAndSendsFrames() throws Throwable {
        View tab = openHostsTab();
        // Other hosts on the server may be listed too, so only these three are required.
        assertTrue(hostIds().containsAll(List.of("A230100000001", "A230100000002", "B230100000001")));
        search(tab, "B2301");
        assertTrue(TestHosts.runUntil(() -> hostIds().equals(List.of("B230100000001"))));
        search(tab, "none");
        assertTrue(TestHosts.runUntil(() -> hostIds().isEmpty() && tab.findViewById(R.id.no_data).isShown()));
        ((EditText) tab.findViewById(R.id.et_search)).setText("");
        SwipeRefreshLayout refresh = tab.findViewById(R.id.refresh);
        pull(refresh);
        // The refresh must undo the empty search: at least the three known hosts, the spinner
        // stopped and the no-data view hidden.
        assertTrue(TestHosts.runUntil(() -> hostIds().size() >= 3 && !refresh.isRefreshing() && !tab.findViewById(R.id.no_data).isShown()));

        View row = row(tab, "A230100000002");
        // Each confirmed press flips the host, first to status 0 shown as 解除布防 and then to 1 shown
        // as 开启布防, and the server is checked after each press.
        for (String status : new String[]{"0", "1"}) {
            row.findViewById(R.id.bt_stopWork).performClick();
            click(ActivityUtils.getTopActivity(), "确定");
            assertTrue(TestHosts.runUntil(() -> text(row, R.id.bt_stopWork).equals(status.equals("0") ? "解除布防" : "开启布防")));
            assertTrue(api("getHostList", "hostId", "A230100000002").contains("\"status\":" + status));
        }

        View first = row(tab, "A230100000001");
        // The cancel frame is AA00, then the 13-byte host id padded with 7 zero bytes to 20, then
        // 0D.
        assertSends("/lmt/host/A230100000001", "AA00" + hex("A230100000001".getBytes()) + "00".repeat(7) + "0D", () -> {
            first.findViewById(R.id.bt_cancel).performClick();
            click(ActivityUtils.getTopActivity(), "确定");
        });
        // The call frame is AA04 with 20 zero data bytes and 0D, with no host id in it.
        assertSends("/lmt/host/A230100000001", "AA04" + "00".repeat(20) + "0D", first.findViewById(R.id.bt_call)::performClick);
    }

    @Test
    public void editsReplacesAndDeletesAHost() throws Exception {
        // The device is created before the tab opens, so the replace screen's scan can find it.
        BleDevice next = new BleDevice("A240904100002", "A4:00:00:00:00:42");
        View tab = openHostsTab();
        api("addHost", "hostId", "A240904100001", "hostName", "J4主机", "hostType", "A", "a1", 50, "n", 3, "x", 0, "y", 0, "status", 0);
        search(tab, "A2409041");
        // Searching the new prefix narrows the list to the one added host, so index 0 of hostList
        // below is that host.
        assertTrue(TestHosts.runUntil(() -> hostIds().equals(List.of("A240904100001"))));
        row(tab, "A240904100001").findViewById(R.id.ll_root).performClick();
        ActivityController<Activity> edit = startNext();
        assertEquals("A240904100001", text(edit.get().findViewById(android.R.id.content), R.id.host_sn));
        ((EditText) edit.get().findViewById(R.id.host_name)).setText("J4改名");
        edit.get().findViewById(R.id.bt_add).performClick();
        close(edit);
        // The app's static host list shows the new name after the save, and the server has it too.
        assertTrue(TestHosts.runUntil(() -> "J4改名".equals(LmtManagerApplication.hostList.get(0).getHostName())));
        assertTrue(api("getHostList", "hostId", "A240904100001").contains("J4改名"));

        row(tab, "A240904100001").findViewById(R.id.bt_change).performClick();
        ActivityController<Activity> change = startNext();
        // Advertising starts the connection, and the app's first write is awaited before the info
        // frame is sent.
        next.advertise(-50);
        assertTrue(TestHosts.runUntil(() -> !next.written.isEmpty()));
        next.send(hostInfo("A240904100002", 1, 127, true));
        change.get().findViewById(R.id.bt_add).performClick();
        close(change);
        // The replaced host drops out, and the new serial takes its place under the old name.
        assertTrue(TestHosts.runUntil(() -> hostIds().equals(List.of("A240904100002"))));
        assertTrue(api("getHostList", "hostId", "A240904100002").contains("J4改名"));

        row(tab, "A240904100002").findViewById(R.id.bt_del).performClick();
        click(ActivityUtils.getTopActivity(), "确定");
        assertTrue(TestHosts.runUntil(() -> hostIds().isEmpty()));
        // An empty JSON array for the prefix confirms the deletion on the server.
        assertEquals("[]", api("getHostList", "hostId", "A2409041"));
    }

    /** J6: the host's phones, opened from its row. */
    @Test
    public void listsArmsCallsDeletesAndUnbindsTheHostsPhones() throws Throwable {
        View tab = openHostsTab();
        api("addHost", "hostId", "A240906000001", "hostName", "J6主机", "hostType", "A", "a1", 50);
        for (String id : new String[]{"J6P01", "J6P2"}) {
            api("addPhone", "phoneId", id, "phoneSn", id, "phoneIp", "127.0.0.1", "hostId", "A240906000001", "status", 0);
        }
        search(tab, "A240906000001");
        assertTrue(TestHosts.runUntil(() -> hostIds().equals(List.of("A240906000001"))));
        row(tab, "A240906000001").findViewById(R.id.bt_phones).performClick();
        Activity screen = TestHosts.startNextActivity();
        assertTrue(screen instanceof HostPhonesActivity);
        RecyclerView list = screen.findViewById(R.id.recycleView);
        // The screen's own phone list, read once by reflection. The waits below poll this object,
        // so they rely on the screen updating it in place.
        List<LmtPhone> phones = ReflectionHelpers.getField(screen, "phoneList");
        assertTrue(TestHosts.runUntil(() -> phones.size() == 2));
        View p1 = TestHosts.row(list, 0);
        assertEquals("J6P01", text(p1, R.id.sn));

        assertEquals("解除布防", text(p1, R.id.bt_stopWork));
        p1.findViewById(R.id.bt_stopWork).performClick();
        click(ActivityUtils.getTopActivity(), "确定");
        assertTrue(TestHosts.runUntil(() -> text(p1, R.id.bt_stopWork).equals("开启布防")));
        assertTrue(api("getPhoneList", "phoneId", "J6P01").contains("\"status\":1"));
        // Phone id J6P01 is 5 bytes, padded with 15 zero bytes to the 20 data bytes.
        assertSends("/lmt/phone/J6P01", "AA04" + hex("J6P01".getBytes()) + "00".repeat(15) + "0D",
                p1.findViewById(R.id.bt_call_phone)::performClick);
        // 一键呼叫: each phone gets a frame with its own id, the shorter one's too
        assertSends(Map.of("/lmt/phone/J6P01", "AA04" + hex("J6P01".getBytes()) + "00".repeat(15) + "0D",
                "/lmt/phone/J6P2", "AA04" + hex("J6P2".getBytes()) + "00".repeat(16) + "0D"), () -> {
            // J6P2 is 4 bytes, so its frame takes 16 padding bytes, and both frames must arrive
            // over both MQTT and UDP.
            screen.findViewById(R.id.btn_call).performClick();
            click(ActivityUtils.getTopActivity(), "确定");
        });

        TestHosts.row(list, 1).findViewById(R.id.bt_del).performClick();
        click(ActivityUtils.getTopActivity(), "确定");
        // Deleting the second row leaves one phone and removes J6P2's record from the server.
        assertTrue(TestHosts.runUntil(() -> phones.size() == 1));
        assertEquals("[]", api("getPhoneList", "phoneId", "J6P2"));

        screen.findViewById(R.id.bt_cancel).performClick();
        click(ActivityUtils.getTopActivity(), "确定");
        // Unbinding all phones empties the list and shows the no-data view.
        assertTrue(TestHosts.runUntil(() -> phones.isEmpty() && screen.findViewById(R.id.no_data).isShown()));
        // The phone record still exists on the server but is no longer listed under this host.
        assertTrue(api("getPhoneList", "phoneId", "J6P01").contains("J6P01"));
        assertEquals("[]", api("getPhoneList", "hostId", "A240906000001"));
    }
}
