/*
 * getAlarmList sends the store id, the search text and fixed paging to the alarm endpoint, then
 * posts the raw result or a failure as a MessageEvent. onMessage, which EventBus runs on the main
 * thread, rebuilds the list and empty view or just stops the spinner. Registration starts in
 * onCreateView and ends in onDestroyView, matching the lifetime of binding, which both methods
 * rely on.
 */
package com.pellera.lmtmanager.ui.alarm;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.pellera.common.Common;
import com.pellera.common.model.LmtAlarmLog;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.AlarmAdapter;
import com.pellera.lmtmanager.databinding.FragmentAlarmBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the store's alarms, newest first. It loads when its view is created, and again on
 * LOGIN_SUCCESS, GET_USER_INFO_OK (a saved login is restored only after the view exists) and
 * GET_ALARM_LIST.
 */
public class AlarmFragment extends Fragment {

    private FragmentAlarmBinding binding;
    private String TAG = "AlarmFragment";
    /**
     * Cleared and refilled in place, so the instance handed to AlarmAdapter stays the one shown.
     */
    List<LmtAlarmLog> alarmList = new ArrayList<>();
    AlarmAdapter adapter;
    /**
     * pageNum and pageSize never change in this class, so each request asks for page 1 with up to
     * 500 entries.
     */
    int pageNum = 1;
    int pageSize = 500;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent msg) {
        String content = msg.getContent();
        switch (msg.getMessage()) {
            // All three triggers fall through to the same reload.
            case "LOGIN_SUCCESS":
            case "GET_USER_INFO_OK":
            case "GET_ALARM_LIST":
                getAlarmList();
                break;
            case "GET_ALARM_LIST_OK":
                // Cleared even when content is empty, so an empty response empties the screen.
                alarmList.clear();
                if (!StringUtils.isEmpty(content)) {
                    alarmList.addAll(GsonUtils.fromJson(content, new TypeToken<List<LmtAlarmLog>>() {
                    }.getType()));
                }
                adapter.notifyDataSetChanged();
                binding.recycleView.scheduleLayoutAnimation();
                // With 0 alarms the no-data view shows; with 5 it is hidden.
                binding.noData.noData.setVisibility(alarmList.size() < 1 ? View.VISIBLE : View.GONE);
                binding.refresh.setRefreshing(false);
                break;
            case "GET_ALARM_LIST_FAIL":
                // On failure, the old list stays as it was.
                binding.refresh.setRefreshing(false);
                break;
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // EventBus throws if a subscriber registers twice, so each call here must be matched by
        // the unregister in onDestroyView before the view is created again.
        EventBus.getDefault().register(this);
        binding = FragmentAlarmBinding.inflate(inflater, container, false);

        binding.refresh.setOnRefreshListener(this::getAlarmList);
        // The search button and pull-to-refresh run the same query, each reading the current
        // search text.
        binding.btnSearch.setOnClickListener(v -> getAlarmList());
        binding.btnAdd.setVisibility(View.GONE);

        binding.recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AlarmAdapter(getActivity(), alarmList);
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.setItemAnimator(new DefaultItemAnimator());
        binding.recycleView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_anim_item_right_slipe));

        // With no user logged in yet, this returns early without a request.
        getAlarmList();
        return binding.getRoot();
    }

    /**
     * Reads binding.etSearch, so it must run only while the view exists; the subscription window
     * covers this for calls driven by events.
     */
    private void getAlarmList() {
        if (LmtManagerApplication.user == null) return;
        String apiUrl = Common.API_URL + "getAlarmList";
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", LmtManagerApplication.user.getStoreId());
        // The search box text is sent as the phoneId filter.
        params.put("phoneId", binding.etSearch.getText().toString());
        // Paging values go into the same map as Integer objects next to the string values.
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(apiUrl, params, new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                EventBus.getDefault().post(new MessageEvent("GET_ALARM_LIST_OK", data));
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure: " + Log.getStackTraceString(e));
                EventBus.getDefault().post(new MessageEvent("GET_ALARM_LIST_FAIL", ""));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This line and the unregister both run on the main thread, where MAIN-mode events are
        // delivered, so no event sees the null binding in between.
        binding = null;
        EventBus.getDefault().unregister(this);
    }
}
