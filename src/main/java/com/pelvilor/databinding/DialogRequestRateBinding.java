package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.pelvilor.R;

/**
 * Binds the rate-request dialog layout: a FrameLayout root plus seven descendant views that bind
 * finds by ID and checks before it builds the holder. Both inflate overloads end in bind, so a
 * layout edit that drops or renames one of these IDs shows up as a NullPointerException at bind
 * time and not later when the field is used.
 */
public final class DialogRequestRateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final ImageView badRate;

  @NonNull
  public final ConstraintLayout contentContainer;

  /**
   * Declared as TextView, so the view at dismiss_action_button must be a TextView or subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView dismissActionButton;

  @NonNull
  public final ImageView goodRate;

  @NonNull
  public final MaterialButton primaryActionButton;

  @NonNull
  public final ConstraintLayout rateContainer;

  private DialogRequestRateBinding(@NonNull FrameLayout rootView, @NonNull TextView alertTitle,
      @NonNull ImageView badRate, @NonNull ConstraintLayout contentContainer,
      @NonNull TextView dismissActionButton, @NonNull ImageView goodRate,
      @NonNull MaterialButton primaryActionButton, @NonNull ConstraintLayout rateContainer) {
    this.rootView = rootView;
    this.alertTitle = alertTitle;
    this.badRate = badRate;
    this.contentContainer = contentContainer;
    this.dismissActionButton = dismissActionButton;
    this.goodRate = goodRate;
    this.primaryActionButton = primaryActionButton;
    this.rateContainer = rateContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRequestRateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRequestRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout params from parent without
    // being added to it yet.
    View root = inflater.inflate(R.layout.dialog_request_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRequestRateBinding bind(@NonNull View rootView) {
    int id;
    // The seven lookups run in a fixed order and the first missing one breaks out, so only that ID
    // is reported even when several are absent.
    missingId: {
      id = R.id.alert_title;
      TextView alertTitle = rootView.findViewById(id);
      if (alertTitle == null) {
        break missingId;
      }

      id = R.id.bad_rate;
      ImageView badRate = rootView.findViewById(id);
      if (badRate == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.dismiss_action_button;
      TextView dismissActionButton = rootView.findViewById(id);
      if (dismissActionButton == null) {
        break missingId;
      }

      id = R.id.good_rate;
      ImageView goodRate = rootView.findViewById(id);
      if (goodRate == null) {
        break missingId;
      }

      id = R.id.primary_action_button;
      // findViewById takes its type from the assignment, so a view at this ID that is not a
      // MaterialButton throws ClassCastException here instead of breaking out.
      MaterialButton primaryActionButton = rootView.findViewById(id);
      if (primaryActionButton == null) {
        break missingId;
      }

      id = R.id.rate_container;
      ConstraintLayout rateContainer = rootView.findViewById(id);
      if (rateContainer == null) {
        break missingId;
      }

      // The arguments must stay in the constructor's parameter order; the root cast fails if the
      // layout root is not a FrameLayout.
      return new DialogRequestRateBinding((FrameLayout) rootView, alertTitle, badRate,
          contentContainer, dismissActionButton, goodRate, primaryActionButton, rateContainer);
    }
    // Reached only through a break; getResourceName turns the stored id into the package:type/name
    // form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
