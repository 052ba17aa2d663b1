/*
 * Binds the shows list screen: a ConstraintLayout root reused as container, a FrameLayout content
 * container, a recycler view, a swipe-refresh layout and a custom toolbar. All four children are
 * required and are checked in that order, and the first null one ends bind with an exception that
 * names its resource. Both inflate overloads route through bind, so inflating a layout that lacks
 * any of these children fails the same way as binding an existing tree.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;
import com.pelvilor.ui.views.CustomToolbar;

public final class FragmentShowsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  /**
   * The same content_container id is typed ConstraintLayout in FragmentClipDetailsBinding, so each
   * binding's declared type has to match its own layout.
   */
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final RecyclerView showsRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final CustomToolbar toolbarShows;

  private FragmentShowsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull FrameLayout contentContainer,
      @NonNull RecyclerView showsRecyclerView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull CustomToolbar toolbarShows) {
    this.rootView = rootView;
    this.container = container;
    this.contentContainer = contentContainer;
    this.showsRecyclerView = showsRecyclerView;
    this.swipeRefresh = swipeRefresh;
    this.toolbarShows = toolbarShows;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; when attachToParent is true the parent must be non-null, because
    // the root is added to it by hand.
    View root = inflater.inflate(R.layout.fragment_shows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a ConstraintLayout throws ClassCastException here, before any child is
      // checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // findViewById's generic result is cast to FrameLayout on assignment. A view with this id
      // but of another type therefore throws ClassCastException rather than a missing-view error.
      FrameLayout contentContainer = rootView.findViewById(R.id.content_container);
      if (contentContainer == null) {
        id = R.id.content_container;
        break missingId;
      }

      RecyclerView showsRecyclerView = rootView.findViewById(R.id.shows_recycler_view);
      if (showsRecyclerView == null) {
        id = R.id.shows_recycler_view;
        break missingId;
      }

      SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
      if (swipeRefresh == null) {
        id = R.id.swipe_refresh;
        break missingId;
      }

      CustomToolbar toolbarShows = rootView.findViewById(R.id.toolbar_shows);
      if (toolbarShows == null) {
        id = R.id.toolbar_shows;
        break missingId;
      }

      return new FragmentShowsBinding((ConstraintLayout) rootView, container, contentContainer,
          showsRecyclerView, swipeRefresh, toolbarShows);
    }
    // For example, a layout that has everything except toolbar_shows gives a message ending in
    // "com.pelvilor:id/toolbar_shows".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
