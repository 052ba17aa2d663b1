/*
 * Wraps an up-next list item. bind looks up the duration, elapsed time and show title views
 * without checking them, then requires thumbnail and title, throwing a NullPointerException naming
 * whichever required ID is missing first. The three unchecked fields are @Nullable and may be null
 * when the layout has no view with that ID, so callers must test them before use. The root is cast
 * to ConstraintLayout.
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

public final class UpNextItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the inflated layout has no R.id.duration view, because bind stores whatever
   * findViewById returns without checking it.
   */
  @Nullable
  public final TextView duration;

  @Nullable
  public final TextView elapsedTime;

  @Nullable
  public final TextView showTitle;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  private UpNextItemBinding(@NonNull ConstraintLayout rootView, @Nullable TextView duration,
      @Nullable TextView elapsedTime, @Nullable TextView showTitle, @NonNull ImageView thumbnail,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.duration = duration;
    this.elapsedTime = elapsedTime;
    this.showTitle = showTitle;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpNextItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpNextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.up_next_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpNextItemBinding bind(@NonNull View rootView) {
    int id;
    // The optional lookups do not set id, so id is first assigned at the thumbnail check and a
    // break can report only thumbnail or title.
    missingId: {
      // These views are optional and may be absent from the layout.
      TextView duration = rootView.findViewById(R.id.duration);

      TextView elapsedTime = rootView.findViewById(R.id.elapsed_time);

      TextView showTitle = rootView.findViewById(R.id.show_title);

      // Required from here on: a null thumbnail ends binding with its ID in the message.
      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The optional fields pass through as found, possibly null, while thumbnail and title are
      // known to be non-null at this point.
      return new UpNextItemBinding((ConstraintLayout) rootView, duration, elapsedTime, showTitle,
          thumbnail, title);
    }
    // id holds R.id.thumbnail or R.id.title here, whichever lookup came back null first; with both
    // missing it is R.id.thumbnail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
