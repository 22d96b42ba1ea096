/*
 * Shows remote controls in RecyclerView rows, each with an enabled/disabled label, name, MAC,
 * timestamp, and delete and enable-toggle buttons. Each button asks for confirmation through
 * MessageDialog, then sends a GET request to a Common.API_URL endpoint through OkHttpUtil. A
 * delivered response posts GET_KEY_LIST on EventBus instead of changing the list here, so a row
 * changes only after the list's owner reloads it and notifies the adapter.
 */
package com.pellera.lmtmanager.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtRemoteControl;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.ActivityKeyItemBinding;
import com.pellera.lmtmanager.view.TriangleLabelView;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * {@link RecyclerView.Adapter} that can display a {@link LmtRemoteControl}.
 */
public class KeyAdapter extends RecyclerView.Adapter<KeyAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. The count and every bind read it live.
     */
    private List<LmtRemoteControl> keyList;
    Activity context;

    public KeyAdapter(FragmentActivity context, List<LmtRemoteControl> keyList) {
        this.keyList = keyList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(ActivityKeyItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A position at or past the list size binds nothing, so the recycled row keeps its
        // previous content.
        if (keyList.size() <= position) {
            return;
        }
        // The remote the click handlers act on; it is reassigned on every bind.
        holder.mItem = keyList.get(position);
        // Only status 1 counts as enabled (green); any other value shows disabled (red).
        holder.tlState.setPrimaryText(holder.mItem.getStatus() == 1 ? "启用" : "停用");
        holder.tlState.setTriangleBackgroundColor(context.getColor(holder.mItem.getStatus() == 1 ? R.color.colorGreen4FBB8B : R.color.colorRedfff93333));

        holder.name.setText(holder.mItem.getName());
        holder.mac.setText(holder.mItem.getMac());
        // Shows the update time, falling back to the create time when the update time is null,
        // empty or only whitespace.
        holder.time.setText(StringUtils.isTrimEmpty(holder.mItem.getUpdateTime()) ? holder.mItem.getCreateTime() : holder.mItem.getUpdateTime());
        // The button offers the opposite of the current state: status 1 offers to disable, and
        // anything else offers to enable.
        holder.btChange.setText(holder.mItem.getStatus() == 1 ? "停用" : "启用");

        holder.btDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.show("提示", "确定要删除遥控吗？", "确定", "取消")
                        .setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                delete(position, holder.mItem);
                                return false;
                            }
                        });
            }
        });
        holder.btChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt's verb is picked with the same status == 1 test as the button label,
                // at click time.
                MessageDialog.show("提示", "确定要" + (holder.mItem.getStatus() == 1 ? "停用" : "启用") + "遥控吗？", "确定", "取消")
                        .setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                update(position, holder.mItem);
                                return false;
                            }
                        });
            }
        });

    }

    @Override
    public int getItemCount() {
        return keyList.size();
    }


    /**
     * Holds the views taken from the generated item binding, plus the bound remote.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mac;
        public final TextView name;
        public final TextView time;
        public final Button btDel;
        public final Button btChange;
        private TriangleLabelView tlState;
        public LmtRemoteControl mItem;

        public ViewHolder(ActivityKeyItemBinding binding) {
            super(binding.getRoot());
            mac = binding.mac;
            name = binding.name;
            time = binding.time;
            btDel = binding.btDel;
            btChange = binding.btChange;
            tlState = binding.tlState;
        }

    }

    /**
     * Sends only the remote's id. The response body is not inspected; any delivered response posts
     * the refresh event.
     */
    private void delete(int position, LmtRemoteControl lmtRemoteControl) {
        String url = Common.API_URL + "delRemoteControl";
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", lmtRemoteControl.getId());
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                EventBus.getDefault().post(new MessageEvent("GET_KEY_LIST", ""));
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
            }
        });
    }

    private void update(int position, LmtRemoteControl lmtRemoteControl) {
        // Without a logged-in user the method returns at once, sending nothing and showing no
        // toast.
        if (LmtManagerApplication.user == null) return;
        String url = Common.API_URL + "updateRemoteControl";
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", lmtRemoteControl.getId());
        params.put("storeId", lmtRemoteControl.getStoreId());
        // Flips the status: 1 becomes 0 and any other value becomes 1. For example, a disabled
        // remote with status 0 is sent 1.
        int status=(lmtRemoteControl.getStatus()==1?0:1);
        params.put("status",status);
        // The row is not patched here. Its label changes only after the GET_KEY_LIST handler
        // reloads the list.
        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ToastUtils.showShort("操作成功");
                EventBus.getDefault().post(new MessageEvent("GET_KEY_LIST", ""));
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
            }
        });
    }


}
