/*
 * Shows each PhoneType as a tappable chip and reports taps by posting a CHANGE_PHONE_TYPE EventBus
 * message carrying the type name. The adapter never changes isChecked itself, so the highlighted
 * chip moves only when the list it holds is updated and the adapter is notified.
 */
package com.pellera.lmtmanager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pellera.common.model.PhoneType;
import com.pellera.common.utils.eventbus.MessageEvent;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.databinding.PhoneTypeItemBinding;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhoneTypeAdapter extends RecyclerView.Adapter<PhoneTypeAdapter.ViewHolder> {

    private List<PhoneType> phoneTypeList;
    Activity context;

    public PhoneTypeAdapter(FragmentActivity context, List<PhoneType> items) {
        this.phoneTypeList = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(PhoneTypeItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Binds nothing when the position is past the end of the list, leaving the reused view as
        // it was.
        if (phoneTypeList.size() <= position)
            return;
        holder.mItem = phoneTypeList.get(position);

        holder.phoneType.setText(holder.mItem.getPhoneType());

        // A checked type gets the gray background; unchecked types get white.
        holder.phoneType.setBackground(context.getDrawable(holder.mItem.isChecked() ? R.drawable.round_bg_gray : R.drawable.round_bg_white));
        holder.phoneType.setTextColor(context.getColor(holder.mItem.isChecked() ? R.color.colorBlack4C5463 : R.color.colorBlack4C5463));

        holder.phoneType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The type is read from holder.mItem at click time, so a recycled chip reports the
                // type it was last bound to.
                EventBus.getDefault().post(new MessageEvent("CHANGE_PHONE_TYPE", holder.mItem.getPhoneType()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return phoneTypeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public PhoneType mItem;

        public final TextView phoneType;


        public ViewHolder(PhoneTypeItemBinding binding) {
            super(binding.getRoot());

            this.phoneType = binding.phoneType;

        }
    }
}
