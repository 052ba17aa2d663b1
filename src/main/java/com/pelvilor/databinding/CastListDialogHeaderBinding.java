/*
 * Wraps a header layout made of a single TextView and exposes that one view both as the root and
 * as castTitle.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class CastListDialogHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView castTitle;

  private CastListDialogHeaderBinding(@NonNull TextView rootView, @NonNull TextView castTitle) {
    this.rootView = rootView;
    this.castTitle = castTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CastListDialogHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CastListDialogHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cast_list_dialog_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CastListDialogHeaderBinding bind(@NonNull View rootView) {
    // Without this check a null root would cast without error and produce a binding with null
    // fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The title is the root itself, so castTitle and getRoot return the same object; a root of any
    // other type fails this cast.
    TextView castTitle = (TextView) rootView;

    return new CastListDialogHeaderBinding((TextView) rootView, castTitle);
  }
}
