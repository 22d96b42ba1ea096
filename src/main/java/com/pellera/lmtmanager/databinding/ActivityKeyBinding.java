/*
 * Wraps the activity_key layout with typed references to its add button, included title and
 * no-data layouts, list, and pull-to-refresh container under a ConstraintLayout root. inflate
 * builds the tree, and bind finds each child once by id, converting the two includes into nested
 * bindings before the private constructor stores them. A missing child makes bind throw with its
 * resource name, so any returned binding has all five fields set.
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

public final class ActivityKeyBinding implements ViewBinding {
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

  private ActivityKeyBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAdd,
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
  public static ActivityKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form with no parent: nothing is attached and no container layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here is fixed; attachToParent is honored by the addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKeyBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Checks run in this order: btn_add, included, no_data, recycleView, refresh. For example, a
    // layout lacking only refresh passes four lookups and leaves id as R.id.refresh.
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
      LayoutTitleBinding binding_included = LayoutTitleBinding.bind(included);

      id = R.id.no_data;
      View noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }
      // Wraps the no-data include's root in its own binding so its children are reached as
      // noData.<field>.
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

      // The cast assumes a ConstraintLayout root; this line is reached only when all lookups
      // succeeded.
      return new ActivityKeyBinding((ConstraintLayout) rootView, btnAdd, binding_included,
          binding_noData, recycleView, refresh);
    }
    // Converts the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
