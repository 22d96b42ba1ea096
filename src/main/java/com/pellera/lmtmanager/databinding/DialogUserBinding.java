/*
 * Gives typed access to the dialog_user layout: a button and three text views, plus the root
 * exposed both through getRoot and as container. inflate creates the view tree and delegates to
 * bind. bind looks each view up by id and calls the private constructor only when all are present;
 * otherwise it throws an exception naming the first id it could not find.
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

public final class DialogUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btOk;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView role;

  @NonNull
  public final TextView userID;

  @NonNull
  public final TextView userName;

  /**
   * Private, so the only way to get an instance is through bind after every lookup has succeeded.
   */
  private DialogUserBinding(@NonNull ConstraintLayout rootView, @NonNull Button btOk,
      @NonNull ConstraintLayout container, @NonNull TextView role, @NonNull TextView userID,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.btOk = btOk;
    this.container = container;
    this.role = role;
    this.userID = userID;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is returned detached and its root layout params are not
    // generated for any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the view is added to parent afterwards only on request, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Lookups run in the order bt_ok, role, userID, userName, with id reassigned before each one,
    // so the first missing view is reported even if later ones are missing too.
    missingId: {
      id = R.id.bt_ok;
      Button btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      // Casting the root does not touch id; a root of another class fails here with
      // ClassCastException rather than the missing-view exception.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.role;
      TextView role = ViewBindings.findChildViewById(rootView, id);
      if (role == null) {
        break missingId;
      }

      id = R.id.userID;
      TextView userID = ViewBindings.findChildViewById(rootView, id);
      if (userID == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new DialogUserBinding((ConstraintLayout) rootView, btOk, container, role, userID,
          userName);
    }
    // The resource name in package:type/entry form makes the message point at the view missing
    // from the layout, such as one ending in id/role.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
