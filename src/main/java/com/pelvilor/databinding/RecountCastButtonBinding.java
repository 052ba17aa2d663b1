/*
 * Wraps a layout made of a single ImageView and exposes it both as the root and as castButton.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class RecountCastButtonBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView castButton;

  private RecountCastButtonBinding(@NonNull ImageView rootView, @NonNull ImageView castButton) {
    this.rootView = rootView;
    this.castButton = castButton;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecountCastButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecountCastButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recount_cast_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated ImageView itself, never parent, because inflation does not
    // attach.
    return bind(root);
  }

  @NonNull
  public static RecountCastButtonBinding bind(@NonNull View rootView) {
    // Casting null to ImageView succeeds, so without this check a null root would give a binding
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView castButton = (ImageView) rootView;

    // Throws ClassCastException if the root is not an ImageView. castButton and rootView are the
    // same object.
    return new RecountCastButtonBinding((ImageView) rootView, castButton);
  }
}
