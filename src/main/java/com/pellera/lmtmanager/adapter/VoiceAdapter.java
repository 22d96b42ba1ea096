/*
 * Lists store voice prompts, each with a switch that turns the prompt on or off for the user's
 * store on the server; switch on corresponds to status 0. One shared isOnListener flag tells the
 * change listener whether a switch change came from the user or from code. Binding and failure
 * rollback both clear the flag around their own setChecked or toggle calls, so no request is sent
 * for those changes.
 */
package com.pellera.lmtmanager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.pellera.common.Common;
import com.pellera.common.model.LmtStoreVoice;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.databinding.VoiceItemBinding;

import java.util.HashMap;
import java.util.List;

public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.ViewHolder> {

    private List<LmtStoreVoice> storeVoiceList;
    /**
     * Cleared only around programmatic switch changes and set again right after; while it is
     * false, onCheckedChanged sends nothing. It is one field for all rows, not one per holder.
     */
    volatile boolean isOnListener = false;
    Activity context;

    public VoiceAdapter(FragmentActivity context, List<LmtStoreVoice> items) {
        this.storeVoiceList = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(VoiceItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (storeVoiceList.size() <= position)
            return;
        holder.mItem = storeVoiceList.get(position);

        holder.title.setText(storeVoiceList.get(position).getVoiceContent());

        isOnListener = false;
        // The flag is cleared first because, on a recycled holder, setChecked would otherwise fire
        // the listener still attached from the previous bind and send a request for the old item.
        holder.onOff.setChecked(storeVoiceList.get(position).getStatus() == 0);
        isOnListener = true;

        holder.onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isOnListener) {
                    // Uses holder.mItem and the new checked state. buttonView is passed along so a
                    // failed request can flip this same switch back.
                    updateStoreVoice(holder.mItem, isChecked, buttonView);
                }
            }
        });

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    public int getItemCount() {
        return storeVoiceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LmtStoreVoice mItem;

        public final TextView title;
        public final ImageView play;
        public final Switch onOff;


        public ViewHolder(VoiceItemBinding binding) {
            super(binding.getRoot());

            this.title = binding.title;
            this.play = binding.play;
            this.onOff = binding.onOff;
        }
    }

    /**
     * Sends the logged-in user's store id and the voice type, with status 0 for on and 1 for off;
     * turning a switch off sends status 1.
     */
    private void updateStoreVoice(LmtStoreVoice voice, boolean isChecked, CompoundButton buttonView) {

        String url = Common.API_URL + "updateStoreVoice";
        HashMap<String, Object> map = new HashMap<>();

        map.put("storeId", LmtManagerApplication.user.getStoreId());
        map.put("voiceType", voice.getVoiceType());
        map.put("status", isChecked ? 0 : 1);

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The switch already shows the new state, so success only brings the model in line
                // with it.
                voice.setStatus(isChecked ? 0 : 1);
                ToastUtils.showShort("操作成功");
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("操作失败");
                // 请求失败时把开关恢复原状，且不再触发监听
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isOnListener = false;
                        // toggle reverses the user's change, and with the flag cleared the
                        // listener skips it, so no second request goes out.
                        buttonView.toggle();
                        isOnListener = true;
                    }
                });
            }
        });
    }
}
