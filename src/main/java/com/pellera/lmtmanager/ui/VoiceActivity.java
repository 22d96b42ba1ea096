/*
 * Loads the store's voice list over HTTP and shows it in a pull-to-refresh RecyclerView. getList
 * never touches views: its callback posts a MessageEvent, and onMessage, which EventBus runs on
 * the main thread, refills the list, updates the adapter and empty view, and stops the spinner.
 * The subscription lasts from onCreate to onDestroy.
 */
package com.pellera.lmtmanager.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.pellera.common.Common;
import com.pellera.common.model.LmtStoreVoice;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.VoiceAdapter;
import com.pellera.lmtmanager.databinding.ActivityKeyBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 声音设置: the store's voices, each switched on or off by VoiceAdapter. It shares the title-and-list
 * layout of KeyActivity.
 */
public class VoiceActivity extends AppCompatActivity {
    private ActivityKeyBinding binding;
    private String TAG = "VoiceActivity";
    VoiceAdapter adapter;
    /**
     * Cleared and refilled in place, never reassigned, so the instance given to VoiceAdapter is
     * the one updated.
     */
    List<LmtStoreVoice> voices = new ArrayList<>();

    /**
     * EventBus is process-wide, so every MessageEvent reaches this method; messages other than the
     * two voice results fall through the switch untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        String content = event.getContent();
        switch (event.getMessage()) {
            case "GET_VOICE_LIST_OK":
                voices.clear();
                // Empty content still clears the list and shows the no-data view.
                if (!StringUtils.isEmpty(content)) {
                    // content is expected to be a JSON array of LmtStoreVoice objects.
                    voices.addAll(GsonUtils.fromJson(content, new TypeToken<List<LmtStoreVoice>>() {
                    }.getType()));
                }
                adapter.notifyDataSetChanged();
                // Replays the slide-in layout animation set in onCreate on the next layout pass.
                binding.recycleView.scheduleLayoutAnimation();
                // With 0 voices the no-data view shows; with 3 it is hidden.
                binding.noData.noData.setVisibility(voices.size() < 1 ? View.VISIBLE : View.GONE);
                binding.refresh.setRefreshing(false);
                break;
            // A failed load keeps the previous list and only stops the spinner.
            case "GET_VOICE_LIST_FAIL":
                binding.refresh.setRefreshing(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before getList runs, so the result event has a subscriber.
        EventBus.getDefault().register(this);
        binding = ActivityKeyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.refresh.setOnRefreshListener(this::getList);
        //实现标题和返回
        binding.included.title.setText(R.string.title_activity_voice);
        binding.included.back.setOnClickListener(v -> finish());
        // This screen offers no add action, so the shared layout's add button is hidden.
        binding.btnAdd.setVisibility(View.GONE);

        binding.recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoiceAdapter(this, voices);
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.setItemAnimator(new DefaultItemAnimator());
        binding.recycleView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.layout_anim_item_right_slipe));

        getList();
    }

    private void getList() {
        // With no logged-in user, no request is sent and no event is posted.
        if (LmtManagerApplication.user == null) {
            return;
        }
        String url = Common.API_URL + "getStoreVoiceList";
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", LmtManagerApplication.user.getStoreId());
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                EventBus.getDefault().post(new MessageEvent("GET_VOICE_LIST_OK", result));
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "onFailure: " + Log.getStackTraceString(e));
                // Empty content marks the failure; onMessage does not read it in this case.
                EventBus.getDefault().post(new MessageEvent("GET_VOICE_LIST_FAIL", ""));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, no further results reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
