/*
 * Wraps a layout whose root FrameLayout is itself the badge view. Both fields refer to the same
 * object, and no child lookup is done.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class ItemNotificationBadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout notificationsBadge;

  private ItemNotificationBadgeBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout notificationsBadge) {
    this.rootView = rootView;
    this.notificationsBadge = notificationsBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotificationBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotificationBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind receives the badge root itself.
    View root = inflater.inflate(R.layout.item_notification_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotificationBadgeBinding bind(@NonNull View rootView) {
    // The cast below lets null through silently. Without this check, a null root would yield a
    // binding with null fields instead of failing here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    FrameLayout notificationsBadge = (FrameLayout) rootView;

    return new ItemNotificationBadgeBinding((FrameLayout) rootView, notificationsBadge);
  }
}
