/*
 * Holds the views of one cast device row: a LinearLayout root plus an icon and a title found by
 * ID. inflate creates the row and bind checks that both children exist before building the holder,
 * so callers can use the public fields without null checks.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class CastDeviceItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView castIcon;

  @NonNull
  public final TextView castTitle;

  private CastDeviceItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView castIcon,
      @NonNull TextView castTitle) {
    this.rootView = rootView;
    this.castIcon = castIcon;
    this.castTitle = castTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CastDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CastDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the row is never added twice; addView below attaches it only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.cast_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CastDeviceItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so if only the title is missing the exception names
    // cast_title, not cast_icon.
    missingId: {
      id = R.id.cast_icon;
      ImageView castIcon = rootView.findViewById(id);
      if (castIcon == null) {
        break missingId;
      }

      id = R.id.cast_title;
      TextView castTitle = rootView.findViewById(id);
      if (castTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new CastDeviceItemBinding((LinearLayout) rootView, castIcon, castTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
