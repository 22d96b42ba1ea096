package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.api;
import static com.pellera.lmtmanager.TestHosts.click;
import static com.pellera.lmtmanager.TestHosts.find;
import static com.pellera.lmtmanager.TestHosts.hostPhoneCount;
import static com.pellera.lmtmanager.TestHosts.listen;
import static com.pellera.lmtmanager.TestHosts.pull;
import static com.pellera.lmtmanager.TestHosts.search;
import static com.pellera.lmtmanager.TestHosts.text;
import static com.pellera.lmtmanager.TestHosts.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellera.lmtmanager.ui.MainActivity;
import com.pellera.lmtmanager.utils.MqttUtil;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * J8: the 展机 tab of MainActivity, opened through the bottom navigation with a saved login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2000dp")
public class PhonesTest {
    /**
     * The activity launched in setUp, which every helper reads its views from.
     */
    MainActivity main;

    /**
     * Each test starts from a reset app with all permissions granted and a saved login, then opens
     * MainActivity from the launcher intent.
     */
    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
        main = TestHosts.launch().get();
    }

    @After
    public void tearDown() {
        api("delPhone", "phoneId", "SN8T0000001");
    }

    @Test
    public void listFiltersArmsSetsDistancesAndDeletes() throws Exception {
        // The phone is tied to host A230100000001, so deleting it later lowers that host's phone
        // count shown on the host tab.
        api("addPhone", "phoneId", "SN8T0000001", "phoneSn", "SN8T0000001", "phoneName", "T8 Phone", "phoneIp", "127.0.0.1",
                "hostId", "A230100000001", "hostName", "A区主机1", "status", 1);
        main.findViewById(R.id.navigation_host).performClick();
        assertTrue(TestHosts.runUntil(() -> hostPhoneCount(main) != null));
        String hostPhones = hostPhoneCount(main);

        main.findViewById(R.id.navigation_phone).performClick();
        // The new phone's type is added last to the type row; "全部" starts the row and is checked
        // until a type is chosen.
        assertTrue(TestHosts.runUntil(() -> types().endsWith("T8 Phone,")));
        assertTrue(types().startsWith("全部*,HUAWEI Mate 60,iPhone 15,Xiaomi 14,"));
        assertTrue(rows().startsWith("SN2401000001 SN2401000002 "));
        find(main, "T8 Phone").performClick();
        // Choosing a type moves the check mark from "全部" to that type and leaves only that type's
        // rows.
        assertTrue(TestHosts.runUntil(() -> types().startsWith("全部,") && types().endsWith(",T8 Phone*,")));
        assertEquals("SN8T0000001 ", rows());

        // arm: the server keeps it (a search reloads the list)
        click(main, "开启布防");
        assertTrue(find(main, "确定要开启布防吗?") != null);
        click(main, "确定");
        assertTrue(TestHosts.runUntil(() -> find(main, "解除布防") != null));
        // A search reloads from the server, so finding "解除布防" again shows the armed state was
        // stored and not only drawn.
        search(tab(), "SN8T");
        assertTrue(TestHosts.runUntil(() -> types().equals("全部,T8 Phone*,")));
        assertTrue(find(main, "解除布防") != null);

        // empty view, then pull to refresh with the search text
        search(tab(), "nothing");
        assertTrue(TestHosts.runUntil(() -> tab().findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        assertEquals("", rows());
        ((TextView) tab().findViewById(R.id.et_search)).setText("SN8T");
        pull(tab().findViewById(R.id.refresh));
        assertTrue(TestHosts.runUntil(() -> rows().equals("SN8T0000001 ")));
        assertEquals(View.GONE, tab().findViewById(R.id.no_data).getVisibility());
        // The spinner that pull() started must be turned off once the reload has answered.
        assertFalse(((SwipeRefreshLayout) tab().findViewById(R.id.refresh)).isRefreshing());

        // alarm distances: values of 100 or more, or no number, are refused; the row keeps the new ones
        click(main, "报警距离");
        assertEquals("1.5 3.0 10.0", distances());
        // Both an out-of-range value and an empty field give the same toast. The reset clears any
        // earlier toast, so each try reads its own.
        for (String bad : new String[]{"100", ""}) {
            ShadowToast.reset();
            field(R.id.green).setText(bad);
            click(main, "确定");
            assertEquals("请输入100以内的数字", toast());
        }
        field(R.id.green).setText("2.0");
        field(R.id.black).setText("12.0");
        ((SeekBar) main.getWindow().getDecorView().findViewById(R.id.sb_alert_dis)).setProgress(9);
        assertEquals("2.0 4.5 12.0", distances());
        field(R.id.yellow).setText("4.0");
        click(main, "确定");
        assertTrue(TestHosts.runUntil(() -> "操作成功".equals(toast())));
        // The dialog closes once the save succeeds.
        assertTrue(find(main, "展机SN: SN8T0000001") == null);
        // The value typed after the seek bar moved, 4.0, is the one the server keeps.
        assertTrue(api("getPhoneList", "phoneId", "SN8T0000001").contains("\"yellow\":\"4.0\""));
        assertTrue(TestHosts.runUntil(() -> find(main, "报警距离:4.0(米)") != null));
        click(main, "报警距离");
        assertEquals("2.0 4.0 12.0", distances());
        click(main, "确定");

        // delete: the phone list and the host list reload
        click(main, "删除");
        click(main, "确定");
        assertTrue(TestHosts.runUntil(() -> tab().findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        main.findViewById(R.id.navigation_host).performClick();
        // Worked case: "5台" gives 5 - 1 = 4, so the host tab must come to show "4台".
        int count = Integer.parseInt(hostPhones.replace("台", "")) - 1;
        assertTrue(TestHosts.runUntil(() -> (count + "台").equals(hostPhoneCount(main))));
    }

    @Test
    public void callSendsTheFrameOverMqttAndUdp() throws Exception {
        // The service the launch asked for is created so that MqttUtil connects. Its private
        // client field is polled until it reports a connection.
        TestHosts.startNextService();
        assertTrue(TestHosts.runUntil(() -> {
            MqttAsyncClient c = ReflectionHelpers.getField(MqttUtil.getInstance(), "client");
            return c != null && c.isConnected();
        }));
        BlockingQueue<String> mqtt = new ArrayBlockingQueue<>(10);
        MqttClient broker = listen("/lmt/phone/#", (topic, m) -> mqtt.add(topic + " " + Arrays.toString(m.getPayload())));
        try (DatagramSocket phone = new DatagramSocket(8888, InetAddress.getByName("127.0.0.1"))) {
            phone.setSoTimeout(5000);
            main.findViewById(R.id.navigation_phone).performClick();
            assertTrue(TestHosts.runUntil(() -> rows().startsWith("SN2401000001 ")));
            ((RecyclerView) tab().findViewById(R.id.recycleView)).getChildAt(0).findViewById(R.id.bt_call_phone).performClick();

            // Expected frame of 23 bytes: 0xAA, then 0x04, then the 12-byte serial at offsets 2 to
            // 13, zeros up to offset 21, and 0x0D last.
            byte[] frame = new byte[23];
            frame[0] = (byte) 0xAA;
            frame[1] = 0x04;
            System.arraycopy("SN2401000001".getBytes(), 0, frame, 2, 12);
            frame[22] = 0x0D;
            DatagramPacket dp = new DatagramPacket(new byte[100], 100);
            phone.receive(dp);
            // The packet buffer holds 100 bytes, so it is cut to the received length before
            // comparing.
            assertArrayEquals(frame, Arrays.copyOf(dp.getData(), dp.getLength()));
            // poll gives null after 5 s with no message, which fails the comparison.
            assertEquals("/lmt/phone/SN2401000001 " + Arrays.toString(frame), mqtt.poll(5, TimeUnit.SECONDS));
        } finally {
            broker.disconnect();
        }
    }

    /**
     * The phone tab is taken as the third fragment the manager holds; hostPhoneCount takes the
     * second for the host tab.
     */
    View tab() {
        return main.getSupportFragmentManager().getFragments().get(2).getView();
    }

    /**
     * Only the rows currently laid out as children are read, each serial followed by a space. An
     * empty list gives "".
     */
    String rows() {
        RecyclerView rv = tab().findViewById(R.id.recycleView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(text(rv.getChildAt(i), R.id.sn)).append(' ');
        }
        return sb.toString();
    }

    /** The type row, the checked type marked with *. */
    String types() {
        RecyclerView rv = tab().findViewById(R.id.rv_phone_type);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.phone_type);
            // A type counts as checked when its rounded background's fill colour equals
            // 0xFFDDDDDD.
            boolean checked = ((GradientDrawable) t.getBackground()).getColor().getDefaultColor() == 0xFFDDDDDD;
            sb.append(t.getText()).append(checked ? "*," : ",");
        }
        return sb.toString();
    }

    /**
     * Finds dialog fields by id in the main window's decor view, where find() also looks.
     */
    TextView field(int id) {
        return main.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Green, yellow and black distances joined by spaces, for example "1.5 3.0 10.0".
     */
    String distances() {
        return text(main, R.id.green, R.id.yellow, R.id.black);
    }
}
