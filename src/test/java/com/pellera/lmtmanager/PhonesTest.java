package com.pellera.lmtmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellera.common.Common;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.lmtmanager.ui.MainActivity;
import com.pellera.lmtmanager.utils.MqttUtil;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * J8: the 展机 tab of MainActivity, opened through the bottom navigation with a saved login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2000dp")
public class PhonesTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHosts.start(0);
        TestHosts.grantPermissions();
        TestHosts.saveLogin("admin", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("phoneId", "SN8T0000001");
        OkHttpUtil.getInstance(main).post(Common.API_URL + "delPhone", p);
    }

    @Test
    public void listFiltersArmsSetsDistancesAndDeletes() throws Exception {
        HashMap<String, Object> p = new HashMap<>();
        p.put("phoneId", "SN8T0000001");
        p.put("phoneSn", "SN8T0000001");
        p.put("phoneName", "T8 Phone");
        p.put("phoneIp", "127.0.0.1");
        p.put("hostId", "A230100000001");
        p.put("hostName", "A区主机1");
        p.put("status", 1);
        OkHttpUtil.getInstance(main).post(Common.API_URL + "addPhone", p);
        main.findViewById(R.id.navigation_host).performClick();
        assertTrue(TestHosts.runUntil(() -> hostPhones() != null));
        String hostPhones = hostPhones();

        main.findViewById(R.id.navigation_phone).performClick();
        assertTrue(TestHosts.runUntil(() -> types().endsWith("T8 Phone,")));
        assertTrue(types().startsWith("全部*,HUAWEI Mate 60,iPhone 15,Xiaomi 14,"));
        assertTrue(rows().startsWith("SN2401000001 SN2401000002 "));
        find("T8 Phone").performClick();
        assertTrue(TestHosts.runUntil(() -> types().startsWith("全部,") && types().endsWith(",T8 Phone*,")));
        assertEquals("SN8T0000001 ", rows());

        // arm: the server keeps it (a search reloads the list)
        click("开启布防");
        assertTrue(find("确定要开启布防吗?") != null);
        click("确定");
        assertTrue(TestHosts.runUntil(() -> find("解除布防") != null));
        search("SN8T");
        assertTrue(TestHosts.runUntil(() -> types().equals("全部,T8 Phone*,")));
        assertTrue(find("解除布防") != null);

        // empty view, then pull to refresh with the search text
        search("nothing");
        assertTrue(TestHosts.runUntil(() -> tab().findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        assertEquals("", rows());
        ((TextView) tab().findViewById(R.id.et_search)).setText("SN8T");
        pull(tab().findViewById(R.id.refresh));
        assertTrue(TestHosts.runUntil(() -> rows().equals("SN8T0000001 ")));
        assertEquals(View.GONE, tab().findViewById(R.id.no_data).getVisibility());
        assertFalse(((SwipeRefreshLayout) tab().findViewById(R.id.refresh)).isRefreshing());

        // alarm distances: values of 100 or more, or no number, are refused; the row keeps the new ones
        click("报警距离");
        assertEquals("1.5 3.0 10.0", distances());
        for (String bad : new String[]{"100", ""}) {
            ShadowToast.reset();
            field(R.id.green).setText(bad);
            click("确定");
            assertEquals("请输入100以内的数字", toast());
        }
        field(R.id.green).setText("2.0");
        field(R.id.black).setText("12.0");
        ((SeekBar) main.getWindow().getDecorView().findViewById(R.id.sb_alert_dis)).setProgress(9);
        click("确定");
        assertTrue(TestHosts.runUntil(() -> "操作成功".equals(toast())));
        assertTrue(find("展机SN: SN8T0000001") == null);
        click("报警距离");
        assertEquals("2.0 4.5 12.0", distances());
        click("确定");
        search("SN8T");
        assertTrue(TestHosts.runUntil(() -> find("报警距离:4.5(米)") != null));

        // delete: the phone list and the host list reload
        click("删除");
        click("确定");
        assertTrue(TestHosts.runUntil(() -> tab().findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        main.findViewById(R.id.navigation_host).performClick();
        int count = Integer.parseInt(hostPhones.replace("台", "")) - 1;
        assertTrue(TestHosts.runUntil(() -> (count + "台").equals(hostPhones())));
    }

    @Test
    public void callSendsTheFrameOverMqttAndUdp() throws Exception {
        TestHosts.startNextService();
        assertTrue(TestHosts.runUntil(() -> {
            MqttAsyncClient c = ReflectionHelpers.getField(MqttUtil.getInstance(), "client");
            return c != null && c.isConnected();
        }));
        BlockingQueue<String> mqtt = new ArrayBlockingQueue<>(10);
        MqttClient broker = new MqttClient(System.getProperty("lmt.mqtt.url"), "phones-test", new MemoryPersistence());
        broker.connect();
        broker.subscribe("/lmt/phone/#", (topic, m) -> mqtt.add(topic + " " + Arrays.toString(m.getPayload())));
        try (DatagramSocket phone = new DatagramSocket(8888, InetAddress.getByName("127.0.0.1"))) {
            phone.setSoTimeout(5000);
            main.findViewById(R.id.navigation_phone).performClick();
            assertTrue(TestHosts.runUntil(() -> rows().startsWith("SN2401000001 ")));
            ((RecyclerView) tab().findViewById(R.id.recycleView)).getChildAt(0).findViewById(R.id.bt_call_phone).performClick();

            byte[] frame = new byte[23];
            frame[0] = (byte) 0xAA;
            frame[1] = 0x04;
            System.arraycopy("SN2401000001".getBytes(), 0, frame, 2, 12);
            frame[22] = 0x0D;
            DatagramPacket dp = new DatagramPacket(new byte[100], 100);
            phone.receive(dp);
            assertArrayEquals(frame, Arrays.copyOf(dp.getData(), dp.getLength()));
            assertEquals("/lmt/phone/SN2401000001 " + Arrays.toString(frame), mqtt.poll(5, TimeUnit.SECONDS));
        } finally {
            broker.disconnect();
        }
    }

    View tab() {
        return main.getSupportFragmentManager().getFragments().get(2).getView();
    }

    String rows() {
        RecyclerView rv = tab().findViewById(R.id.recycleView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.sn)).getText()).append(' ');
        }
        return sb.toString();
    }

    /** The type row, the checked type marked with *. */
    String types() {
        RecyclerView rv = tab().findViewById(R.id.rv_phone_type);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.phone_type);
            boolean checked = ((GradientDrawable) t.getBackground()).getColor().getDefaultColor() == 0xFFDDDDDD;
            sb.append(t.getText()).append(checked ? "*," : ",");
        }
        return sb.toString();
    }

    /** The phone count of the first host on the 主机 tab. */
    String hostPhones() {
        RecyclerView rv = main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycleView);
        return rv.getChildCount() == 0 ? null : ((TextView) rv.getChildAt(0).findViewById(R.id.host_phone)).getText().toString();
    }

    TextView field(int id) {
        return main.getWindow().getDecorView().findViewById(id);
    }

    String distances() {
        return field(R.id.green).getText() + " " + field(R.id.yellow).getText() + " " + field(R.id.black).getText();
    }

    void search(String text) {
        ((TextView) tab().findViewById(R.id.et_search)).setText(text);
        tab().findViewById(R.id.btn_search).performClick();
    }

    void click(String text) throws InterruptedException {
        TestHosts.runUntil(() -> find(text) != null);
        find(text).performClick();
        TestHosts.runUntil(() -> true);
    }

    View find(String text) {
        return find(main.getWindow().getDecorView(), text);
    }

    /** The last shown view with this text (dialogs come last). */
    static View find(View v, String text) {
        View found = v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) found = t;
            }
        }
        return found;
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The user pulls the list down: the layout calls its refresh listener. */
    static void pull(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }
}
