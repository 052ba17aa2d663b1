/*
 * Holds typed references to the views of the clip-details layout, built either by inflating that
 * layout or by looking them up in a tree that is already inflated. Both inflate overloads end in
 * bind, which resolves each child by id. The controls view and the player view must be present,
 * while the background, the blur view and the content container may be absent and stay null. If a
 * required view is missing, bind throws an exception that names the first one it could not find.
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
import com.pelvilor.player.RecountPlaybackClipControlsView;
import com.pelvilor.player.RecountPlayerView;

import eightbitlab.com.blurview.BlurView;

public final class FragmentClipDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final View background;

  @Nullable
  public final BlurView blurview;

  @NonNull
  public final ConstraintLayout container;

  @Nullable
  public final ConstraintLayout contentContainer;

  @NonNull
  public final RecountPlaybackClipControlsView recountControls;

  @NonNull
  public final RecountPlayerView recountPlayer;

  private FragmentClipDetailsBinding(@NonNull ConstraintLayout rootView, @Nullable View background,
      @Nullable BlurView blurview, @NonNull ConstraintLayout container,
      @Nullable ConstraintLayout contentContainer,
      @NonNull RecountPlaybackClipControlsView recountControls,
      @NonNull RecountPlayerView recountPlayer) {
    this.rootView = rootView;
    this.background = background;
    this.blurview = blurview;
    this.container = container;
    this.contentContainer = contentContainer;
    this.recountControls = recountControls;
    this.recountPlayer = recountPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClipDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the parent only supplies layout parameters, then adds the root
   * itself when attachToParent is set. Passing attachToParent as true therefore needs a non-null
   * parent, or addView fails.
   */
  @NonNull
  public static FragmentClipDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_clip_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClipDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup that returns null records its id and breaks out of this block to the
    // throw below. A complete lookup returns from inside the block, so the throw is reached only
    // when a view is missing.
    missingId: {
      // background, blurview and content container are optional in this layout
      View background = rootView.findViewById(R.id.background);

      BlurView blurview = rootView.findViewById(R.id.blurview);

      // The root itself serves as container, so container and getRoot() return the same object. A
      // root that is not a ConstraintLayout throws ClassCastException here, before the required
      // views are checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      ConstraintLayout contentContainer = rootView.findViewById(R.id.content_container);

      RecountPlaybackClipControlsView recountControls = rootView.findViewById(R.id.recount_controls);
      if (recountControls == null) {
        id = R.id.recount_controls;
        break missingId;
      }

      RecountPlayerView recountPlayer = rootView.findViewById(R.id.recount_player);
      if (recountPlayer == null) {
        id = R.id.recount_player;
        break missingId;
      }

      return new FragmentClipDetailsBinding((ConstraintLayout) rootView, background, blurview,
          container, contentContainer, recountControls, recountPlayer);
    }
    // Gives a package:type/entry name for the message, e.g. "com.pelvilor:id/recount_player".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
