/*
 * Binds the activity_cluster_item layout: a card holding change and delete buttons plus three text
 * views with ids cluster_name, host_count and hosts. inflate creates the view tree and passes it
 * to bind, which finds each child by id in a fixed order. It builds the binding only when all five
 * children exist; otherwise it throws, naming the first missing id. Callers then read or set the
 * views through the public final fields.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

public final class ActivityClusterItemBinding implements ViewBinding {
  @NonNull
  private final CircularRevealCardView rootView;

  @NonNull
  public final Button btChange;

  @NonNull
  public final Button btDel;

  @NonNull
  public final TextView clusterName;

  @NonNull
  public final TextView hostCount;

  @NonNull
  public final TextView hosts;

  private ActivityClusterItemBinding(@NonNull CircularRevealCardView rootView,
      @NonNull Button btChange, @NonNull Button btDel, @NonNull TextView clusterName,
      @NonNull TextView hostCount, @NonNull TextView hosts) {
    this.rootView = rootView;
    this.btChange = btChange;
    this.btDel = btDel;
    this.clusterName = clusterName;
    this.hostCount = hostCount;
    this.hosts = hosts;
  }

  @Override
  @NonNull
  public CircularRevealCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClusterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no layout params come from a container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClusterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so the inflater always gets false; a true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_cluster_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClusterItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Order is bt_change, bt_del, cluster_name, host_count, hosts. For example, with both buttons
    // present but cluster_name absent, id ends as R.id.cluster_name.
    missingId: {
      id = R.id.bt_change;
      Button btChange = ViewBindings.findChildViewById(rootView, id);
      if (btChange == null) {
        break missingId;
      }

      id = R.id.bt_del;
      Button btDel = ViewBindings.findChildViewById(rootView, id);
      if (btDel == null) {
        break missingId;
      }

      id = R.id.cluster_name;
      TextView clusterName = ViewBindings.findChildViewById(rootView, id);
      if (clusterName == null) {
        break missingId;
      }

      id = R.id.host_count;
      TextView hostCount = ViewBindings.findChildViewById(rootView, id);
      if (hostCount == null) {
        break missingId;
      }

      id = R.id.hosts;
      TextView hosts = ViewBindings.findChildViewById(rootView, id);
      if (hosts == null) {
        break missingId;
      }

      // Only reached when all five lookups returned non-null views; the root must be a
      // CircularRevealCardView for the cast.
      return new ActivityClusterItemBinding((CircularRevealCardView) rootView, btChange, btDel,
          clusterName, hostCount, hosts);
    }
    // getResourceName turns the stored numeric id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
