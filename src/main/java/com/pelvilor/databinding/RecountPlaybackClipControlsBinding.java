/*
 * Holds typed references to a player's playback controls under a ConstraintLayout root: play,
 * pause, share, cc and fullscreen buttons, a time bar, a position label, a title and an optional
 * buffering indicator. inflate builds the layout and passes its root to bind. bind finds each
 * child by id, throws naming the first required one that is missing, and hands everything to the
 * private constructor. buffering is the one field that may be null, and container is the root
 * itself.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;
import com.pelvilor.player.RecountTimeBar;

public final class RecountPlaybackClipControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * May be null, because bind looks it up without a check, so callers must test it before use.
   */
  @Nullable
  public final ProgressBar buffering;

  @NonNull
  public final ImageView ccButton;

  @NonNull
  public final TextView clipTitle;

  /**
   * Same object as the root, obtained by a cast in bind rather than a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout controlsContainer;

  @NonNull
  public final ImageView fullscreenButton;

  @NonNull
  public final ImageView pauseButton;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final FrameLayout playPauseContainer;

  @NonNull
  public final RecountTimeBar recountTimeBar;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView timePosition;

  private RecountPlaybackClipControlsBinding(@NonNull ConstraintLayout rootView,
      @Nullable ProgressBar buffering, @NonNull ImageView ccButton, @NonNull TextView clipTitle,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout controlsContainer,
      @NonNull ImageView fullscreenButton, @NonNull ImageView pauseButton,
      @NonNull ImageView playButton, @NonNull FrameLayout playPauseContainer,
      @NonNull RecountTimeBar recountTimeBar, @NonNull ImageView shareButton,
      @NonNull TextView timePosition) {
    this.rootView = rootView;
    this.buffering = buffering;
    this.ccButton = ccButton;
    this.clipTitle = clipTitle;
    this.container = container;
    this.controlsContainer = controlsContainer;
    this.fullscreenButton = fullscreenButton;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.playPauseContainer = playPauseContainer;
    this.recountTimeBar = recountTimeBar;
    this.shareButton = shareButton;
    this.timePosition = timePosition;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecountPlaybackClipControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout with no parent, so the root gets no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecountPlaybackClipControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. addView attaches only if asked, and it throws a
    // NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.recount_playback_clip_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecountPlaybackClipControlsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Looked up before id is set and never checked, so a missing buffering view neither fails
      // bind nor changes the reported id.
      ProgressBar buffering = rootView.findViewById(R.id.buffering);

      id = R.id.cc_button;
      ImageView ccButton = rootView.findViewById(id);
      if (ccButton == null) {
        break missingId;
      }

      id = R.id.clip_title;
      TextView clipTitle = rootView.findViewById(id);
      if (clipTitle == null) {
        break missingId;
      }

      // Cast rather than looked up, and it throws ClassCastException if the root is not a
      // ConstraintLayout. This happens before controls_container is looked up.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // If cc_button and clip_title are found but controls_container is not, id holds
      // R.id.controls_container at the break and the message names it. fullscreen_button and the
      // views after it are never looked up.
      id = R.id.controls_container;
      ConstraintLayout controlsContainer = rootView.findViewById(id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.fullscreen_button;
      ImageView fullscreenButton = rootView.findViewById(id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageView pauseButton = rootView.findViewById(id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.play_pause_container;
      FrameLayout playPauseContainer = rootView.findViewById(id);
      if (playPauseContainer == null) {
        break missingId;
      }

      id = R.id.recount_time_bar;
      RecountTimeBar recountTimeBar = rootView.findViewById(id);
      if (recountTimeBar == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.time_position;
      TextView timePosition = rootView.findViewById(id);
      if (timePosition == null) {
        break missingId;
      }

      // Reached only after all ten required lookups succeed.
      return new RecountPlaybackClipControlsBinding((ConstraintLayout) rootView, buffering,
          ccButton, clipTitle, container, controlsContainer, fullscreenButton, pauseButton,
          playButton, playPauseContainer, recountTimeBar, shareButton, timePosition);
    }
    // getResourceName throws Resources.NotFoundException if these resources do not know the id. In
    // that case that exception replaces this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
