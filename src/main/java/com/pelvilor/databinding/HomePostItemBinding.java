/*
 * Holds typed references to the child views of a post item under a ConstraintLayout root: two
 * titles, a thumbnail, a duration label, an equalizer view and a player view. inflate builds the
 * layout and calls bind. bind finds each child by id, throws naming the first one missing, and
 * otherwise passes all six to the private constructor. No field is nullable, so an existing
 * binding always holds every view.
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
import com.pelvilor.player.RecountPlayerView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

public final class HomePostItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EqualizerView equalizerView;

  @NonNull
  public final TextView postTitle;

  @NonNull
  public final RecountPlayerView recountPlayer;

  @NonNull
  public final TextView showTitle;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView videoDuration;

  private HomePostItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EqualizerView equalizerView, @NonNull TextView postTitle,
      @NonNull RecountPlayerView recountPlayer, @NonNull TextView showTitle,
      @NonNull ImageView thumbnail, @NonNull TextView videoDuration) {
    this.rootView = rootView;
    this.equalizerView = equalizerView;
    this.postTitle = postTitle;
    this.recountPlayer = recountPlayer;
    this.showTitle = showTitle;
    this.thumbnail = thumbnail;
    this.videoDuration = videoDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomePostItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomePostItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout params. When attachToParent is true, addView attaches
    // the root and needs parent to be non-null.
    View root = inflater.inflate(R.layout.home_post_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomePostItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in constructor order. For example, if equalizer_view and post_title are found
    // but recount_player is missing, the message names recount_player and show_title, thumbnail
    // and video_duration are not looked up.
    missingId: {
      id = R.id.equalizer_view;
      EqualizerView equalizerView = rootView.findViewById(id);
      if (equalizerView == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = rootView.findViewById(id);
      if (postTitle == null) {
        break missingId;
      }

      id = R.id.recount_player;
      RecountPlayerView recountPlayer = rootView.findViewById(id);
      if (recountPlayer == null) {
        break missingId;
      }

      id = R.id.show_title;
      TextView showTitle = rootView.findViewById(id);
      if (showTitle == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.video_duration;
      TextView videoDuration = rootView.findViewById(id);
      if (videoDuration == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, which throws ClassCastException for any other type.
      return new HomePostItemBinding((ConstraintLayout) rootView, equalizerView, postTitle,
          recountPlayer, showTitle, thumbnail, videoDuration);
    }
    // Reached only when a check breaks. The NullPointerException carries the resource name rather
    // than the bare int id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
