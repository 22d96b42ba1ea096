/*
 * Binds the simple_spinner_item layout, which is a single CheckedTextView that serves both as the
 * root and as the tvName field. bind does no id lookups; it only rejects null and casts the given
 * view.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pellera.lmtmanager.R;

public final class SimpleSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView tvName;

  private SimpleSpinnerItemBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView tvName) {
    this.rootView = rootView;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, parent must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.simple_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleSpinnerItemBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what turns a null argument into a
    // NullPointerException with the message "rootView" rather than a binding holding null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view is not a CheckedTextView.
    CheckedTextView tvName = (CheckedTextView) rootView;

    return new SimpleSpinnerItemBinding((CheckedTextView) rootView, tvName);
  }
}
