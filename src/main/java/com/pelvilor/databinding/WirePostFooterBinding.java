/*
 * Binds the wire_post_footer layout and exposes one required child, footer_line, as a
 * ConstraintLayout beside a root of the same type. inflate creates the tree and passes it to bind,
 * which returns a complete binding or throws NullPointerException naming the missing ID.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class WirePostFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout footerLine;

  private WirePostFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout footerLine) {
    this.rootView = rootView;
    this.footerLine = footerLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WirePostFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WirePostFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. When attaching is requested, the root is
    // added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.wire_post_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WirePostFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.footer_line;
      ConstraintLayout footerLine = rootView.findViewById(id);
      if (footerLine == null) {
        break missingId;
      }

      // If the tree does not start with a ConstraintLayout, this cast throws ClassCastException.
      return new WirePostFooterBinding((ConstraintLayout) rootView, footerLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
