/*
 * Shows the store's hosts in a list and reloads them from the server. Every reload goes through
 * getHostList, which posts GET_HOST_LIST_OK or GET_HOST_LIST_FAIL on EventBus. onMessage handles
 * these on the main thread: it refills hostList in place, mirrors it into
 * LmtManagerApplication.hostList and stops the refresh spinner. Reloads are triggered by login, by
 * the GET_HOST_LIST event that AddHostActivity posts after saving, by swipe refresh, by the search
 * button and by the first time the fragment is shown. The add button opens AddHostActivity only
 * when a user is logged in and the store has a Wi-Fi name and password.
 */
package com.pellera.lmtmanager.ui.host;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtHost;
import com.pellera.common.model.LmtStore;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.HostAdapter;
import com.pellera.lmtmanager.databinding.FragmentHostBinding;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HostFragment extends Fragment {

    private FragmentHostBinding binding;
    private String TAG = "HostFragment";
    /**
     * The adapter holds this same list instance, so onMessage changes it in place and notifies the
     * adapter rather than replacing it.
     */
    List<LmtHost> hostList = new ArrayList<>();
    HostAdapter adapter;
    /**
     * Sent with every request; pageNum is never changed here, so each reload asks for the first
     * page of up to 500 hosts.
     */
    int pageNum = 1;
    int pageSize = 500;
    /**
     * Stays true until onHiddenChanged first reports the fragment as visible.
     */
    volatile boolean isFirst = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent msg) {
        String content = msg.getContent();
        switch (msg.getMessage()) {
            // Login and a finished add, edit or replace both lead to a full reload.
            case "LOGIN_SUCCESS":
            case "GET_HOST_LIST":
                getHostList();
                break;
            case "GET_HOST_LIST_OK":
                // An empty body leaves the current list untouched; the spinner stops anyway.
                if (!StringUtils.isEmpty(content)) {
                    Type hostListType = new TypeToken<List<LmtHost>>() {
                    }.getType();
                    // The list is emptied and the adapter notified before the new hosts are added,
                    // then the application-wide copy is replaced to match.
                    hostList.clear();
                    adapter.notifyDataSetChanged();
                    hostList.addAll(GsonUtils.fromJson(content, hostListType));
                    LmtManagerApplication.hostList.clear();
                    LmtManagerApplication.hostList.addAll(hostList);
                    adapter.notifyDataSetChanged();
                    // Replays the slide-in layout animation for the new rows.
                    binding.recycleView.scheduleLayoutAnimation();
                    // The empty-state view is shown only when the server returned an empty list.
                    if (hostList.size() < 1) {
                        binding.noData.noData.setVisibility(View.VISIBLE);
                    } else {
                        binding.noData.noData.setVisibility(View.GONE);
                    }
                }
                binding.refresh.setRefreshing(false);
                break;
            case "GET_HOST_LIST_FAIL":
                binding.refresh.setRefreshing(false);
                break;
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: " + this.hashCode());
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // and binding exist.
        EventBus.getDefault().register(this);
        HostViewModel hostViewModel =
                new ViewModelProvider(this).get(HostViewModel.class);

        binding = FragmentHostBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        binding.refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHostList();
            }
        });

        binding.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LmtManagerApplication.user == null) {
                    ToastUtils.showShort("请先登录");
                    return;
                }
                LmtStore store = LmtManagerApplication.user.getStore();
                // A missing store or Wi-Fi setting sends the user to edit the store instead,
                // because AddHostActivity copies these Wi-Fi values into the new host.
                if (store == null || StringUtils.isEmpty(store.getWifiName()) || StringUtils.isEmpty(store.getWifiPwd())) {
                    EventBus.getDefault().post(new MessageEvent("GO_EDIT_STORE", ""));
                    ToastUtils.showLong("请先配置门店信息");
                } else {
                    ActivityUtils.startActivity(new Intent(getActivity(), AddHostActivity.class));
                }
            }
        });

        binding.btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostList();
            }
        });

        binding.recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Built on the shared hostList, so later changes only need a notify call.
        adapter = new HostAdapter(getActivity(), hostList);
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_anim_item_right_slipe);
        binding.recycleView.setLayoutAnimation(controller);
        binding.recycleView.scheduleLayoutAnimation();

        return root;
    }

    private void getHostList() {
        Log.d(TAG, "getHostList: ");
        // Without a logged-in user no request is made and no result event is posted.
        if (LmtManagerApplication.user == null) return;
        String apiUrl = Common.API_URL + "getHostList";
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", LmtManagerApplication.user.getStoreId());
        // The search box text is sent as hostId; an empty box sends an empty string.
        params.put("hostId", binding.etSearch.getText().toString());
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // Results are posted as events rather than handled here, so list and view updates happen
        // in onMessage on the main thread.
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(apiUrl, params, new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                Log.d(TAG, "onResponse: " + data);
                EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST_OK", data));
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure: " + Log.getStackTraceString(e));
                EventBus.getDefault().post(new MessageEvent("GET_HOST_LIST_FAIL", e.getMessage()));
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
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
        // Cleared so the destroyed view hierarchy is not kept alive; unregistering right after
        // stops events from reaching the null binding.
        binding = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
        // Loads only on the first show; later shows depend on the other reload triggers.
        if (isFirst && !hidden) {
            getHostList();
            isFirst = false;
        }
    }
}
