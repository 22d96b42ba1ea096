/*
 * Drives KeyActivity, opened from the Mine tab, through a stop, a re-enable and a delete of the
 * first remote control. After each step it checks both the row's text and the record read back
 * through getRemoteControlList, so a change that shows on screen but is not saved fails the test.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.click;
import static com.pellera.lmtmanager.TestHosts.openFromMine;
import static com.pellera.lmtmanager.TestHosts.record;
import static com.pellera.lmtmanager.TestHosts.row;
import static com.pellera.lmtmanager.TestHosts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.pellera.lmtmanager.ui.KeyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12: 遥控管理 from the 我的 tab: a remote control stopped and enabled again (updateRemoteControl),
 * then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    @Test
    public void stopsEnablesAndDeletesARemoteControl() throws Exception {
        Activity keys = openFromMine(R.id.ll_key).get();
        assertTrue(keys instanceof KeyActivity);
        RecyclerView list = keys.findViewById(R.id.recycleView);
        // The row's name, mac, time and button label are compared as one string, so a field in the
        // wrong view or in the wrong order fails here too.
        assertEquals("遥控器1 F0:00:00:00:00:01 2024-01-05 10:00:00 停用", text(row(list, 0), R.id.name, R.id.mac, R.id.time, R.id.bt_change));

        // Confirming the dialog flips the control: the label becomes 启用 and the stored status
        // becomes 0. So the 停用 label goes with status 1.
        row(list, 0).findViewById(R.id.bt_change).performClick();
        click(keys, "确定");
        assertTrue(TestHosts.runUntil(() -> "启用".equals(text(row(list, 0), R.id.bt_change))));
        assertEquals(0, record("getRemoteControlList", "id", "1").get("status").getAsInt());
        // the time shown is the update's
        assertTrue(text(row(list, 0), R.id.time).compareTo("2024-01-05 10:00:00") > 0);
        // A second toggle brings back status 1 and the 停用 label, so the record is back at its
        // starting state before it is deleted.
        row(list, 0).findViewById(R.id.bt_change).performClick();
        click(keys, "确定");
        assertTrue(TestHosts.runUntil(() -> "停用".equals(text(row(list, 0), R.id.bt_change))));
        assertEquals(1, record("getRemoteControlList", "id", "1").get("status").getAsInt());

        // After the delete is confirmed the list is empty, which the no_data view shows, and
        // record returning null shows the server no longer has id 1.
        row(list, 0).findViewById(R.id.bt_del).performClick();
        click(keys, "确定");
        assertTrue(TestHosts.runUntil(() -> keys.findViewById(R.id.no_data).isShown()));
        assertNull(record("getRemoteControlList", "id", "1"));
    }
}
