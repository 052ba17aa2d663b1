/*
 * Binds the wire_post_item layout, whose FrameLayout root holds fifteen required children for the
 * header, location, player, thumbnail, timeline and controls. inflate builds the tree from the
 * resource and passes it to bind. bind looks up each child once and either returns a binding with
 * every field set or throws when one is missing. container is a descendant found by ID, not the
 * root. The binding holds only these references to live views and keeps no other state.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;
import com.pelvilor.player.RecountPlayerView;
import com.pelvilor.ui.views.VerticalTimeline;

public final class WirePostItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView currentTimePosition;

  @NonNull
  public final ConstraintLayout headerContent;

  @NonNull
  public final TextView location;

  @NonNull
  public final LinearLayout locationContainer;

  @NonNull
  public final ImageView pin;

  @NonNull
  public final ConstraintLayout playerContainer;

  @NonNull
  public final RecountPlayerView recountPlayer;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView time;

  @NonNull
  public final ConstraintLayout timeLineContainer;

  @NonNull
  public final VerticalTimeline timeProgress;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView unmuteButton;

  private WirePostItemBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout container,
      @NonNull TextView currentTimePosition, @NonNull ConstraintLayout headerContent,
      @NonNull TextView location, @NonNull LinearLayout locationContainer, @NonNull ImageView pin,
      @NonNull ConstraintLayout playerContainer, @NonNull RecountPlayerView recountPlayer,
      @NonNull ImageView shareButton, @NonNull ImageView thumbnail, @NonNull TextView time,
      @NonNull ConstraintLayout timeLineContainer, @NonNull VerticalTimeline timeProgress,
      @NonNull TextView title, @NonNull ImageView unmuteButton) {
    this.rootView = rootView;
    this.container = container;
    this.currentTimePosition = currentTimePosition;
    this.headerContent = headerContent;
    this.location = location;
    this.locationContainer = locationContainer;
    this.pin = pin;
    this.playerContainer = playerContainer;
    this.recountPlayer = recountPlayer;
    this.shareButton = shareButton;
    this.thumbnail = thumbnail;
    this.time = time;
    this.timeLineContainer = timeLineContainer;
    this.timeProgress = timeProgress;
    this.title = title;
    this.unmuteButton = unmuteButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WirePostItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WirePostItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout parameters while attach stays false. If attaching is
    // requested, it is done just below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.wire_post_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WirePostItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id on the missing view. The fifteen
    // checks run in this order: if both pin and title are missing, the exception names pin because
    // pin is tested first.
    missingId: {
      id = R.id.container;
      // This ConstraintLayout must be found under R.id.container; unlike the root, it is not taken
      // from rootView by cast.
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.current_time_position;
      TextView currentTimePosition = rootView.findViewById(id);
      if (currentTimePosition == null) {
        break missingId;
      }

      id = R.id.header_content;
      ConstraintLayout headerContent = rootView.findViewById(id);
      if (headerContent == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = rootView.findViewById(id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_container;
      LinearLayout locationContainer = rootView.findViewById(id);
      if (locationContainer == null) {
        break missingId;
      }

      id = R.id.pin;
      ImageView pin = rootView.findViewById(id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.player_container;
      ConstraintLayout playerContainer = rootView.findViewById(id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.recount_player;
      // The lookup result is assigned to its declared class, so a view with this ID but of another
      // class fails with ClassCastException instead of reaching the null check.
      RecountPlayerView recountPlayer = rootView.findViewById(id);
      if (recountPlayer == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.time_line_container;
      ConstraintLayout timeLineContainer = rootView.findViewById(id);
      if (timeLineContainer == null) {
        break missingId;
      }

      id = R.id.time_progress;
      VerticalTimeline timeProgress = rootView.findViewById(id);
      if (timeProgress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unmute_button;
      ImageView unmuteButton = rootView.findViewById(id);
      if (unmuteButton == null) {
        break missingId;
      }

      // This line is reached only after all fifteen lookups succeed. If the top view of the tree
      // is not a FrameLayout, the root cast throws ClassCastException.
      return new WirePostItemBinding((FrameLayout) rootView, container, currentTimePosition,
          headerContent, location, locationContainer, pin, playerContainer, recountPlayer,
          shareButton, thumbnail, time, timeLineContainer, timeProgress, title, unmuteButton);
    }
    // getResourceName gives a name such as package:id/unmute_button for the last ID tried, which
    // is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
