/*
 * Wraps the footer loader layout, a lone LinearLayout with no child views to find; inflate builds
 * it and bind only checks and casts the root.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class FooterLoaderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FooterLoaderItemBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterLoaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterLoaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout params; attaching happens below, only when
    // requested.
    View root = inflater.inflate(R.layout.footer_loader_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterLoaderItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // Guards against a null root, which would otherwise pass the cast and give a binding holding
      // null.
      throw new NullPointerException("rootView");
    }

    return new FooterLoaderItemBinding((LinearLayout) rootView);
  }
}
