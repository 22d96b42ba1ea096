/*
 * Shows the store's remote controls in a swipe-to-refresh list. getList requests them, and the
 * response comes back as an EventBus event that onMessage parses on the main thread. It replaces
 * the contents of remoteControls, the list given to the adapter, and then redraws. A GET_KEY_LIST
 * event starts the same reload. Events are received only between registration in onCreate and
 * unregistration in onDestroy.
 */
package com.pellera.lmtmanager.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtRemoteControl;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.KeyAdapter;
import com.pellera.lmtmanager.databinding.ActivityKeyBinding;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeyActivity extends AppCompatActivity {
    private ActivityKeyBinding binding;
    private String TAG = "KeyActivity";
    KeyAdapter adapter;

    /**
     * The adapter is given this instance; it is only ever cleared and refilled, never replaced.
     */
    List<LmtRemoteControl> remoteControls = new ArrayList<>();

    /**
     * MAIN mode makes the adapter and view updates below run on the UI thread, whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        String content = event.getContent();
        switch (event.getMessage()) {
            case "GET_KEY_LIST_OK":
                // An empty response leaves the current rows and the spinner untouched. Otherwise
                // the old rows are cleared and the adapter told before the parsed ones are added.
                if (!StringUtils.isEmpty(content)) {

                    remoteControls.clear();
                    adapter.notifyDataSetChanged();

                    Type type = new TypeToken<ArrayList<LmtRemoteControl>>() {
                    }.getType();
                    // The TypeToken keeps the element type, so Gson builds LmtRemoteControl
                    // objects instead of generic maps.
                    List<LmtRemoteControl> list = GsonUtils.fromJson(content, type);

                    remoteControls.addAll(list);
                    showDataList();
                }
                break;
            case "GET_KEY_LIST":
                getList();
                break;
            // On failure the previous rows stay visible; only the spinner stops.
            case "GET_KEY_LIST_FAIL":
                binding.refresh.setRefreshing(false);
                break;
        }
    }

    /**
     * Redraws the rows, replays the slide-in animation, shows the empty-state view only when the
     * list is empty, and stops the spinner.
     */
    private void showDataList() {
        adapter.notifyDataSetChanged();
        binding.recycleView.scheduleLayoutAnimation();
        if (remoteControls.size() < 1) {
            binding.noData.noData.setVisibility(View.VISIBLE);
        } else {
            binding.noData.noData.setVisibility(View.GONE);
        }
        binding.refresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Registered before the first request so its response event cannot be missed.
        EventBus.getDefault().register(this);
        binding = ActivityKeyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        //实现标题和返回
        binding.included.title.setText(R.string.title_activity_key);
        binding.included.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new KeyAdapter(this, remoteControls);
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.layout_anim_item_right_slipe);
        binding.recycleView.setLayoutAnimation(controller);

        // The first load runs after the adapter exists, because the response handler calls adapter
        // methods.
        getList();
    }

    /**
     * Without a logged-in user nothing is sent, and no event is posted, so a running refresh
     * spinner stays on.
     */
    private void getList() {
        if (LmtManagerApplication.user == null) {
            return;
        }

        String url = Common.API_URL + "getRemoteControlList";

        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", LmtManagerApplication.user.getStoreId());

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                Log.d(TAG, "onResponse: " + result);
                // The raw body is forwarded unparsed; onMessage turns it into the list on the main
                // thread.
                EventBus.getDefault().post(new MessageEvent("GET_KEY_LIST_OK", result));
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "onFailure: " +  Log.getStackTraceString(e));
                // The failure event carries only the exception message; onMessage uses it to stop
                // the spinner.
                EventBus.getDefault().post(new MessageEvent("GET_KEY_LIST_FAIL", e.getMessage()));
            }
        });
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");


        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");

        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // After this, list events are no longer delivered to this screen.
        EventBus.getDefault().unregister(this);
    }

}
