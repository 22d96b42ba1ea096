/*
 * Binds the key-item card layout into typed fields. inflate builds the view tree and hands it to
 * bind, which looks up each required child by id in a fixed order. bind constructs the binding
 * only after all six are found and otherwise throws with the name of the first missing id.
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

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.pellera.lmtmanager.R;
import com.pellera.lmtmanager.view.TriangleLabelView;

/**
 * Binding for R.layout.activity_key_item. The root is a CircularRevealCardView with two buttons,
 * three text views and the state label, all required.
 */
public final class ActivityKeyItemBinding implements ViewBinding {
  @NonNull
  private final CircularRevealCardView rootView;

  @NonNull
  public final Button btChange;

  @NonNull
  public final Button btDel;

  @NonNull
  public final TextView mac;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView time;

  @NonNull
  public final TriangleLabelView tlState;

  private ActivityKeyItemBinding(@NonNull CircularRevealCardView rootView, @NonNull Button btChange,
      @NonNull Button btDel, @NonNull TextView mac, @NonNull TextView name, @NonNull TextView time,
      @NonNull TriangleLabelView tlState) {
    this.rootView = rootView;
    this.btChange = btChange;
    this.btDel = btDel;
    this.mac = mac;
    this.name = name;
    this.time = time;
    this.tlState = tlState;
  }

  @Override
  @NonNull
  public CircularRevealCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKeyItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKeyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and attaches by hand afterward, because attaching during
    // inflate would make inflate return the parent instead of the inflated root.
    View root = inflater.inflate(R.layout.activity_key_item, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKeyItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // A break from this labeled block skips the return and falls through to the error below, with
    // id still holding the failed lookup.
    missingId: {
      // Lookups run in field order, so if both bt_del and time are missing, the error names
      // bt_del.
      id = R.id.bt_change;
      // A view with this id but of another class fails here with ClassCastException, not with the
      // missing-view error.
      Button btChange = ViewBindings.findChildViewById(rootView, id);
      if (btChange == null) {
        break missingId;
      }

      id = R.id.bt_del;
      Button btDel = ViewBindings.findChildViewById(rootView, id);
      if (btDel == null) {
        break missingId;
      }

      id = R.id.mac;
      TextView mac = ViewBindings.findChildViewById(rootView, id);
      if (mac == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.tl_state;
      TriangleLabelView tlState = ViewBindings.findChildViewById(rootView, id);
      if (tlState == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CircularRevealCardView.
      return new ActivityKeyItemBinding((CircularRevealCardView) rootView, btChange, btDel, mac,
          name, time, tlState);
    }
    // getResourceName gives the package:type/entry form, for example
    // com.pellera.lmtmanager:id/bt_del.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException even though the cause is a layout that lacks the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
