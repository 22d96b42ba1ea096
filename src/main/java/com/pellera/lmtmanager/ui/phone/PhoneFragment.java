/*
 * Shows the store's phones in a list under a horizontal row of type chips. getPhoneList sends the
 * HTTP request, and its callback only posts GET_PHONE_LIST_OK or GET_PHONE_LIST_FAIL. onMessage,
 * which EventBus runs on the main thread, handles those events and is the one place that touches
 * the views. allPhones keeps the whole response, and showPhones derives phoneTypes and the
 * filtered phoneList from it and checkedType. CHANGE_PHONE_TYPE only filters again, without a new
 * request.
 */
package com.pellera.lmtmanager.ui.phone;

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
import com.pellera.common.model.LmtPhone;
import com.pellera.common.model.PhoneType;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.adapter.PhoneAdapter;
import com.pellera.lmtmanager.adapter.PhoneTypeAdapter;
import com.pellera.lmtmanager.databinding.FragmentPhoneBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the store's phones. The type row holds "全部" and each phone name of the list; the checked
 * type filters the phones shown. Loads on first show, on LOGIN_SUCCESS and on GET_PHONE_LIST.
 */
public class PhoneFragment extends Fragment {
    /**
     * The chip meaning no filter, and also the fallback when the checked name is missing from a
     * newly loaded list.
     */
    static final String ALL_TYPES = "全部";

    private FragmentPhoneBinding binding;
    private String TAG = "PhoneFragment";
    /**
     * These lists are handed to the adapters once, so they are always cleared and refilled in
     * place; assigning new lists would leave the adapters showing the old ones.
     */
    List<LmtPhone> allPhones = new ArrayList<>();
    List<LmtPhone> phoneList = new ArrayList<>();
    List<PhoneType> phoneTypes = new ArrayList<>();
    PhoneAdapter adapter;
    PhoneTypeAdapter typeAdapter;
    String checkedType = ALL_TYPES;
    /**
     * Neither value changes, so each request asks for the first page of at most 500 phones.
     */
    int pageNum = 1;
    int pageSize = 500;
    /**
     * Set to false after the first time the fragment is shown, so showing it again does not
     * reload.
     */
    volatile boolean isFirst = true;

    /**
     * Each case handles one message name; any other message posted on the bus is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent msg) {
        String content = msg.getContent();
        switch (msg.getMessage()) {
            case "LOGIN_SUCCESS":
            // Both start a fresh request, whose outcome comes back as GET_PHONE_LIST_OK or
            // GET_PHONE_LIST_FAIL.
            case "GET_PHONE_LIST":
                getPhoneList();
                break;
            case "GET_PHONE_LIST_OK":
                // Cleared first, so an empty response body leaves an empty list and showPhones
                // shows the no-data view.
                allPhones.clear();
                if (!StringUtils.isEmpty(content)) {
                    allPhones.addAll(GsonUtils.fromJson(content, new TypeToken<List<LmtPhone>>() {
                    }.getType()));
                }
                showPhones();
                // Replays the slide-in animation for the new items, then stops the pull-to-refresh
                // spinner that a swipe may have started.
                binding.recycleView.scheduleLayoutAnimation();
                binding.refresh.setRefreshing(false);
                break;
            case "GET_PHONE_LIST_FAIL":
                // A failed request keeps the phones already shown; only the spinner stops.
                binding.refresh.setRefreshing(false);
                break;
            case "CHANGE_PHONE_TYPE":
                // The content is the tapped chip's name; showPhones also rebuilds the chips, so
                // the checked flag moves to it.
                checkedType = content;
                showPhones();
                break;
        }
    }

    /**
     * Rebuilds the type row from the loaded phones and shows the phones of the checked type.
     */
    private void showPhones() {
        // Names keep first-seen order, with duplicates and empty names dropped; for example,
        // phones named X, Y, X and "" give the chips 全部, X, Y.
        List<String> names = new ArrayList<>();
        names.add(ALL_TYPES);
        for (LmtPhone phone : allPhones) {
            if (!StringUtils.isEmpty(phone.getPhoneName()) && !names.contains(phone.getPhoneName())) {
                names.add(phone.getPhoneName());
            }
        }
        // If a reload dropped the checked name, falling back to 全部 avoids an empty list with no
        // chip checked.
        if (!names.contains(checkedType)) {
            checkedType = ALL_TYPES;
        }
        phoneTypes.clear();
        for (String name : names) {
            phoneTypes.add(new PhoneType(name, name.equals(checkedType)));
        }
        typeAdapter.notifyDataSetChanged();

        phoneList.clear();
        for (LmtPhone phone : allPhones) {
            // 全部 lets every phone through; otherwise only an exact name match is kept.
            if (ALL_TYPES.equals(checkedType) || checkedType.equals(phone.getPhoneName())) {
                phoneList.add(phone);
            }
        }
        adapter.notifyDataSetChanged();
        // The no-data view shows whenever the filter leaves nothing, including after a type
        // change.
        binding.noData.noData.setVisibility(phoneList.size() < 1 ? View.VISIBLE : View.GONE);
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Registered here and unregistered in onDestroyView, so onMessage, which uses binding,
        // only runs while the view exists.
        EventBus.getDefault().register(this);
        binding = FragmentPhoneBinding.inflate(inflater, container, false);

        // Pull-to-refresh and the search button run the same request, which reads the current
        // search box text.
        binding.refresh.setOnRefreshListener(this::getPhoneList);
        binding.btnSearch.setOnClickListener(v -> getPhoneList());
        // Phones are added from a host's phone list.
        binding.btnAdd.setVisibility(View.GONE);

        binding.rvPhoneType.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new PhoneTypeAdapter(getActivity(), phoneTypes);
        binding.rvPhoneType.setAdapter(typeAdapter);

        binding.recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PhoneAdapter(getActivity(), phoneList);
        binding.recycleView.setAdapter(adapter);
        binding.recycleView.setItemAnimator(new DefaultItemAnimator());
        binding.recycleView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_anim_item_right_slipe));
        return binding.getRoot();
    }

    private void getPhoneList() {
        // With no logged-in user nothing is sent; LOGIN_SUCCESS starts the load later.
        if (LmtManagerApplication.user == null) return;
        String apiUrl = Common.API_URL + "getPhoneList";
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", LmtManagerApplication.user.getStoreId());
        // The search box text is sent as the phoneId filter.
        params.put("phoneId", binding.etSearch.getText().toString());
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // The callback touches no views; it only turns the outcome into an event for onMessage.
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(apiUrl, params, new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST_OK", data));
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "onFailure: " + Log.getStackTraceString(e));
                EventBus.getDefault().post(new MessageEvent("GET_PHONE_LIST_FAIL", ""));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Loads the first time the fragment becomes visible; onHiddenChanged is only called when
        // the host shows or hides fragments in a transaction.
        if (isFirst && !hidden) {
            getPhoneList();
            isFirst = false;
        }
    }
}
