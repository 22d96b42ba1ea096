/*
 * Gives typed access to the dialog_store_time layout. inflate builds the view tree and passes its
 * root to bind, which resolves a button and two text views by id. bind stores them with the root,
 * which is also exposed as container. Because bind throws at the first id it cannot find, a
 * returned instance has every field set.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

public final class DialogStoreTimeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btOk;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final TextView startTime;

  /**
   * Private, reached only from bind once all three lookups have succeeded.
   */
  private DialogStoreTimeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btOk,
      @NonNull ConstraintLayout container, @NonNull TextView endTime,
      @NonNull TextView startTime) {
    this.rootView = rootView;
    this.btOk = btOk;
    this.container = container;
    this.endTime = endTime;
    this.startTime = startTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStoreTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStoreTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false during inflation and addView runs separately, so parent only shapes
    // the root's layout params; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_store_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStoreTimeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.bt_ok;
      Button btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      // The root cast, not a lookup: id still holds R.id.bt_ok, and a root that is not a
      // ConstraintLayout throws ClassCastException instead of the missing-view exception.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.end_time;
      TextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.start_time;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      return new DialogStoreTimeBinding((ConstraintLayout) rootView, btOk, container, endTime,
          startTime);
    }
    // Reached only through a break, with id set to the lookup that returned null; a missing
    // end_time, for instance, yields a message ending in id/end_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
