/*
 * Binds the view_footer_banner layout and exposes the banner's image, text and container views as
 * final fields next to the ConstraintLayout root. inflate builds the tree and passes it to bind.
 * bind checks each required child and either returns a complete binding or throws
 * NullPointerException naming the first missing ID.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class ViewFooterBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  /**
   * This field refers to the same object as rootView; it is the root, not a separate child.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextView postDate;

  @NonNull
  public final ImageView postThumbnail;

  @NonNull
  public final TextView postTitle;

  @NonNull
  public final TextView showTitle;

  private ViewFooterBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ConstraintLayout container,
      @NonNull ConstraintLayout contentContainer, @NonNull TextView postDate,
      @NonNull ImageView postThumbnail, @NonNull TextView postTitle, @NonNull TextView showTitle) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.container = container;
    this.contentContainer = contentContainer;
    this.postDate = postDate;
    this.postThumbnail = postThumbnail;
    this.postTitle = postTitle;
    this.showTitle = showTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFooterBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFooterBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout parameters only. When attachToParent is true, the root is added
    // afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.view_footer_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFooterBannerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it names the view that was not found.
    // close_button is checked first, so if it and post_title are both missing, the error names
    // close_button.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      // The container comes from the root by cast rather than by ID, so it cannot be reported
      // missing. If the root is not a ConstraintLayout, this throws ClassCastException before
      // content_container is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.content_container;
      ConstraintLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.post_date;
      TextView postDate = rootView.findViewById(id);
      if (postDate == null) {
        break missingId;
      }

      id = R.id.post_thumbnail;
      ImageView postThumbnail = rootView.findViewById(id);
      if (postThumbnail == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = rootView.findViewById(id);
      if (postTitle == null) {
        break missingId;
      }

      id = R.id.show_title;
      TextView showTitle = rootView.findViewById(id);
      if (showTitle == null) {
        break missingId;
      }

      return new ViewFooterBannerBinding((ConstraintLayout) rootView, closeButton, container,
          contentContainer, postDate, postThumbnail, postTitle, showTitle);
    }
    // getResourceName converts the int ID into a name such as package:id/post_date for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
