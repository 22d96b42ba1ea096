/*
 * Binds the no_data layout, whose only exposed view is its LinearLayout root, so getRoot and the
 * noData field return the same object. FragmentPhoneBinding calls bind on the no_data child it
 * finds, so that child's root must be a LinearLayout.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pellera.lmtmanager.R;

public final class NoDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout noData;

  private NoDataBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout noData) {
    this.rootView = rootView;
    this.noData = noData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.no_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoDataBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, and casting null succeeds in Java, so without this
    // check a null argument would yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens here; the cast throws ClassCastException if the root is not a
    // LinearLayout.
    LinearLayout noData = (LinearLayout) rootView;

    return new NoDataBinding((LinearLayout) rootView, noData);
  }
}
