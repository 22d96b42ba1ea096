/*
 * Gives typed access to the sixteen child views of the fragment_mine layout, whose root is a
 * LinearLayout. inflate builds the tree from that layout, appends it to a parent if asked, and
 * passes the root to bind. bind looks up each child by ID in field order. It returns a fully
 * filled binding or throws a NullPointerException naming the first ID it could not find. The
 * fields are final and public, so callers read views straight from the binding.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

/**
 * Built only by bind, after every child reference has been checked.
 */
public final class FragmentMineBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot as the LinearLayout type passed into bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final TextView dutyTime;

  @NonNull
  public final LinearLayout llCluster;

  @NonNull
  public final LinearLayout llGateway;

  @NonNull
  public final LinearLayout llHoming;

  @NonNull
  public final LinearLayout llKey;

  @NonNull
  public final LinearLayout llSetTime;

  @NonNull
  public final LinearLayout llSetVoice;

  @NonNull
  public final LinearLayout llStore;

  @NonNull
  public final LinearLayout llUpdate;

  @NonNull
  public final LinearLayout llUser;

  /**
   * Comes from the ID setTime, a different view from llSetTime, which comes from ll_set_time.
   */
  @NonNull
  public final TextView setTime;

  /**
   * A framework android.widget.Switch, found under the ID store_on_off. It is a different view
   * from tvStoreOnOf, which comes from tv_store_on_of.
   */
  @NonNull
  public final Switch storeOnOff;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvStoreOnOf;

  @NonNull
  public final TextView version;

  /**
   * Private, and called only after bind has found all sixteen views, so it does no checking of its
   * own.
   */
  private FragmentMineBinding(@NonNull LinearLayout rootView, @NonNull Button btnLogout,
      @NonNull TextView dutyTime, @NonNull LinearLayout llCluster, @NonNull LinearLayout llGateway,
      @NonNull LinearLayout llHoming, @NonNull LinearLayout llKey, @NonNull LinearLayout llSetTime,
      @NonNull LinearLayout llSetVoice, @NonNull LinearLayout llStore,
      @NonNull LinearLayout llUpdate, @NonNull LinearLayout llUser, @NonNull TextView setTime,
      @NonNull Switch storeOnOff, @NonNull TextView title, @NonNull TextView tvStoreOnOf,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.dutyTime = dutyTime;
    this.llCluster = llCluster;
    this.llGateway = llGateway;
    this.llHoming = llHoming;
    this.llKey = llKey;
    this.llSetTime = llSetTime;
    this.llSetVoice = llSetVoice;
    this.llStore = llStore;
    this.llUpdate = llUpdate;
    this.llUser = llUser;
    this.setTime = setTime;
    this.storeOnOff = storeOnOff;
    this.title = title;
    this.tvStoreOnOf = tvStoreOnOf;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attach, so the root is detached and its XML layout_ attributes have no parent
   * to build params from.
   */
  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always called with attachToRoot false so the inflater returns the LinearLayout root, not the
    // parent. The caller must supply a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing child throws while the root is already in the
    // parent.
    return bind(root);
  }

  /**
   * Lookups go from btnLogout to version in field order; when several views are absent, only the
   * earliest in that order appears in the error.
   */
  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // with its ID so the error can name it.
    int id;
    // Each step stores the ID before searching, so a break carries out the ID of the view that was
    // missing.
    missingId: {
      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.duty_time;
      TextView dutyTime = ViewBindings.findChildViewById(rootView, id);
      if (dutyTime == null) {
        break missingId;
      }

      id = R.id.ll_cluster;
      LinearLayout llCluster = ViewBindings.findChildViewById(rootView, id);
      if (llCluster == null) {
        break missingId;
      }

      id = R.id.ll_gateway;
      LinearLayout llGateway = ViewBindings.findChildViewById(rootView, id);
      if (llGateway == null) {
        break missingId;
      }

      id = R.id.ll_homing;
      LinearLayout llHoming = ViewBindings.findChildViewById(rootView, id);
      if (llHoming == null) {
        break missingId;
      }

      id = R.id.ll_key;
      LinearLayout llKey = ViewBindings.findChildViewById(rootView, id);
      if (llKey == null) {
        break missingId;
      }

      id = R.id.ll_set_time;
      LinearLayout llSetTime = ViewBindings.findChildViewById(rootView, id);
      if (llSetTime == null) {
        break missingId;
      }

      id = R.id.ll_set_voice;
      LinearLayout llSetVoice = ViewBindings.findChildViewById(rootView, id);
      if (llSetVoice == null) {
        break missingId;
      }

      id = R.id.ll_store;
      LinearLayout llStore = ViewBindings.findChildViewById(rootView, id);
      if (llStore == null) {
        break missingId;
      }

      id = R.id.ll_update;
      LinearLayout llUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llUpdate == null) {
        break missingId;
      }

      id = R.id.ll_user;
      LinearLayout llUser = ViewBindings.findChildViewById(rootView, id);
      if (llUser == null) {
        break missingId;
      }

      id = R.id.setTime;
      TextView setTime = ViewBindings.findChildViewById(rootView, id);
      if (setTime == null) {
        break missingId;
      }

      id = R.id.store_on_off;
      Switch storeOnOff = ViewBindings.findChildViewById(rootView, id);
      if (storeOnOff == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_store_on_of;
      TextView tvStoreOnOf = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreOnOf == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The root is cast only once every child is found; a non-LinearLayout root throws a
      // ClassCastException here instead of the missing-view error.
      return new FragmentMineBinding((LinearLayout) rootView, btnLogout, dutyTime, llCluster,
          llGateway, llHoming, llKey, llSetTime, llSetVoice, llStore, llUpdate, llUser, setTime,
          storeOnOff, title, tvStoreOnOf, version);
    }
    // The name comes back in package:type/entry form; for example, a missing ll_user gives a
    // message ending in :id/ll_user.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
