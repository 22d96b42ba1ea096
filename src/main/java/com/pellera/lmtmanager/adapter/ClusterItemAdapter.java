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

        // The box shows the host's checked flag, which the dialog set from the cluster's hostIds
        // and each toggle keeps, so a rebound row shows what will be saved.
        holder.checkBox.setChecked(holder.mItem.isChecked());

        // A toggle updates only the checked flag of the host the holder shows now (a recycled
        // holder's listener fires above for its new host). The cluster's hostIds are not changed
        // here.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                holder.mItem.setChecked(isChecked);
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
