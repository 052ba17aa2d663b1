/*
 * Gives typed access to the lost-connection layout: a LinearLayout root with one required retry
 * button. Besides being inflated on its own, its bind is called by other bindings in this package
 * on a view nested in their layouts. A missing button there therefore surfaces as this class's
 * exception from inside their bind.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.pelvilor.R;

public final class FragmentLostConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonRetry;

  private FragmentLostConnectionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonRetry) {
    this.rootView = rootView;
    this.buttonRetry = buttonRetry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLostConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLostConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_lost_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLostConnectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      MaterialButton buttonRetry = rootView.findViewById(R.id.button_retry);
      if (buttonRetry == null) {
        id = R.id.button_retry;
        break missingId;
      }

      // The root is cast only after the button lookup, so a missing button is reported even when
      // the root has another type.
      return new FragmentLostConnectionBinding((LinearLayout) rootView, buttonRetry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
