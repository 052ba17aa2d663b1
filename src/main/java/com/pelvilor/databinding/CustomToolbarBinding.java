/*
 * Binds a toolbar layout that is inflated straight into a parent given by the caller instead of
 * under a root of its own. That parent becomes the binding's root, and bind searches it for the
 * cast button, the logo and the toolbar, throwing if any of them is missing.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;
import com.pelvilor.ui.common.RecountCastButton;

public final class CustomToolbarBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever parent was passed to inflate or bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RecountCastButton castButton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final Toolbar toolbar;

  private CustomToolbarBinding(@NonNull View rootView, @NonNull RecountCastButton castButton,
      @NonNull ImageView logo, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.castButton = castButton;
    this.logo = logo;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, so the lookups run against parent
    // rather than against a returned child.
    inflater.inflate(R.layout.custom_toolbar, parent);
    return bind(parent);
  }

  @NonNull
  public static CustomToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing view; if the button and logo are found but the toolbar is
    // not, the error names toolbar.
    missingId: {
      id = R.id.cast_button;
      RecountCastButton castButton = rootView.findViewById(id);
      if (castButton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new CustomToolbarBinding(rootView, castButton, logo, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
