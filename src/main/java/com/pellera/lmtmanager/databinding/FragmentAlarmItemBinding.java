/*
 * Binds the fragment_alarm_item layout, whose root is a MaterialCardView holding a button and five
 * text views. inflate builds the view tree and passes its root to bind. bind resolves each view by
 * id in order and either returns a fully populated instance or throws naming the first id not
 * found. The optional parent in inflate lets the card take layout params from a given container
 * without being attached to it.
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
import com.google.android.material.card.MaterialCardView;

public final class FragmentAlarmItemBinding implements ViewBinding {
  /**
   * The card itself; getRoot returns it typed as MaterialCardView rather than as a plain View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button btClose;

  @NonNull
  public final TextView hostId;

  @NonNull
  public final TextView phoneType;

  @NonNull
  public final TextView reason;

  @NonNull
  public final TextView sn;

  @NonNull
  public final TextView time;

  /**
   * Private, so instances come only from bind after all six lookups have returned non-null views.
   */
  private FragmentAlarmItemBinding(@NonNull MaterialCardView rootView, @NonNull Button btClose,
      @NonNull TextView hostId, @NonNull TextView phoneType, @NonNull TextView reason,
      @NonNull TextView sn, @NonNull TextView time) {
    this.rootView = rootView;
    this.btClose = btClose;
    this.hostId = hostId;
    this.phoneType = phoneType;
    this.reason = reason;
    this.sn = sn;
    this.time = time;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlarmItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card's root layout attributes are not turned into layout params, and the
    // card is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlarmItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; addView follows only if attachToParent is true, which requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_alarm_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlarmItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Order is bt_close, host_id, phone_type, reason, sn, time; id always holds the last id tried,
    // and that is the id reported on a break.
    missingId: {
      id = R.id.bt_close;
      Button btClose = ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.host_id;
      TextView hostId = ViewBindings.findChildViewById(rootView, id);
      if (hostId == null) {
        break missingId;
      }

      id = R.id.phone_type;
      TextView phoneType = ViewBindings.findChildViewById(rootView, id);
      if (phoneType == null) {
        break missingId;
      }

      id = R.id.reason;
      TextView reason = ViewBindings.findChildViewById(rootView, id);
      if (reason == null) {
        break missingId;
      }

      id = R.id.sn;
      TextView sn = ViewBindings.findChildViewById(rootView, id);
      if (sn == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The cast comes after all six lookups, so a root that is not a MaterialCardView throws
      // ClassCastException only once every child has been found.
      return new FragmentAlarmItemBinding((MaterialCardView) rootView, btClose, hostId, phoneType,
          reason, sn, time);
    }
    // getResourceName gives the package:type/entry form, so a missing sn, for example, produces a
    // message ending in id/sn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
