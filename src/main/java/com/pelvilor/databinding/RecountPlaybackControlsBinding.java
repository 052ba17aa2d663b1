/*
 * Wraps the playback controls layout. inflate builds the view tree from
 * R.layout.recount_playback_controls, optionally adds it to a parent, and passes the root to bind.
 * bind looks up thirteen child views by ID and stores them in final public fields. It stops at the
 * first ID it cannot find and throws a NullPointerException naming that resource, so a binding
 * object exists only when every listed child is present. The root must be a ConstraintLayout
 * because bind casts it, and getRoot returns that same view.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;
import com.pelvilor.ui.common.RecountCastButton;

public final class RecountPlaybackControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecountCastButton castButton;

  @NonNull
  public final TextView castLabel;

  @NonNull
  public final TextView duration;

  @NonNull
  public final LinearLayout durationContainer;

  @NonNull
  public final ImageView fullscreenButton;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView pause;

  @NonNull
  public final ImageView play;

  @NonNull
  public final RelativeLayout playPauseContainer;

  @NonNull
  public final TextView position;

  @NonNull
  public final ImageView previousButton;

  /**
   * Holds the same ConstraintLayout object as rootView, because bind fills both from one cast of
   * the root, so changes made through either reference affect the same view.
   */
  @NonNull
  public final ConstraintLayout recountPlaybackControls;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView slice;

  private RecountPlaybackControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecountCastButton castButton, @NonNull TextView castLabel,
      @NonNull TextView duration, @NonNull LinearLayout durationContainer,
      @NonNull ImageView fullscreenButton, @NonNull ImageView nextButton, @NonNull ImageView pause,
      @NonNull ImageView play, @NonNull RelativeLayout playPauseContainer,
      @NonNull TextView position, @NonNull ImageView previousButton,
      @NonNull ConstraintLayout recountPlaybackControls, @NonNull ImageView shareButton,
      @NonNull TextView slice) {
    this.rootView = rootView;
    this.castButton = castButton;
    this.castLabel = castLabel;
    this.duration = duration;
    this.durationContainer = durationContainer;
    this.fullscreenButton = fullscreenButton;
    this.nextButton = nextButton;
    this.pause = pause;
    this.play = play;
    this.playPauseContainer = playPauseContainer;
    this.position = position;
    this.previousButton = previousButton;
    this.recountPlaybackControls = recountPlaybackControls;
    this.shareButton = shareButton;
    this.slice = slice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecountPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false builds a detached tree whose root layout_ attributes get no parent
    // layout params, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecountPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent is used only to build layout params from the root's
    // layout_ attributes and the view is not added; the step below adds it only when asked.
    View root = inflater.inflate(R.layout.recount_playback_controls, parent, false);
    // A true attachToParent requires a non-null parent, since the view is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecountPlaybackControlsBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after a break it still holds the ID of the
    // lookup that failed, and the message below can name it.
    int id;
    // Each lookup sets id before searching, and a null result breaks out of this block to the
    // throw, skipping the constructor. For example, if cast_label is absent, id equals
    // R.id.cast_label when the break runs, while cast_button has already been found.
    missingId: {
      id = R.id.cast_button;
      RecountCastButton castButton = rootView.findViewById(id);
      if (castButton == null) {
        break missingId;
      }

      id = R.id.cast_label;
      TextView castLabel = rootView.findViewById(id);
      if (castLabel == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.duration_container;
      LinearLayout durationContainer = rootView.findViewById(id);
      if (durationContainer == null) {
        break missingId;
      }

      id = R.id.fullscreen_button;
      ImageView fullscreenButton = rootView.findViewById(id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      ImageView nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.pause;
      ImageView pause = rootView.findViewById(id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = rootView.findViewById(id);
      if (play == null) {
        break missingId;
      }

      id = R.id.play_pause_container;
      RelativeLayout playPauseContainer = rootView.findViewById(id);
      if (playPauseContainer == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = rootView.findViewById(id);
      if (position == null) {
        break missingId;
      }

      id = R.id.previous_button;
      ImageView previousButton = rootView.findViewById(id);
      if (previousButton == null) {
        break missingId;
      }

      // The root itself is this view, so it is taken by cast rather than findViewById; a root of
      // another type fails here with ClassCastException, not the missing-view exception.
      ConstraintLayout recountPlaybackControls = (ConstraintLayout) rootView;

      id = R.id.share_button;
      ImageView shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.slice;
      TextView slice = rootView.findViewById(id);
      if (slice == null) {
        break missingId;
      }

      return new RecountPlaybackControlsBinding((ConstraintLayout) rootView, castButton, castLabel,
          duration, durationContainer, fullscreenButton, nextButton, pause, play,
          playPauseContainer, position, previousButton, recountPlaybackControls, shareButton,
          slice);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message shows
    // which layout ID was absent instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
