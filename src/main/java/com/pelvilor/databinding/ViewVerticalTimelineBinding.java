/*
 * Binds the view_vertical_timeline layout, which needs only one child, the indicator image under
 * the ConstraintLayout root. inflate builds the tree and passes it to bind. bind returns a
 * binding, or throws NullPointerException when the indicator is absent.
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

public final class ViewVerticalTimelineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView indicator;

  private ViewVerticalTimelineBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView indicator) {
    this.rootView = rootView;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVerticalTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVerticalTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the parent only supplies layout parameters.
    // The addView call below runs only when attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_vertical_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVerticalTimelineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.indicator;
      ImageView indicator = rootView.findViewById(id);
      if (indicator == null) {
        break missingId;
      }

      return new ViewVerticalTimelineBinding((ConstraintLayout) rootView, indicator);
    }
    // There is a single checked lookup, so id here is always R.id.indicator and the message always
    // names the indicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
