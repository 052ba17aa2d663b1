/*
 * Binds the show-details screen: a CoordinatorLayout root with an app bar, a collapsing toolbar
 * layout, a header image, a toolbar with a back button and a title, a recycler view, a
 * swipe-refresh layout, a progress spinner and an embedded lost-connection section. The nine plain
 * views are found by id and all are required. The embedded section is located by id and handed to
 * FragmentLostConnectionBinding.bind, so this binding holds a nested binding rather than a view,
 * and that section's retry button is required as well. Checks run in field order, and the first
 * missing id ends bind with an exception.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pelvilor.R;

public final class FragmentShowDetailsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView headerImage;

  /**
   * This is a nested binding, not a view: lostConnection.getRoot() gives the embedded section's
   * root and lostConnection.buttonRetry its button.
   */
  @NonNull
  public final FragmentLostConnectionBinding lostConnection;

  @NonNull
  public final RecyclerView showItemRecyclerView;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarBackButton;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final TextView toolbarTitle;

  private FragmentShowDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ImageView headerImage,
      @NonNull FragmentLostConnectionBinding lostConnection,
      @NonNull RecyclerView showItemRecyclerView, @NonNull ProgressBar spinner,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarBackButton, @NonNull CollapsingToolbarLayout toolbarLayout,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.headerImage = headerImage;
    this.lostConnection = lostConnection;
    this.showItemRecyclerView = showItemRecyclerView;
    this.spinner = spinner;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.toolbarBackButton = toolbarBackButton;
    this.toolbarLayout = toolbarLayout;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_show_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      AppBarLayout appBar = rootView.findViewById(R.id.app_bar);
      if (appBar == null) {
        id = R.id.app_bar;
        break missingId;
      }

      ImageView headerImage = rootView.findViewById(R.id.header_image);
      if (headerImage == null) {
        id = R.id.header_image;
        break missingId;
      }

      // Fetched as a plain View because the nested bind does its own LinearLayout cast.
      View lostConnection = rootView.findViewById(R.id.lost_connection);
      if (lostConnection == null) {
        id = R.id.lost_connection;
        break missingId;
      }
      // Runs before the remaining lookups, so a missing button_retry throws the nested binding's
      // exception even when later views such as show_item_recycler_view are also absent. A
      // lost_connection view that is not a LinearLayout fails the nested cast at this point.
      FragmentLostConnectionBinding lostConnectionBinding = FragmentLostConnectionBinding.bind(lostConnection);

      RecyclerView showItemRecyclerView = rootView.findViewById(R.id.show_item_recycler_view);
      if (showItemRecyclerView == null) {
        id = R.id.show_item_recycler_view;
        break missingId;
      }

      ProgressBar spinner = rootView.findViewById(R.id.spinner);
      if (spinner == null) {
        id = R.id.spinner;
        break missingId;
      }

      SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
      if (swipeRefresh == null) {
        id = R.id.swipe_refresh;
        break missingId;
      }

      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }

      ImageView toolbarBackButton = rootView.findViewById(R.id.toolbar_back_button);
      if (toolbarBackButton == null) {
        id = R.id.toolbar_back_button;
        break missingId;
      }

      CollapsingToolbarLayout toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
      if (toolbarLayout == null) {
        id = R.id.toolbar_layout;
        break missingId;
      }

      TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title);
      if (toolbarTitle == null) {
        id = R.id.toolbar_title;
        break missingId;
      }

      // The CoordinatorLayout cast happens only after every child and the nested binding have been
      // resolved.
      return new FragmentShowDetailsBinding((CoordinatorLayout) rootView, appBar, headerImage,
          lostConnectionBinding, showItemRecyclerView, spinner, swipeRefresh, toolbar,
          toolbarBackButton, toolbarLayout, toolbarTitle);
    }
    // For example, if only the spinner is missing, all lookups before it succeed and the message
    // ends in "com.pelvilor:id/spinner".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
