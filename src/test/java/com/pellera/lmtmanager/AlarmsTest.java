/*
 * Opens MainActivity on its alarm tab with a saved login and checks the first seven rows: their
 * labels, their close buttons, search by serial, the empty view, and pull-to-refresh. Closing the
 * newest alarm goes through two confirm dialogs and must set status "1" on the server; finally
 * restores status "0".
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.api;
import static com.pellera.lmtmanager.TestHosts.click;
import static com.pellera.lmtmanager.TestHosts.find;
import static com.pellera.lmtmanager.TestHosts.pull;
import static com.pellera.lmtmanager.TestHosts.record;
import static com.pellera.lmtmanager.TestHosts.row;
import static com.pellera.lmtmanager.TestHosts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pellera.lmtmanager.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: the 报警管理 tab with a saved login: the list loads at start with each type's label, searches,
 * shows the empty view, refreshes; closing an open alarm reloads it closed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /** A new app with the permissions granted and a saved login. */
    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    @Test
    public void listsSearchesRefreshesAndClosesAlarms() throws Exception {
        MainActivity main = TestHosts.launch().get();
        RecyclerView list = main.findViewById(R.id.recycleView);
        // The first load must hold all seven alarms.
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == 7));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            View row = row(list, i);
            // Rows whose close button shows get "+关闭", so one string covers both labels and
            // buttons.
            rows.append(text(row, R.id.reason)).append(row.findViewById(R.id.bt_close).isShown() ? "+关闭," : ",");
        }
        // newest first; open alarms (status "0") can be closed, but not a low battery
        assertEquals("展机防盗信号丢失+关闭,展机低光报警+关闭,展机防盗预警,展机蓝牙断开+关闭,展机电量低,展机未归位,展机防盗报警,", rows.toString());

        EditText search = main.findViewById(R.id.et_search);
        search.setText("SN2401000004");
        main.findViewById(R.id.btn_search).performClick();
        // The serial matches two alarms; row 1 is checked field by field.
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("A230100000002 (A区主机2) SN2401000004 Xiaomi 14 展机蓝牙断开 2024-03-04 16:40:00",
                text(row(list, 1), R.id.host_id, R.id.sn, R.id.phone_type, R.id.reason, R.id.time));
        search.setText("none");
        main.findViewById(R.id.btn_search).performClick();
        // A search with no match must show the empty view.
        assertTrue(TestHosts.runUntil(() -> main.findViewById(R.id.no_data).isShown()));
        search.setText("");
        // pull refreshes with the search field emptied, so the full list must come back.
        pull(main.findViewById(R.id.refresh));
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == 7 && !main.findViewById(R.id.no_data).isShown()));
        // The refresh spinner must stop once the list has loaded.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.refresh)).isRefreshing());

        // alarm 7, a lost signal, asks twice before it closes
        row(list, 0).findViewById(R.id.bt_close).performClick();
        // find and click look up dialog texts and buttons by their literal text.
        assertTrue(TestHosts.runUntil(() -> find(main, "请检查SN:SN2401000003 HUAWEI Mate 60 的展示样机，确保机器在店，且无线防盗APP正常运行！") != null));
        click(main, "确定");
        assertTrue(TestHosts.runUntil(() -> find(main, "已确认样机状态正常？") != null));
        click(main, "确定");
        try {
            // The reloaded row 0 loses its close button once the alarm is closed.
            assertTrue(TestHosts.runUntil(() -> !row(list, 0).findViewById(R.id.bt_close).isShown()));
            assertEquals("1", record("getAlarmList", "alarmId", "7").get("status").getAsString());
        } finally {
            // Reopens alarm 7 on the server even if the checks fail, so later runs find it open
            // again.
            api("updateAlarm", "alarmId", 7, "status", "0");
        }
    }
}
