/*
 * Wraps the home layout: a ConstraintLayout root that doubles as container, plus a posts recycler
 * view, a swipe-refresh layout and a custom toolbar, all of them required. Both inflate overloads
 * hand the new root to bind. bind checks the recycler view, the swipe refresh and then the
 * toolbar, and throws for the first one it finds null.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;
import com.pelvilor.ui.views.CustomToolbar;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView postsRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final CustomToolbar toolbarHome;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull RecyclerView postsRecyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull CustomToolbar toolbarHome) {
    this.rootView = rootView;
    this.container = container;
    this.postsRecyclerView = postsRecyclerView;
    this.swipeRefresh = swipeRefresh;
    this.toolbarHome = toolbarHome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a parent and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is the container, so a root of another type throws ClassCastException before any
      // child is looked up.
      ConstraintLayout container = (ConstraintLayout) rootView;

      RecyclerView postsRecyclerView = rootView.findViewById(R.id.posts_recycler_view);
      if (postsRecyclerView == null) {
        id = R.id.posts_recycler_view;
        break missingId;
      }

      SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
      if (swipeRefresh == null) {
        id = R.id.swipe_refresh;
        break missingId;
      }

      CustomToolbar toolbarHome = rootView.findViewById(R.id.toolbar_home);
      if (toolbarHome == null) {
        id = R.id.toolbar_home;
        break missingId;
      }

      return new FragmentHomeBinding((ConstraintLayout) rootView, container, postsRecyclerView,
          swipeRefresh, toolbarHome);
    }
    // For example, if posts_recycler_view and toolbar_home are both absent, id holds
    // posts_recycler_view because its check runs first, and the message names only that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
