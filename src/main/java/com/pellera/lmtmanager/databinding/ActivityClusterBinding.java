/*
 * Wraps the inflated activity_cluster layout and holds typed references to its add button,
 * included title and no-data layouts, list, and pull-to-refresh container. Both inflate overloads
 * end in bind, which looks up each required child by id once and passes them to the private
 * constructor, so a returned binding always has all five references filled. Callers use getRoot as
 * the view and reach the children through the public final fields instead of repeated findViewById
 * calls.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

public final class ActivityClusterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final LayoutTitleBinding included;

  @NonNull
  public final NoDataBinding noData;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final SwipeRefreshLayout refresh;

  private ActivityClusterBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAdd,
      @NonNull LayoutTitleBinding included, @NonNull NoDataBinding noData,
      @NonNull RecyclerView recycleView, @NonNull SwipeRefreshLayout refresh) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.included = included;
    this.noData = noData;
    this.recycleView = recycleView;
    this.refresh = refresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClusterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClusterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; the inflater
    // always gets false and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_cluster, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClusterBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run in field order: btn_add, included, no_data, recycleView, refresh. For example,
    // if btn_add exists but included does not, the break is taken with id holding R.id.included.
    missingId: {
      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.included;
      View included = ViewBindings.findChildViewById(rootView, id);
      if (included == null) {
        break missingId;
      }
      // Converts the include's root into its own binding before the next lookup runs.
      LayoutTitleBinding binding_included = LayoutTitleBinding.bind(included);

      id = R.id.no_data;
      View noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }
      NoDataBinding binding_noData = NoDataBinding.bind(noData);

      id = R.id.recycleView;
      RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the root passed to bind to be
      // a ConstraintLayout.
      return new ActivityClusterBinding((ConstraintLayout) rootView, btnAdd, binding_included,
          binding_noData, recycleView, refresh);
    }
    // Resolves the stored numeric id to its resource name so the exception message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
