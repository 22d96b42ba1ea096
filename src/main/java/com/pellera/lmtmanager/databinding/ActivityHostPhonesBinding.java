/*
 * Binds the activity_host_phones layout under a ConstraintLayout root: cancel, add and call
 * buttons, an included title, a search row, a no-data layout, a list, and its pull-to-refresh
 * container. inflate creates the tree, and bind looks up all eight children in field order,
 * turning the two includes into nested bindings before calling the private constructor. Any
 * missing child stops the lookup and throws with that child's resource name, so a returned binding
 * never holds a null field.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

public final class ActivityHostPhonesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final Button btnCall;

  @NonNull
  public final LayoutTitleBinding included;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final NoDataBinding noData;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final SwipeRefreshLayout refresh;

  private ActivityHostPhonesBinding(@NonNull ConstraintLayout rootView, @NonNull Button btCancel,
      @NonNull Button btnAdd, @NonNull Button btnCall, @NonNull LayoutTitleBinding included,
      @NonNull LinearLayout llSearch, @NonNull NoDataBinding noData,
      @NonNull RecyclerView recycleView, @NonNull SwipeRefreshLayout refresh) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.btnAdd = btnAdd;
    this.btnCall = btnCall;
    this.included = included;
    this.llSearch = llSearch;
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
  public static ActivityHostPhonesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHostPhonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false; attaching is done below and needs a non-null parent when
    // requested.
    View root = inflater.inflate(R.layout.activity_host_phones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHostPhonesBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookup order is bt_cancel, btn_add, btn_call, included, ll_search, no_data, recycleView,
    // refresh. For example, if only ll_search is missing, the three buttons and the title are
    // found and id ends as R.id.ll_search.
    missingId: {
      id = R.id.bt_cancel;
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_call;
      Button btnCall = ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      id = R.id.included;
      View included = ViewBindings.findChildViewById(rootView, id);
      if (included == null) {
        break missingId;
      }
      // The title binding is built as soon as its include is found, before the remaining lookups.
      LayoutTitleBinding binding_included = LayoutTitleBinding.bind(included);

      id = R.id.ll_search;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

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

      // Reached only after all eight lookups succeed; the root must be a ConstraintLayout for the
      // cast.
      return new ActivityHostPhonesBinding((ConstraintLayout) rootView, btCancel, btnAdd, btnCall,
          binding_included, llSearch, binding_noData, recycleView, refresh);
    }
    // Turns the id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
