/*
 * Binds the voice_item layout, a CircularRevealCardView root holding a Switch, an ImageView and a
 * TextView, into typed fields. bind looks these up by id in the order on_off, play, title, and
 * throws NullPointerException naming the first one missing. Only when all three are found does it
 * cast the root and build the binding.
 */
package com.pellera.lmtmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pellera.lmtmanager.R;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;

public final class VoiceItemBinding implements ViewBinding {
  @NonNull
  private final CircularRevealCardView rootView;

  @NonNull
  public final Switch onOff;

  @NonNull
  public final ImageView play;

  @NonNull
  public final TextView title;

  private VoiceItemBinding(@NonNull CircularRevealCardView rootView, @NonNull Switch onOff,
      @NonNull ImageView play, @NonNull TextView title) {
    this.rootView = rootView;
    this.onOff = onOff;
    this.play = play;
    this.title = title;
  }

  @Override
  @NonNull
  public CircularRevealCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static VoiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root gets no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; parent only supplies LayoutParams, and a true
    // attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.voice_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoiceItemBinding bind(@NonNull View rootView) {
    // id is declared outside the block, so the failure path can read the id of the lookup that
    // broke out.
    int id;
    missingId: {
      id = R.id.on_off;
      // The result is cast to Switch on assignment, so a view with id on_off of another class
      // throws ClassCastException rather than being reported as missing.
      Switch onOff = ViewBindings.findChildViewById(rootView, id);
      if (onOff == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      // R.id.title is also looked up by LayoutTitleBinding; the search runs within this rootView's
      // subtree, so the two layouts do not interfere.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new VoiceItemBinding((CircularRevealCardView) rootView, onOff, play, title);
    }
    // This is reached only after a break, so the message names on_off, play or title, whichever
    // was checked first and not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
