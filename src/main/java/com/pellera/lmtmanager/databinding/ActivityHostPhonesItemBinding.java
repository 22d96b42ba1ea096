/*
 * Binds the activity_host_phones_item layout, a card holding eighteen required children: six text
 * views, four image views, four buttons, two LinearLayout rows and two TriangleLabelView labels.
 * inflate creates the tree, and bind looks up each child by id in field order. It passes them to
 * the private constructor only when none is missing. A missing child aborts the lookup and throws
 * with its resource name, so a returned binding has every field non-null and callers can set the
 * views directly.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.view.TriangleLabelView;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

public final class ActivityHostPhonesItemBinding implements ViewBinding {
  @NonNull
  private final CircularRevealCardView rootView;

  @NonNull
  public final TextView appVer;

  @NonNull
  public final ImageView bleStatus;

  @NonNull
  public final Button btCallPhone;

  @NonNull
  public final Button btChange;

  @NonNull
  public final Button btDel;

  @NonNull
  public final Button btStopWork;

  @NonNull
  public final TextView ip;

  @NonNull
  public final LinearLayout llBleStatus;

  @NonNull
  public final LinearLayout llPositionStatus;

  @NonNull
  public final ImageView online;

  @NonNull
  public final TextView phoneType;

  @NonNull
  public final ImageView positionStatus;

  @NonNull
  public final TextView sn;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TriangleLabelView tlOnline;

  @NonNull
  public final TriangleLabelView tlStatus;

  @NonNull
  public final TextView tvBleStatus;

  @NonNull
  public final TextView tvPositionStatus;

  /**
   * Takes all eighteen children in the same order that bind finds them; only bind calls it.
   */
  private ActivityHostPhonesItemBinding(@NonNull CircularRevealCardView rootView,
      @NonNull TextView appVer, @NonNull ImageView bleStatus, @NonNull Button btCallPhone,
      @NonNull Button btChange, @NonNull Button btDel, @NonNull Button btStopWork,
      @NonNull TextView ip, @NonNull LinearLayout llBleStatus,
      @NonNull LinearLayout llPositionStatus, @NonNull ImageView online,
      @NonNull TextView phoneType, @NonNull ImageView positionStatus, @NonNull TextView sn,
      @NonNull ImageView status, @NonNull TriangleLabelView tlOnline,
      @NonNull TriangleLabelView tlStatus, @NonNull TextView tvBleStatus,
      @NonNull TextView tvPositionStatus) {
    this.rootView = rootView;
    this.appVer = appVer;
    this.bleStatus = bleStatus;
    this.btCallPhone = btCallPhone;
    this.btChange = btChange;
    this.btDel = btDel;
    this.btStopWork = btStopWork;
    this.ip = ip;
    this.llBleStatus = llBleStatus;
    this.llPositionStatus = llPositionStatus;
    this.online = online;
    this.phoneType = phoneType;
    this.positionStatus = positionStatus;
    this.sn = sn;
    this.status = status;
    this.tlOnline = tlOnline;
    this.tlStatus = tlStatus;
    this.tvBleStatus = tvBleStatus;
    this.tvPositionStatus = tvPositionStatus;
  }

  @Override
  @NonNull
  public CircularRevealCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHostPhonesItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHostPhonesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false; adding to the parent happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_host_phones_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHostPhonesItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each step stores its id before the lookup, so a break leaves the id of the failing view. For
    // example, if only tl_status is missing, the first fifteen lookups pass and id ends as
    // R.id.tl_status.
    missingId: {
      id = R.id.app_ver;
      TextView appVer = ViewBindings.findChildViewById(rootView, id);
      if (appVer == null) {
        break missingId;
      }

      id = R.id.ble_status;
      ImageView bleStatus = ViewBindings.findChildViewById(rootView, id);
      if (bleStatus == null) {
        break missingId;
      }

      id = R.id.bt_call_phone;
      Button btCallPhone = ViewBindings.findChildViewById(rootView, id);
      if (btCallPhone == null) {
        break missingId;
      }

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

      id = R.id.bt_stopWork;
      Button btStopWork = ViewBindings.findChildViewById(rootView, id);
      if (btStopWork == null) {
        break missingId;
      }

      id = R.id.ip;
      TextView ip = ViewBindings.findChildViewById(rootView, id);
      if (ip == null) {
        break missingId;
      }

      id = R.id.ll_ble_status;
      LinearLayout llBleStatus = ViewBindings.findChildViewById(rootView, id);
      if (llBleStatus == null) {
        break missingId;
      }

      id = R.id.ll_position_status;
      LinearLayout llPositionStatus = ViewBindings.findChildViewById(rootView, id);
      if (llPositionStatus == null) {
        break missingId;
      }

      id = R.id.online;
      ImageView online = ViewBindings.findChildViewById(rootView, id);
      if (online == null) {
        break missingId;
      }

      id = R.id.phone_type;
      TextView phoneType = ViewBindings.findChildViewById(rootView, id);
      if (phoneType == null) {
        break missingId;
      }

      id = R.id.position_status;
      ImageView positionStatus = ViewBindings.findChildViewById(rootView, id);
      if (positionStatus == null) {
        break missingId;
      }

      id = R.id.sn;
      TextView sn = ViewBindings.findChildViewById(rootView, id);
      if (sn == null) {
        break missingId;
      }

      id = R.id.status;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // findChildViewById returns a generic type, so a view with this id but of another class
      // would throw ClassCastException at this assignment rather than being reported as missing.
      id = R.id.tl_online;
      TriangleLabelView tlOnline = ViewBindings.findChildViewById(rootView, id);
      if (tlOnline == null) {
        break missingId;
      }

      id = R.id.tl_status;
      TriangleLabelView tlStatus = ViewBindings.findChildViewById(rootView, id);
      if (tlStatus == null) {
        break missingId;
      }

      id = R.id.tv_ble_status;
      TextView tvBleStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBleStatus == null) {
        break missingId;
      }

      id = R.id.tv_position_status;
      TextView tvPositionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPositionStatus == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups return non-null views.
      return new ActivityHostPhonesItemBinding((CircularRevealCardView) rootView, appVer, bleStatus,
          btCallPhone, btChange, btDel, btStopWork, ip, llBleStatus, llPositionStatus, online,
          phoneType, positionStatus, sn, status, tlOnline, tlStatus, tvBleStatus, tvPositionStatus);
    }
    // getResourceName maps the stored id back to its name, so the message identifies which of the
    // eighteen views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
