/*
 * Binds the phone_type_item layout, a ConstraintLayout root holding one required TextView,
 * phone_type. The inflate methods create the layout and hand its root to bind. bind returns the
 * binding, or throws NullPointerException naming phone_type when that view is absent.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;

public final class PhoneTypeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView phoneType;

  private PhoneTypeItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView phoneType) {
    this.rootView = rootView;
    this.phoneType = phoneType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root's layout_ attributes are not applied as
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; when attachToParent is true, parent must be
    // non-null for the addView call below.
    View root = inflater.inflate(R.layout.phone_type_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneTypeItemBinding bind(@NonNull View rootView) {
    int id;
    // Even with a single lookup, the labeled block is used, so a break leaves id at
    // R.id.phone_type for the message.
    missingId: {
      id = R.id.phone_type;
      TextView phoneType = ViewBindings.findChildViewById(rootView, id);
      if (phoneType == null) {
        break missingId;
      }

      // The cast runs only after phone_type is found, and throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new PhoneTypeItemBinding((ConstraintLayout) rootView, phoneType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
