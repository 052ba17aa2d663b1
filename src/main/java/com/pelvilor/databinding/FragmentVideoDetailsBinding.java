/*
 * Wraps the views of a video details layout in typed fields, so callers reach them without
 * repeated lookups. inflate builds the layout and passes its root to bind, and bind can also be
 * called on a root that already exists. bind finds each child under the root, throws on the first
 * required one that is missing, and passes every reference to the private constructor.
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
import com.pelvilor.player.RecountTimeBar;
import com.pelvilor.ui.views.SwipeBanner;

import eightbitlab.com.blurview.BlurView;

public final class FragmentVideoDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * May be null, because bind looks it up without a check. Callers must test it before use, and
   * the same holds for centerHelper and videoTitle.
   */
  @Nullable
  public final BlurView blurview;

  @Nullable
  public final View centerHelper;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final RecountPlayerView recountPlayer;

  @NonNull
  public final RecountTimeBar recountTimeBar;

  @NonNull
  public final SwipeBanner swipeBanner;

  /**
   * Holds the nested binding that VideoInfoBinding.bind builds from the view with id
   * up_next_container, not that view itself.
   */
  @NonNull
  public final VideoInfoBinding upNextContainer;

  /**
   * Same object as the root, because bind casts the root instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout videoDetailsContainer;

  @Nullable
  public final TextView videoTitle;

  private FragmentVideoDetailsBinding(@NonNull ConstraintLayout rootView,
      @Nullable BlurView blurview, @Nullable View centerHelper, @NonNull ImageView closeButton,
      @NonNull ConstraintLayout contentContainer, @NonNull RecountPlayerView recountPlayer,
      @NonNull RecountTimeBar recountTimeBar, @NonNull SwipeBanner swipeBanner,
      @NonNull VideoInfoBinding upNextContainer, @NonNull ConstraintLayout videoDetailsContainer,
      @Nullable TextView videoTitle) {
    this.rootView = rootView;
    this.blurview = blurview;
    this.centerHelper = centerHelper;
    this.closeButton = closeButton;
    this.contentContainer = contentContainer;
    this.recountPlayer = recountPlayer;
    this.recountTimeBar = recountTimeBar;
    this.swipeBanner = swipeBanner;
    this.upNextContainer = upNextContainer;
    this.videoDetailsContainer = videoDetailsContainer;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater uses parent only for layout params and bind
    // always receives the layout's own root. addView then attaches the root only on request, and
    // it throws a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.fragment_video_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each required lookup stores its id first, so the break leaves the failing id behind. For
    // example, if close_button is found but content_container is absent, id stays
    // R.id.content_container and the later views are never looked up.
    missingId: {
      BlurView blurview = rootView.findViewById(R.id.blurview);

      View centerHelper = rootView.findViewById(R.id.center_helper);

      id = R.id.close_button;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.recount_player;
      RecountPlayerView recountPlayer = rootView.findViewById(id);
      if (recountPlayer == null) {
        break missingId;
      }

      id = R.id.recount_time_bar;
      RecountTimeBar recountTimeBar = rootView.findViewById(id);
      if (recountTimeBar == null) {
        break missingId;
      }

      id = R.id.swipe_banner;
      SwipeBanner swipeBanner = rootView.findViewById(id);
      if (swipeBanner == null) {
        break missingId;
      }

      id = R.id.up_next_container;
      View upNextContainer = rootView.findViewById(id);
      if (upNextContainer == null) {
        break missingId;
      }
      VideoInfoBinding upNextContainerBinding = VideoInfoBinding.bind(upNextContainer);

      // Throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout videoDetailsContainer = (ConstraintLayout) rootView;

      TextView videoTitle = rootView.findViewById(R.id.video_title);

      return new FragmentVideoDetailsBinding((ConstraintLayout) rootView, blurview, centerHelper,
          closeButton, contentContainer, recountPlayer, recountTimeBar, swipeBanner,
          upNextContainerBinding, videoDetailsContainer, videoTitle);
    }
    // Reached only by a break. getResourceName turns the int id into a name of the form
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
