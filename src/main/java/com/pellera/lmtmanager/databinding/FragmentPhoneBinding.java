/*
 * Binds the views of the fragment_phone layout into typed fields. One of the inflate methods
 * creates the layout and hands its root to bind. bind looks up eight required children by id in a
 * fixed order and stops at the first one that is missing. The no_data child is wrapped in its own
 * NoDataBinding, so that child's root must be a LinearLayout. The result exposes the
 * ConstraintLayout root through getRoot and each child as a public final field, set once in the
 * private constructor.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

public final class FragmentPhoneBinding implements ViewBinding {
  /**
   * This is the layout's root, kept private and returned by getRoot; bind casts it to
   * ConstraintLayout, so a layout with another root type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout llSearch;

  /**
   * Unlike the other fields, this is a nested binding rather than a view, so the included layout's
   * own views are reached through it.
   */
  @NonNull
  public final NoDataBinding noData;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final RecyclerView rvPhoneType;

  private FragmentPhoneBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAdd,
      @NonNull Button btnSearch, @NonNull EditText etSearch, @NonNull LinearLayout llSearch,
      @NonNull NoDataBinding noData, @NonNull RecyclerView recycleView,
      @NonNull SwipeRefreshLayout refresh, @NonNull RecyclerView rvPhoneType) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnSearch = btnSearch;
    this.etSearch = etSearch;
    this.llSearch = llSearch;
    this.noData = noData;
    this.recycleView = recycleView;
    this.refresh = refresh;
    this.rvPhoneType = rvPhoneType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams;
    // callers that need them use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies the root's LayoutParams,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_phone, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block, so after a break it still holds the id of the
    // lookup that failed.
    int id;
    // Each step sets id, looks the view up and breaks out on null; for example, if btn_add exists
    // but btn_search does not, id is left at R.id.btn_search and nothing after it is looked up.
    missingId: {
      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_search;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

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
      // The included view is bound here, before the remaining lookups, so a no_data root that is
      // not a LinearLayout throws ClassCastException even if a later view is missing.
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

      id = R.id.rv_phone_type;
      RecyclerView rvPhoneType = ViewBindings.findChildViewById(rootView, id);
      if (rvPhoneType == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded.
      return new FragmentPhoneBinding((ConstraintLayout) rootView, btnAdd, btnSearch, etSearch,
          llSearch, binding_noData, recycleView, refresh, rvPhoneType);
    }
    // This line is reached only through a break, so only the first missing view in lookup order is
    // named, not every missing one.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException with the resource name, such as
    // "com.pellera.lmtmanager:id/btn_add".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
