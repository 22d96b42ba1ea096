/*
 * Gives typed access to the twenty child views of the fragment_gateway_item layout, whose root is
 * a CircularRevealCardView. The inflate overloads build the view tree from that layout and pass
 * its root to bind. bind looks up each child by ID in a fixed order and hands them all to the
 * private constructor. A caller can also call bind directly on a view it inflated itself. If a
 * child is missing, binding stops with a NullPointerException that names the resource, so a
 * binding never exists with a null field.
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

/**
 * Instances cannot change after creation: every field is final and set once, and the only way to
 * get one is through bind or the inflate methods that call it.
 */
public final class FragmentGatewayItemBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the view passed to bind, cast to the card
   * type.
   */
  @NonNull
  private final CircularRevealCardView rootView;

  @NonNull
  public final TextView an;

  @NonNull
  public final Button btCall;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final Button btChange;

  @NonNull
  public final Button btDel;

  @NonNull
  public final Button btPhones;

  @NonNull
  public final Button btStopWork;

  @NonNull
  public final TextView hostId;

  @NonNull
  public final TextView hostIp;

  @NonNull
  public final TextView hostName;

  @NonNull
  public final TextView hostPhone;

  @NonNull
  public final TextView hostType;

  @NonNull
  public final TextView hostVer;

  @NonNull
  public final LinearLayout llHostCnt;

  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final ImageView online;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TriangleLabelView tlOnline;

  @NonNull
  public final TriangleLabelView tlStatus;

  @NonNull
  public final TextView xy;

  /**
   * Private so that only bind can create a binding, after it has checked every argument for null;
   * the constructor only stores references and checks nothing itself.
   */
  private FragmentGatewayItemBinding(@NonNull CircularRevealCardView rootView,
      @NonNull TextView an, @NonNull Button btCall, @NonNull Button btCancel,
      @NonNull Button btChange, @NonNull Button btDel, @NonNull Button btPhones,
      @NonNull Button btStopWork, @NonNull TextView hostId, @NonNull TextView hostIp,
      @NonNull TextView hostName, @NonNull TextView hostPhone, @NonNull TextView hostType,
      @NonNull TextView hostVer, @NonNull LinearLayout llHostCnt, @NonNull LinearLayout llRoot,
      @NonNull ImageView online, @NonNull ImageView status, @NonNull TriangleLabelView tlOnline,
      @NonNull TriangleLabelView tlStatus, @NonNull TextView xy) {
    this.rootView = rootView;
    this.an = an;
    this.btCall = btCall;
    this.btCancel = btCancel;
    this.btChange = btChange;
    this.btDel = btDel;
    this.btPhones = btPhones;
    this.btStopWork = btStopWork;
    this.hostId = hostId;
    this.hostIp = hostIp;
    this.hostName = hostName;
    this.hostPhone = hostPhone;
    this.hostType = hostType;
    this.hostVer = hostVer;
    this.llHostCnt = llHostCnt;
    this.llRoot = llRoot;
    this.online = online;
    this.status = status;
    this.tlOnline = tlOnline;
    this.tlStatus = tlStatus;
    this.xy = xy;
  }

  /**
   * Returns the root typed as the card view rather than as a plain View, so callers need no cast
   * to use card methods.
   */
  @Override
  @NonNull
  public CircularRevealCardView getRoot() {
    return rootView;
  }

  /**
   * Overload for a detached view. With no parent, the inflater cannot build layout params for the
   * root, so the root's layout_ attributes from the XML are not applied.
   */
  @NonNull
  public static FragmentGatewayItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies the root's layout params, and attaching is done by hand only when asked.
   * If attachToParent is true, parent must be non-null because it is dereferenced directly.
   */
  @NonNull
  public static FragmentGatewayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root instead of
    // the parent; bind needs that root both to search and to cast.
    View root = inflater.inflate(R.layout.fragment_gateway_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing child throws only once the root is already inside
    // the parent.
    return bind(root);
  }

  /**
   * The lookups run in field order, from an through xy. When several children are missing, only
   * the first in that order is reported.
   */
  @NonNull
  public static FragmentGatewayItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // with its ID so the error can name it.
    int id;
    // id is assigned before each lookup, so after a break it still holds the ID of the child that
    // was not found.
    missingId: {
      id = R.id.an;
      TextView an = ViewBindings.findChildViewById(rootView, id);
      if (an == null) {
        break missingId;
      }

      id = R.id.bt_call;
      Button btCall = ViewBindings.findChildViewById(rootView, id);
      if (btCall == null) {
        break missingId;
      }

      id = R.id.bt_cancel;
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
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

      id = R.id.bt_phones;
      Button btPhones = ViewBindings.findChildViewById(rootView, id);
      if (btPhones == null) {
        break missingId;
      }

      id = R.id.bt_stopWork;
      Button btStopWork = ViewBindings.findChildViewById(rootView, id);
      if (btStopWork == null) {
        break missingId;
      }

      id = R.id.host_id;
      TextView hostId = ViewBindings.findChildViewById(rootView, id);
      if (hostId == null) {
        break missingId;
      }

      id = R.id.host_ip;
      TextView hostIp = ViewBindings.findChildViewById(rootView, id);
      if (hostIp == null) {
        break missingId;
      }

      id = R.id.host_name;
      TextView hostName = ViewBindings.findChildViewById(rootView, id);
      if (hostName == null) {
        break missingId;
      }

      id = R.id.host_phone;
      TextView hostPhone = ViewBindings.findChildViewById(rootView, id);
      if (hostPhone == null) {
        break missingId;
      }

      id = R.id.host_type;
      TextView hostType = ViewBindings.findChildViewById(rootView, id);
      if (hostType == null) {
        break missingId;
      }

      id = R.id.host_ver;
      TextView hostVer = ViewBindings.findChildViewById(rootView, id);
      if (hostVer == null) {
        break missingId;
      }

      id = R.id.ll_host_cnt;
      LinearLayout llHostCnt = ViewBindings.findChildViewById(rootView, id);
      if (llHostCnt == null) {
        break missingId;
      }

      id = R.id.ll_root;
      LinearLayout llRoot = ViewBindings.findChildViewById(rootView, id);
      if (llRoot == null) {
        break missingId;
      }

      id = R.id.online;
      ImageView online = ViewBindings.findChildViewById(rootView, id);
      if (online == null) {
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

      id = R.id.xy;
      TextView xy = ViewBindings.findChildViewById(rootView, id);
      if (xy == null) {
        break missingId;
      }

      // The cast runs only after all twenty lookups succeed. A root that is not a
      // CircularRevealCardView fails here with a ClassCastException rather than the missing-view
      // error.
      return new FragmentGatewayItemBinding((CircularRevealCardView) rootView, an, btCall, btCancel,
          btChange, btDel, btPhones, btStopWork, hostId, hostIp, hostName, hostPhone, hostType,
          hostVer, llHostCnt, llRoot, online, status, tlOnline, tlStatus, xy);
    }
    // getResourceName returns the full package:type/entry name. For example, if bt_call is absent
    // the message is the fixed prefix followed by a name ending in :id/bt_call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
