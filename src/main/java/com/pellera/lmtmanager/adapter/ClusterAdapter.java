/*
 * Shows each cluster as a row with its name, its hosts resolved to names through the
 * application-wide host list, and a host count, plus delete and edit buttons. Delete asks for
 * confirmation, and then delCluster asks the server to remove the cluster, posting
 * GET_CLUSTER_LIST when a reply arrives. Edit only posts SHOW_CLUSTER_EDIT with the row position.
 * The adapter never changes its own list.
 */
package com.pellera.lmtmanager.adapter;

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
import com.pellera.common.model.LmtCluster;
import com.pellera.common.model.LmtHost;
import com.pellera.common.utils.OkHttpUtil;
import com.pellera.common.utils.ResponseCallback;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.LmtManagerApplication;
import com.pellera.lmtmanager.databinding.ActivityClusterItemBinding;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * {@link RecyclerView.Adapter} that can display a {@link  LmtCluster}.
 */
public class ClusterAdapter extends RecyclerView.Adapter<ClusterAdapter.ViewHolder> {

    /**
     * Assigned from the constructor argument, so any change to this list must be followed by a
     * notify call from its owner.
     */
    private List<LmtCluster> clusterList;
    Activity context;

    public ClusterAdapter(FragmentActivity activity, List<LmtCluster> items) {
        clusterList = items;
        context = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(ActivityClusterItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Returns early when the position is past the end of the list and leaves the holder's
        // previous contents.
        if (clusterList.size() <= position) {
            return;
        }




        holder.mItem = clusterList.get(position);
        holder.clusterName.setText(clusterList.get(position).getClusterName());

        // hostIds is comma-separated. The shown count is the number of non-empty ids.
        String hostIds = clusterList.get(position).getHostIds();
        // String.split drops trailing empty pieces but keeps leading and inner ones, which the
        // isEmpty check then skips. For example ",A,,B," gives ["", "A", "", "B"], so count ends
        // at 2.
        String[] hosts = hostIds.split(",");
        int count = 0;

        String display = "";
        for (String hostId : hosts) {
            if (StringUtils.isEmpty(hostId)){
                continue;
            }
            count++;
            String hostName = "";
            // Searches the list linearly, matches ids without regard to case and takes the first
            // hit. An id with no match is shown as "id  ()".
            for (LmtHost host : LmtManagerApplication.hostList){
                if (hostId.equalsIgnoreCase(host.getHostId())){
                        hostName = host.getHostName();
                        break;
                }
            }
            // Adds a newline before every entry except the first, so the text has no leading or
            // trailing break.
            if (!StringUtils.isEmpty(display)){
                display += "\n";
            }
            display += hostId + "  " +"("+hostName+")";
        }
        holder.hosts.setText(display);
        // The count excludes only empty pieces, so an id repeated in hostIds is counted and listed
        // twice.
        holder.hostCount.setText(count+"台");

        holder.btDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.show("删除提示",
                                "确定要删除集群吗？",
                                "确定",
                                "取消")
                        .setCancelable(true)
                        .setOkButton(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                delCluster(position, holder.mItem);

                                return false;
                            }
                        });


            }
        });


        holder.btChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The payload is the position captured at bind time as a decimal string, so row 2
                // sends "2". No cluster data travels with the event.
                EventBus.getDefault().post(new MessageEvent("SHOW_CLUSTER_EDIT", position+""));

            }
        });


    }

    @Override
    public int getItemCount() {
        return clusterList.size();
    }

    private void delCluster(int position, LmtCluster cluster) {
        // Sends a GET carrying only the cluster id. The response body is ignored, so any reply
        // that reaches onResponse leads to a GET_CLUSTER_LIST event rather than a local removal.
        String url = Common.API_URL + "delCluster";

        HashMap<String, Object> para = new HashMap<>();

        para.put("clusterId", cluster.getClusterId());

        OkHttpUtil.getInstance(LmtManagerApplication.context).get(url, para, new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                EventBus.getDefault().post(new MessageEvent("GET_CLUSTER_LIST", ""));

            }

            @Override
            public void onFailure(Exception e) {
                // A failed request leaves the row in place and shows a short toast.
                ToastUtils.showShort("操作失败");
            }
        });
    }

    /**
     * Holds the row's views taken from the binding. mItem is replaced on every bind and is read by
     * the delete listener at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView hosts;
        public final Button btDel;
        public final Button btChange;
        public final TextView hostCount;
        public final TextView clusterName;
        public LmtCluster mItem;

        public ViewHolder(ActivityClusterItemBinding binding) {
            super(binding.getRoot());
            hosts = binding.hosts;
            clusterName = binding.clusterName;
            hostCount = binding.hostCount;
            btDel = binding.btDel;
            btChange = binding.btChange;
        }
    }
}
