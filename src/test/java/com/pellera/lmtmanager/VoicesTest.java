/*
 * Drives the screen opened through openFromMine under Robolectric against the logged-in test
 * setup. It flips two voice switches and reads the stored voice records back through status, so
 * the checks cover what the server saved and not only what the screen shows. runUntil follows each
 * click because the save is answered later. The last step swaps in a bad HTTP token to force a
 * refused save, then puts the logged-in user's token back.
 */
package com.pellera.lmtmanager;

import static com.pellera.lmtmanager.TestHosts.openFromMine;
import static com.pellera.lmtmanager.TestHosts.record;
import static com.pellera.lmtmanager.TestHosts.row;
import static com.pellera.lmtmanager.TestHosts.text;
import static com.pellera.lmtmanager.TestHosts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.pellera.common.utils.OkHttpUtil;
import com.pellera.lmtmanager.ui.VoiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J13: 语音设置 from the 我的 tab: each voice's switch (on: status 0) saved by updateStoreVoice, and
 * put back when saving fails.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicesTest {
    @Before
    public void setUp() throws Exception {
        TestHosts.startWithLogin();
    }

    /**
     * Returns the status field, as an int, of the getStoreVoiceList record whose voiceType equals
     * the argument, taken through TestHosts.record.
     */
    static int status(String voiceType) {
        return record("getStoreVoiceList", "voiceType", voiceType).get("status").getAsInt();
    }

    @Test
    public void switchesVoicesAndRestoresAFailedSwitch() throws Exception {
        Activity voices = openFromMine(R.id.ll_set_voice).get();
        assertTrue(voices instanceof VoiceActivity);
        RecyclerView list = voices.findViewById(R.id.recycleView);
        // Four rows are expected. Row 2 carries the title checked next and starts off, and row 0
        // starts on; the assertions below depend on these positions.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("展机电量低", text(row(list, 2), R.id.title));
        Switch low = row(list, 2).findViewById(R.id.on_off);
        Switch lifted = row(list, 0).findViewById(R.id.on_off);
        assertFalse(low.isChecked());
        assertTrue(lifted.isChecked());

        // The test ties row 2 to voiceType 3. Waiting for status 0 before the second click keeps
        // the two saves from racing, so the final stored value is 1 and not whichever request
        // landed last.
        low.performClick();
        assertTrue(TestHosts.runUntil(() -> status("3") == 0));
        low.performClick();
        assertTrue(TestHosts.runUntil(() -> status("3") == 1));
        assertEquals("操作成功", toast());

        // the server refuses (the login ran out): the switch goes back and nothing more is sent
        OkHttpUtil.getInstance(RuntimeEnvironment.getApplication()).setToken("expired");
        lifted.performClick();
        // Both conditions are polled together because the switch is set back only after the
        // refused answer comes in, which can be later than the click.
        assertTrue(TestHosts.runUntil(() -> "操作失败".equals(toast()) && lifted.isChecked()));
        // Puts the logged-in user's token back before reading the server again. voiceType 1 still
        // reading 0 shows that the refused click changed nothing in the stored record.
        OkHttpUtil.getInstance(RuntimeEnvironment.getApplication()).setToken(LmtManagerApplication.user.getToken());
        assertEquals(0, status("1"));
    }
}
