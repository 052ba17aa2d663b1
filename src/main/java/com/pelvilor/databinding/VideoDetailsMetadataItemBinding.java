/*
 * Wraps a video_details_metadata_item view tree and holds its seven required children and the
 * ConstraintLayout root in final fields, so callers can reach them without repeated lookups.
 * Callers either use inflate, which builds the tree from the layout resource and then binds it, or
 * call bind on a tree they already hold. bind looks up each child once and either returns a
 * binding with every field set or throws.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;
import com.pelvilor.ui.views.ExpandableTagsList;

public final class VideoDetailsMetadataItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout headerContent;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView showTitle;

  @NonNull
  public final ExpandableTagsList tagsLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView videoDate;

  @NonNull
  public final ConstraintLayout videoDetailsMetadataContainer;

  private VideoDetailsMetadataItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull LinearLayout headerContent,
      @NonNull ImageView shareButton, @NonNull TextView showTitle,
      @NonNull ExpandableTagsList tagsLayout, @NonNull TextView title,
      @NonNull TextView videoDate, @NonNull ConstraintLayout videoDetailsMetadataContainer) {
    this.rootView = rootView;
    this.description = description;
    this.headerContent = headerContent;
    this.shareButton = shareButton;
    this.showTitle = showTitle;
    this.tagsLayout = tagsLayout;
    this.title = title;
    this.videoDate = videoDate;
    this.videoDetailsMetadataContainer = videoDetailsMetadataContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoDetailsMetadataItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoDetailsMetadataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout parameters from the
    // parent without adding the view. Adding is done just below and only when attachToParent is
    // true, so parent must then be non-null.
    View root = inflater.inflate(R.layout.video_details_metadata_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoDetailsMetadataItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it still holds the ID that was not found. The
    // checks run in this order: if share_button and title are both missing, the error names
    // share_button.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.header_content;
      LinearLayout headerContent = rootView.findViewById(id);
      if (headerContent == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.show_title;
      TextView showTitle = rootView.findViewById(id);
      if (showTitle == null) {
        break missingId;
      }

      id = R.id.tags_layout;
      ExpandableTagsList tagsLayout = rootView.findViewById(id);
      if (tagsLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video_date;
      TextView videoDate = rootView.findViewById(id);
      if (videoDate == null) {
        break missingId;
      }

      // The container is the root itself, cast rather than looked up, so it has no missing-ID
      // check. If the root is not a ConstraintLayout, this throws ClassCastException.
      ConstraintLayout videoDetailsMetadataContainer = (ConstraintLayout) rootView;

      return new VideoDetailsMetadataItemBinding((ConstraintLayout) rootView, description,
          headerContent, shareButton, showTitle, tagsLayout, title, videoDate,
          videoDetailsMetadataContainer);
    }
    // getResourceName turns the int ID into a name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
