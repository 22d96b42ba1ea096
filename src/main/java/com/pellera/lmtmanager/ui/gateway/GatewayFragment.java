/*
 * Shows the gateways of the logged-in user's store in a list with search, swipe-to-refresh and an
 * add button. getList sends one request for up to 500 gateways filtered by the search text. It
 * relays the result as a GET_GATEWAY_LIST_OK or GET_GATEWAY_LIST_FAIL event, so onMessage updates
 * the list and views on the main thread. Loads start when the view is created, on refresh and
 * search, on login, when another page posts GET_GATEWAY_LIST, and the first time the fragment is
 * shown after being hidden.
 */
package com.pellera.lmtmanager.ui.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.DfsGateway;
import com.pellera.common.model.LmtStore;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.GatewayAdapter;
import com.pellera.lmtmanager.databinding.FragmentGatewayBinding;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GatewayFragment extends Fragment {
    private String TAG="GatewayFragment";
    private FragmentGatewayBinding binding;
    GatewayAdapter adapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * reassigned.
     */
    List< DfsGateway> list=new ArrayList<>();

    /**
     * Always page 1 with size 500, so a single request fetches up to 500 gateways.
     */
    int pageNum=1;
    int pageSize=500;
    /**
     * True until the fragment is first shown after being hidden; see onHiddenChanged.
     */
    volatile boolean isFirst =true;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent msg){
        String content = msg.getContent();
        switch (msg.getMessage()){
            case "LOGIN_SUCCESS":
            case "GET_GATEWAY_LIST":
                getList();
                break;
            case "GET_GATEWAY_LIST_OK":
                // An empty response leaves the list as it was; the refresh indicator stops anyway.
                if (!StringUtils.isEmpty(content)){
                    Type type = new TypeToken<List< DfsGateway>>(){}.getType();
                    // The content must parse as a JSON array of gateways; its items replace the
                    // old ones in place.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    list.addAll(GsonUtils.fromJson(content,type));
                    adapter.notifyDataSetChanged();
                    //重新设置动画才生效
                    binding.recycleView.scheduleLayoutAnimation();
                    // An empty array shows the no-data view and a non-empty one hides it.
                    if (list.isEmpty()){
                        binding.noData.noData.setVisibility(View.VISIBLE);
                    }else {
                        binding.noData.noData.setVisibility(View.GONE);
                    }
                }
                binding.refresh.setRefreshing(false);
                break;
            case "GET_GATEWAY_LIST_FAIL":
                binding.refresh.setRefreshing(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: "+hashCode());
        // Registered here and unregistered in onDestroyView, matching the binding's lifetime,
        // since the event handlers use the binding.
        EventBus.getDefault().register(this);
        binding = FragmentGatewayBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        binding.refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        binding.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding needs a logged-in user and a store with a Wi-Fi name and password, which
                // AddGatewayActivity copies into the new gateway. Without them the store editor is
                // requested instead.
                if (LmtManagerApplication.user==null) {
                    ToastUtils.showShort("请先登录");
                    return;
                }
                LmtStore store = LmtManagerApplication.user.getStore();
                if (null==store ||
                        StringUtils.isEmpty(store.getWifiName()) ||
                        StringUtils.isEmpty(store.getWifiPwd())) {
                    EventBus.getDefault().post(new MessageEvent("GO_EDIT_STORE",""));
                    ToastUtils.showLong("请先配置门店信息");

                } else {
                    ActivityUtils.startActivity(new Intent(getActivity(),AddGatewayActivity.class));
                }
            }
        });
        binding.btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getList();
            }
        });

        binding.recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter =new GatewayAdapter(getActivity(),list);
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_anim_item_right_slipe);
        binding.recycleView.setLayoutAnimation(controller);
        //第一次进页面时显示动画
        binding.recycleView.scheduleLayoutAnimation();

        getList();

        return root;
    }

    private void getList(){
        Log.d(TAG, "getList: ");
        // Without a logged-in user no request is made.
        if (LmtManagerApplication.user==null) {
            return;
        }
        String url = Common.API_URL+"getGatewayList";
        HashMap<String ,Object> map=new HashMap<>();
        map.put("storeId", LmtManagerApplication.user.getStoreId());
        // The search text is sent as the name filter; an empty box sends an empty string.
        map.put("name",binding.etSearch.getText().toString());
        map.put("pageNum",pageNum);
        map.put("pageSize",pageSize);
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                EventBus.getDefault().post(new MessageEvent("GET_GATEWAY_LIST_OK",response));
            }

            @Override
            public void onFailure(Exception ex) {
                Log.e(TAG, "onFailure: "+Log.getStackTraceString(ex) );
                // On failure the exception message becomes the event content, and the handler only
                // stops the refresh indicator.
                EventBus.getDefault().post(new MessageEvent("GET_GATEWAY_LIST_FAIL",ex.getMessage()));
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
        // From here on, list events no longer reach this fragment until a new view registers it
        // again.
        binding = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: "+hidden);
        // Only the first show after being hidden reloads; later hide and show switches keep the
        // current list.
        if (isFirst&&!hidden){
            getList();
            isFirst =false;
        }
    }

}
