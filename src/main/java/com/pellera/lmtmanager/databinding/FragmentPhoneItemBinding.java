/*
 * Binds the fragment_phone_item layout, whose root is cast to CircularRevealCardView, into
 * eighteen typed view fields plus the root. The inflate methods create the layout and pass its
 * root to bind. bind looks up each required child by id in a fixed order and throws
 * NullPointerException naming the first one missing. The constructor is private and only stores
 * the references, and bind calls it only after every lookup succeeds, so a
 * FragmentPhoneItemBinding exists only when all eighteen views were found.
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

public final class FragmentPhoneItemBinding implements ViewBinding {
  /**
   * This root is returned by getRoot; bind casts the inflated root to CircularRevealCardView after
   * all lookups, so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final CircularRevealCardView rootView;

  @NonNull
  public final TextView appVer;

  @NonNull
  public final Button btCallPhone;

  @NonNull
  public final Button btDel;

  @NonNull
  public final Button btModifyDistance;

  @NonNull
  public final Button btStopWork;

  @NonNull
  public final TextView dist;

  @NonNull
  public final TextView hostId;

  @NonNull
  public final LinearLayout llBleStatus;

  @NonNull
  public final LinearLayout llPositionStatus;

  @NonNull
  public final ImageView online;

  @NonNull
  public final TextView phoneIp;

  @NonNull
  public final TextView phoneType;

  @NonNull
  public final TextView sn;

  @NonNull
  public final ImageView status;

  /**
   * tlOnline and tlStatus are typed as the app's TriangleLabelView, so the views with ids
   * tl_online and tl_status must be of that class, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final TriangleLabelView tlOnline;

  @NonNull
  public final TriangleLabelView tlStatus;

  @NonNull
  public final TextView tvBleStatus;

  @NonNull
  public final TextView tvPositionStatus;

  private FragmentPhoneItemBinding(@NonNull CircularRevealCardView rootView,
      @NonNull TextView appVer, @NonNull Button btCallPhone, @NonNull Button btDel,
      @NonNull Button btModifyDistance, @NonNull Button btStopWork, @NonNull TextView dist,
      @NonNull TextView hostId, @NonNull LinearLayout llBleStatus,
      @NonNull LinearLayout llPositionStatus, @NonNull ImageView online, @NonNull TextView phoneIp,
      @NonNull TextView phoneType, @NonNull TextView sn, @NonNull ImageView status,
      @NonNull TriangleLabelView tlOnline, @NonNull TriangleLabelView tlStatus,
      @NonNull TextView tvBleStatus, @NonNull TextView tvPositionStatus) {
    this.rootView = rootView;
    this.appVer = appVer;
    this.btCallPhone = btCallPhone;
    this.btDel = btDel;
    this.btModifyDistance = btModifyDistance;
    this.btStopWork = btStopWork;
    this.dist = dist;
    this.hostId = hostId;
    this.llBleStatus = llBleStatus;
    this.llPositionStatus = llPositionStatus;
    this.online = online;
    this.phoneIp = phoneIp;
    this.phoneType = phoneType;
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
  public static FragmentPhoneItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root's layout_ attributes do not produce
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; parent is used only to build the root's
    // LayoutParams, and attaching, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_phone_item, parent, false);
    // attachToParent set to true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneItemBinding bind(@NonNull View rootView) {
    // id lives outside the labeled block, so the failure path can still read which lookup set it
    // last.
    int id;
    missingId: {
      id = R.id.app_ver;
      // findChildViewById is generic, so assigning its result to TextView casts it; a view with
      // this id but another class throws ClassCastException instead of taking the missing-view
      // path.
      TextView appVer = ViewBindings.findChildViewById(rootView, id);
      if (appVer == null) {
        break missingId;
      }

      id = R.id.bt_call_phone;
      Button btCallPhone = ViewBindings.findChildViewById(rootView, id);
      if (btCallPhone == null) {
        break missingId;
      }

      id = R.id.bt_del;
      Button btDel = ViewBindings.findChildViewById(rootView, id);
      if (btDel == null) {
        break missingId;
      }

      // The checks run in field order; for example, if bt_del and dist are both absent, only
      // bt_del is reported, because the break happens at the first null.
      id = R.id.bt_modifyDistance;
      Button btModifyDistance = ViewBindings.findChildViewById(rootView, id);
      if (btModifyDistance == null) {
        break missingId;
      }

      id = R.id.bt_stopWork;
      Button btStopWork = ViewBindings.findChildViewById(rootView, id);
      if (btStopWork == null) {
        break missingId;
      }

      id = R.id.dist;
      TextView dist = ViewBindings.findChildViewById(rootView, id);
      if (dist == null) {
        break missingId;
      }

      id = R.id.host_id;
      TextView hostId = ViewBindings.findChildViewById(rootView, id);
      if (hostId == null) {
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

      id = R.id.phone_ip;
      TextView phoneIp = ViewBindings.findChildViewById(rootView, id);
      if (phoneIp == null) {
        break missingId;
      }

      id = R.id.phone_type;
      TextView phoneType = ViewBindings.findChildViewById(rootView, id);
      if (phoneType == null) {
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

      // Adjacent parameters share types, such as several TextViews and Buttons, so the argument
      // order must match the parameter list exactly; a swap would still compile but would bind the
      // wrong view.
      return new FragmentPhoneItemBinding((CircularRevealCardView) rootView, appVer, btCallPhone,
          btDel, btModifyDistance, btStopWork, dist, hostId, llBleStatus, llPositionStatus, online,
          phoneIp, phoneType, sn, status, tlOnline, tlStatus, tvBleStatus, tvPositionStatus);
    }
    // This is reached only through a break, and id then holds the failing lookup's id, because
    // each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into a readable name for the message, such as
    // "com.pellera.lmtmanager:id/app_ver".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
