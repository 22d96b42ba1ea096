/*
 * Wraps the dialog_store layout in a typed holder so callers read public fields instead of calling
 * findViewById. inflate turns the layout resource into a view tree and hands its root to bind.
 * bind looks up fourteen child views by id: two switches, three text views, six edit texts, a
 * button, a linear layout and a spinner. The root itself is reused as container, and every
 * reference goes to the private constructor. Instances come only from inflate or bind, and bind
 * throws before construction if any required view is absent.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

public final class DialogStoreBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it, and container refers to
   * this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Switch autoCancel;

  @NonNull
  public final Switch autoReboot;

  @NonNull
  public final TextView autoRebootTime;

  @NonNull
  public final EditText backTime;

  @NonNull
  public final Button btOk;

  @NonNull
  public final EditText clusterRssi;

  /**
   * Same object as rootView, not a separate child: bind casts the root instead of looking up an
   * id, so this field has no missing-view check.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText deskCount;

  @NonNull
  public final LinearLayout llRebootTime;

  @NonNull
  public final EditText lowBattery;

  @NonNull
  public final EditText phone;

  @NonNull
  public final TextView storeId;

  @NonNull
  public final TextView storeName;

  @NonNull
  public final AppCompatSpinner wifiName;

  @NonNull
  public final EditText wifiPwd;

  /**
   * Private, so an instance exists only after bind has found every view; it just stores the
   * references it is given.
   */
  private DialogStoreBinding(@NonNull ConstraintLayout rootView, @NonNull Switch autoCancel,
      @NonNull Switch autoReboot, @NonNull TextView autoRebootTime, @NonNull EditText backTime,
      @NonNull Button btOk, @NonNull EditText clusterRssi, @NonNull ConstraintLayout container,
      @NonNull EditText deskCount, @NonNull LinearLayout llRebootTime,
      @NonNull EditText lowBattery, @NonNull EditText phone, @NonNull TextView storeId,
      @NonNull TextView storeName, @NonNull AppCompatSpinner wifiName,
      @NonNull EditText wifiPwd) {
    this.rootView = rootView;
    this.autoCancel = autoCancel;
    this.autoReboot = autoReboot;
    this.autoRebootTime = autoRebootTime;
    this.backTime = backTime;
    this.btOk = btOk;
    this.clusterRssi = clusterRssi;
    this.container = container;
    this.deskCount = deskCount;
    this.llRebootTime = llRebootTime;
    this.lowBattery = lowBattery;
    this.phone = phone;
    this.storeId = storeId;
    this.storeName = storeName;
    this.wifiName = wifiName;
    this.wifiPwd = wifiPwd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes are not turned into layout params for any
   * container, and the returned view stays detached.
   */
  @NonNull
  public static DialogStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attach false and addView runs afterwards, so the parent here only
    // supplies layout params; attachToParent true requires a non-null parent because addView is
    // called on it.
    View root = inflater.inflate(R.layout.dialog_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStoreBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each lookup stores its id in id before searching, so breaking out of this labelled block
    // leaves id naming the view not found. For example, if every view through cluster_rssi
    // resolves but deskCount is null, id holds R.id.deskCount at the throw.
    missingId: {
      id = R.id.auto_cancel;
      // findChildViewById searches below rootView and returns null when no view carries the id;
      // assigning to the declared type is an unchecked cast, so a view of another class under this
      // id throws ClassCastException.
      Switch autoCancel = ViewBindings.findChildViewById(rootView, id);
      if (autoCancel == null) {
        break missingId;
      }

      id = R.id.auto_reboot;
      Switch autoReboot = ViewBindings.findChildViewById(rootView, id);
      if (autoReboot == null) {
        break missingId;
      }

      id = R.id.auto_reboot_time;
      TextView autoRebootTime = ViewBindings.findChildViewById(rootView, id);
      if (autoRebootTime == null) {
        break missingId;
      }

      id = R.id.back_time;
      EditText backTime = ViewBindings.findChildViewById(rootView, id);
      if (backTime == null) {
        break missingId;
      }

      id = R.id.bt_ok;
      Button btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.cluster_rssi;
      EditText clusterRssi = ViewBindings.findChildViewById(rootView, id);
      if (clusterRssi == null) {
        break missingId;
      }

      // A cast of the root, not a lookup, so id is left unchanged; a root that is not a
      // ConstraintLayout throws ClassCastException here rather than the missing-view exception.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.deskCount;
      EditText deskCount = ViewBindings.findChildViewById(rootView, id);
      if (deskCount == null) {
        break missingId;
      }

      id = R.id.ll_reboot_time;
      LinearLayout llRebootTime = ViewBindings.findChildViewById(rootView, id);
      if (llRebootTime == null) {
        break missingId;
      }

      id = R.id.low_battery;
      EditText lowBattery = ViewBindings.findChildViewById(rootView, id);
      if (lowBattery == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.storeId;
      TextView storeId = ViewBindings.findChildViewById(rootView, id);
      if (storeId == null) {
        break missingId;
      }

      id = R.id.storeName;
      TextView storeName = ViewBindings.findChildViewById(rootView, id);
      if (storeName == null) {
        break missingId;
      }

      id = R.id.wifiName;
      AppCompatSpinner wifiName = ViewBindings.findChildViewById(rootView, id);
      if (wifiName == null) {
        break missingId;
      }

      id = R.id.wifiPwd;
      EditText wifiPwd = ViewBindings.findChildViewById(rootView, id);
      if (wifiPwd == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, so no field of the new instance is null.
      return new DialogStoreBinding((ConstraintLayout) rootView, autoCancel, autoReboot,
          autoRebootTime, backTime, btOk, clusterRssi, container, deskCount, llRebootTime,
          lowBattery, phone, storeId, storeName, wifiName, wifiPwd);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view, such as a name ending in id/wifiPwd, rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
