/*
 * Drives the cluster screen opened from the Mine tab against the test server after a logged-in
 * start. The helpers read the host-picker dialog: dialog waits for its title and takes the OK
 * button's parent as its root, box picks one row's checkbox, and boxes renders every row as its
 * text followed by "+," when checked or "," when not. One test adds, renames and deletes a cluster
 * and checks the stored hostIds through record. The other switches the HTTP token to one the
 * server refuses, then checks that failures are toasted and nothing is stored.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.click;
import static com.pellera.lmtmanager.TestHosts.find;
import static com.pellera.lmtmanager.TestHosts.openFromMine;
import static com.pellera.lmtmanager.TestHosts.record;
import static com.pellera.lmtmanager.TestHosts.row;
import static com.pellera.lmtmanager.TestHosts.text;
import static com.pellera.lmtmanager.TestHosts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pellera.common.utils.OkHttpUtil;
import com.pellera.lmtmanager.ui.ClusterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J11: 集群管理 from the 我的 tab: the clusters with their hosts; one added and edited through the
 * host picker (the A hosts of the host list; hostIds "id1,id2,"), then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ClustersTest {
    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    /** The shown picker dialog; its host checkboxes, how they read and whether checked. */
    static View dialog(Activity a, String title) throws InterruptedException {
        // The dialog can appear after the click returns, so this waits for its title and fails the
        // test if the title never shows.
        assertTrue(TestHosts.runUntil(() -> find(a, title) != null));
        // The OK button's parent serves as the dialog's root, and the name field, list and buttons
        // are all looked up inside it.
        return (View) a.getWindow().getDecorView().findViewById(R.id.bt_ok).getParent();
    }

    static CheckBox box(View dialog, int i) {
        return row(dialog.findViewById(R.id.recycleView), i).findViewById(R.id.checkbox);
    }

    static String boxes(View dialog) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((RecyclerView) dialog.findViewById(R.id.recycleView)).getAdapter().getItemCount(); i++) {
            // For example, two hosts with only the first checked give "A230100000001
            // (A区主机1)+,A230100000002 (A区主机2),".
            sb.append(box(dialog, i).getText()).append(box(dialog, i).isChecked() ? "+," : ",");
        }
        return sb.toString();
    }

    @Test
    public void addsEditsAndDeletesAClusterThroughTheHostPicker() throws Exception {
        Activity clusters = openFromMine(R.id.ll_cluster).get();
        assertTrue(clusters instanceof ClusterActivity);
        RecyclerView list = clusters.findViewById(R.id.recycleView);
        // n is the count before adding, so the new cluster is expected at index n, the end of the
        // list.
        int n = list.getAdapter().getItemCount();
        assertEquals("A区 2台 A230100000001  (A区主机1)\nA230100000002  (A区主机2)", text(row(list, 0), R.id.cluster_name, R.id.host_count, R.id.hosts));

        // the picker lists the A hosts; a cluster needs two of them; its name is kept whole
        clusters.findViewById(R.id.btn_add).performClick();
        View add = dialog(clusters, "添加集群");
        assertTrue(boxes(add).startsWith("A230100000001 (A区主机1),A230100000002 (A区主机2),"));
        // Only A hosts may be offered: no row's text may contain a B.
        assertTrue(!boxes(add).contains("B"));
        ((EditText) add.findViewById(R.id.cluster_name)).setText("J11前台&收银");
        // With one host ticked, OK must be refused with a toast, and the same dialog stays open
        // for the second tick below.
        box(add, 1).performClick();
        add.findViewById(R.id.bt_ok).performClick();
        assertEquals("请至少选择两台主机", toast());
        box(add, 0).performClick();
        add.findViewById(R.id.bt_ok).performClick();
        // The list grows only after the server call completes, so the new row is waited for.
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == n + 1));
        assertEquals("J11前台&收银 2台", text(row(list, n), R.id.cluster_name, R.id.host_count));
        // The hosts were ticked second first, yet hostIds lists them in list order, each followed
        // by a comma, trailing one included.
        assertEquals("A230100000001,A230100000002,", record("getClusterList", "clusterName", "J11前台&收银").get("hostIds").getAsString());

        // the edit picker checks the cluster's hosts
        row(list, n).findViewById(R.id.bt_change).performClick();
        View edit = dialog(clusters, "编辑集群");
        assertTrue(boxes(edit).startsWith("A230100000001 (A区主机1)+,A230100000002 (A区主机2)+,"));
        // Splitting on "+" yields one more piece than there are checked boxes, so this asserts
        // that exactly two are checked.
        assertEquals(2, boxes(edit).split("\\+").length - 1);
        assertEquals("J11前台&收银", text(edit, R.id.cluster_name));
        ((EditText) edit.findViewById(R.id.cluster_name)).setText("J11集群2");
        edit.findViewById(R.id.bt_ok).performClick();
        assertTrue(TestHosts.runUntil(() -> "J11集群2".equals(text(row(list, n), R.id.cluster_name))));
        assertEquals("A230100000001,A230100000002,", record("getClusterList", "clusterName", "J11集群2").get("hostIds").getAsString());

        row(list, n).findViewById(R.id.bt_del).performClick();
        // The delete goes through only after the confirm dialog's 确定 is pressed.
        click(clusters, "确定");
        assertTrue(TestHosts.runUntil(() -> list.getAdapter().getItemCount() == n));
        assertNull(record("getClusterList", "clusterName", "J11集群2"));
    }

    @Test
    public void failedAddAndEditAreToldAndTheSavedClusterStays() throws Exception {
        Activity clusters = openFromMine(R.id.ll_cluster).get();
        RecyclerView list = clusters.findViewById(R.id.recycleView);
        int n = list.getAdapter().getItemCount();
        OkHttpUtil.getInstance(clusters).setToken("expired"); // the server refuses from now on
        try {
            clusters.findViewById(R.id.btn_add).performClick();
            View add = dialog(clusters, "添加集群");
            ((EditText) add.findViewById(R.id.cluster_name)).setText("J11未存");
            box(add, 0).performClick();
            box(add, 1).performClick();
            add.findViewById(R.id.bt_ok).performClick();
            // The failure comes back from the server asynchronously, so the toast is waited for.
            assertTrue(TestHosts.runUntil(() -> "操作失败".equals(toast())));
            // Clearing the toast record makes the next wait see a new 操作失败 toast rather than the
            // one from the failed add.
            ShadowToast.reset();

            row(list, 0).findViewById(R.id.bt_change).performClick();
            View edit = dialog(clusters, "编辑集群");
            ((EditText) edit.findViewById(R.id.cluster_name)).setText("J11未存");
            edit.findViewById(R.id.bt_ok).performClick();
            // After the failed edit, the dialog must close as well as toast.
            assertTrue(TestHosts.runUntil(() -> "操作失败".equals(toast()) && find(clusters, "编辑集群") == null));
            row(list, 0).findViewById(R.id.bt_change).performClick();
            // Reopening the edit shows the cluster's saved name, so the refused rename did not
            // change the listed row.
            assertEquals("A区", text(dialog(clusters, "编辑集群"), R.id.cluster_name));
        } finally {
            // The token is restored from the logged-in user even when an assertion fails, so the
            // checks after the block reach the server again.
            OkHttpUtil.getInstance(clusters).setToken(LmtManagerApplication.user.getToken());
        }
        // Both the list count and the server show that neither refused request stored anything.
        assertEquals(n, list.getAdapter().getItemCount());
        assertNull(record("getClusterList", "clusterName", "J11未存"));
    }
}
