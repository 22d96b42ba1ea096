package com.pellera.lmtmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pellera.common.Common;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.lmtmanager.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * J3: the 报警管理 tab with a saved login: the list loads at start with each type's label, searches,
 * shows the empty view, refreshes; closing an open alarm reloads it closed. Also the helpers of
 * the other tests of issue 9.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /** A new app with the permissions granted and a saved login. */
    @Before
    public void setUp() throws Exception {
        TestHosts.start(0);
        TestHosts.grantPermissions();
        TestHosts.saveLogin("admin", "123456");
    }

    @Test
    public void listsSearchesRefreshesAndClosesAlarms() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycleView);
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == 7));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            View row = row(list, i);
            rows.append(text(row, R.id.reason)).append(row.findViewById(R.id.bt_close).isShown() ? "+关闭," : ",");
        }
        // newest first; open alarms (status "0") can be closed, but not a low battery
        assertEquals("展机防盗信号丢失+关闭,展机低光报警+关闭,展机防盗预警,展机蓝牙断开+关闭,展机电量低,展机未归位,展机防盗报警,", rows.toString());

        EditText search = main.findViewById(R.id.et_search);
        search.setText("SN2401000004");
        main.findViewById(R.id.btn_search).performClick();
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("A230100000002 (A区主机2) SN2401000004 Xiaomi 14 展机蓝牙断开 2024-03-04 16:40:00",
                text(row(list, 1), R.id.host_id, R.id.sn, R.id.phone_type, R.id.reason, R.id.time));
        search.setText("none");
        main.findViewById(R.id.btn_search).performClick();
        assertTrue(TestHosts.runUntil(() -> main.findViewById(R.id.no_data).isShown()));
        search.setText("");
        pull(main.findViewById(R.id.refresh));
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == 7 && !main.findViewById(R.id.no_data).isShown()));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh)).isRefreshing());

        // alarm 7, a lost signal, asks twice before it closes
        row(list, 0).findViewById(R.id.bt_close).performClick();
        assertTrue(TestHosts.runUntil(() -> find(main, "请检查SN:SN2401000003 HUAWEI Mate 60 的展示样机，确保机器在店，且无线防盗APP正常运行！") != null));
        click(main, "确定");
        assertTrue(TestHosts.runUntil(() -> find(main, "已确认样机状态正常？") != null));
        click(main, "确定");
        try {
            assertTrue(TestHosts.runUntil(() -> !row(list, 0).findViewById(R.id.bt_close).isShown()));
            assertEquals("1", record("getAlarmList", "alarmId", "7").get("status").getAsString());
        } finally {
            api("updateAlarm", "alarmId", 7, "status", "0");
        }
    }

    /** The screen the 我的 tab's row opens, with a saved login, once its list has loaded. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> openFromMine(int rowId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestHosts.runUntil(() -> LmtManagerApplication.user != null));
        main.findViewById(R.id.navigation_mine).performClick();
        main.findViewById(rowId).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<Activity> screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycleView);
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() > 0));
        return screen;
    }

    /** The data of the API stand-in's answer (asked as the app's user). */
    static JsonElement api(String name, Object... kv) {
        HashMap<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return GsonUtils.fromJson(OkHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post(Common.API_URL + name, p), JsonElement.class);
    }

    /** The record of the list whose key has this value, or null. */
    static JsonObject record(String list, String key, String value) {
        for (JsonElement e : api(list).getAsJsonArray()) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The row shown at position (scrolled to). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of these views, joined by spaces. */
    static String text(View v, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        return sb.toString();
    }

    static String toast() {
        return text(ShadowToast.getLatestToast().getView(), android.R.id.message);
    }

    /** The last shown view with this text in the activity's window (dialogs come last). */
    static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) found = f;
        }
        return found;
    }

    /** Clicks the view with this text once it is shown. */
    static void click(Activity a, String text) throws InterruptedException {
        assertTrue(TestHosts.runUntil(() -> find(a, text) != null));
        find(a, text).performClick();
    }

    /** The user pulls the list down: its spinner turns and the layout calls its listener. */
    static void pull(View v) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) v).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }
}
