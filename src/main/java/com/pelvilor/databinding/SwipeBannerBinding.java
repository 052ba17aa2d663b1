/*
 * Wraps the swipe banner: inflate builds R.layout.swipe_banner and bind finds the close button
 * ImageView in the ConstraintLayout root. The binding exposes only that button and the root.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class SwipeBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeSwipeBannerButton;

  private SwipeBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeSwipeBannerButton) {
    this.rootView = rootView;
    this.closeSwipeBannerButton = closeSwipeBannerButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, leaving the caller to add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.swipe_banner, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close_swipe_banner_button;
      ImageView closeSwipeBannerButton = rootView.findViewById(id);
      if (closeSwipeBannerButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so another root type throws ClassCastException here.
      return new SwipeBannerBinding((ConstraintLayout) rootView, closeSwipeBannerButton);
    }
    // Only close_swipe_banner_button can fail, so the message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
