/*
 * Holds typed references to a ConstraintLayout layout with a toolbar, a pill, a refreshable posts
 * list, a container and a footer banner. inflate creates the layout and hands its root to bind.
 * bind finds all six child views and stops at the first one that is missing. The binding stores
 * the references once, and getRoot returns the root for the caller to place in the UI.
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
import com.pelvilor.ui.views.FooterBanner;
import com.pelvilor.ui.views.PillView;

public final class FragmentWireBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FooterBanner footerBanner;

  @NonNull
  public final PillView pill;

  @NonNull
  public final RecyclerView postsRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final CustomToolbar toolbarWire;

  private FragmentWireBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull FooterBanner footerBanner,
      @NonNull PillView pill, @NonNull RecyclerView postsRecyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull CustomToolbar toolbarWire) {
    this.rootView = rootView;
    this.container = container;
    this.footerBanner = footerBanner;
    this.pill = pill;
    this.postsRecyclerView = postsRecyclerView;
    this.swipeRefresh = swipeRefresh;
    this.toolbarWire = toolbarWire;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWireBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout with no parent, so the root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_wire, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWireBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Runs six required lookups in the order container, footer_banner, pill, posts_recycler_view,
    // swipe_refresh, toolbar_wire. id is reassigned before each one, so the break carries the view
    // that failed.
    missingId: {
      id = R.id.container;
      ConstraintLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.footer_banner;
      FooterBanner footerBanner = rootView.findViewById(id);
      if (footerBanner == null) {
        break missingId;
      }

      id = R.id.pill;
      PillView pill = rootView.findViewById(id);
      if (pill == null) {
        break missingId;
      }

      id = R.id.posts_recycler_view;
      RecyclerView postsRecyclerView = rootView.findViewById(id);
      if (postsRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      // If swipe_refresh is missing and everything before it is present, id is left as
      // R.id.swipe_refresh and toolbar_wire is never looked up.
      SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar_wire;
      CustomToolbar toolbarWire = rootView.findViewById(id);
      if (toolbarWire == null) {
        break missingId;
      }

      // The binding is built only after all six views are found. Casting throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new FragmentWireBinding((ConstraintLayout) rootView, container, footerBanner, pill,
          postsRecyclerView, swipeRefresh, toolbarWire);
    }
    // getResourceName itself throws Resources.NotFoundException if these resources do not know the
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
