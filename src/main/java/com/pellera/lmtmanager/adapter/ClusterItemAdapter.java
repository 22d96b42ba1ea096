package com.pellera.lmtmanager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pellera.common.model.LmtCluster;
import com.pellera.common.model.LmtHost;
import com.pellera.lmtmanager.databinding.ActivityClusterHostItemBinding;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link  LmtHost}.
 */
public class ClusterItemAdapter extends RecyclerView.Adapter<ClusterItemAdapter.ViewHolder> {

    /**
     * Lists hosts to pick as cluster members. The picked state is written back into each LmtHost.
     */
    private List<LmtHost> hostList;
    Activity context;
    LmtCluster cluster;

    public ClusterItemAdapter(Activity activity, List<LmtHost> items, LmtCluster cluster) {
        hostList = items;
        context = activity;
        this.cluster = cluster;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(ActivityClusterHostItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if (hostList.size() <= position) {
            return;
        }

        holder.mItem = hostList.get(position);
        holder.checkBox.setText(hostList.get(position).getHostId() + " ("+hostList.get(position).getHostName()+")");

        // With a null cluster nothing starts checked. Otherwise a host is checked when its id
        // exactly matches, case-sensitively, one of the cluster's comma-separated hostIds.
        boolean check = false;
        if (cluster != null){
            String ids = cluster.getHostIds();
            String[] id_arr = ids.split(",");
            for (String id : id_arr){
                if (id.equals(hostList.get(position).getHostId())){
                    check = true;
                    break;
                }
            }
        }
        holder.checkBox.setChecked(check);

        // A toggle updates only the host's checked flag. The cluster's hostIds are not changed
        // here.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                hostList.get(position).setChecked(b);
            }
        });


    }

    @Override
    public int getItemCount() {
        return hostList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public final CheckBox checkBox;
        public LmtHost mItem;

        public ViewHolder(ActivityClusterHostItemBinding binding) {
            super(binding.getRoot());
            checkBox = binding.checkbox;
        }
    }
}
