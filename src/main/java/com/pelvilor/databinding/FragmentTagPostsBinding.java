/*
 * Binds the tag-posts screen: a ConstraintLayout root with a close button, a header, a tag-name
 * text view, a posts container, a posts recycler view, a swipe-refresh layout, a progress spinner
 * and an embedded lost-connection section. Every one of them is required. The embedded section is
 * found by id and then bound through FragmentLostConnectionBinding.bind, which also demands its
 * retry button. Lookups run in field order, and bind throws for the first missing view, naming its
 * resource.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class FragmentTagPostsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ConstraintLayout header;

  /**
   * A nested binding rather than a view; use lostConnection.getRoot() to reach the embedded
   * section and lostConnection.buttonRetry for its button.
   */
  @NonNull
  public final FragmentLostConnectionBinding lostConnection;

  @NonNull
  public final ConstraintLayout postsContainer;

  @NonNull
  public final RecyclerView postsRecyclerView;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tagName;

  private FragmentTagPostsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull ConstraintLayout header,
      @NonNull FragmentLostConnectionBinding lostConnection,
      @NonNull ConstraintLayout postsContainer, @NonNull RecyclerView postsRecyclerView,
      @NonNull ProgressBar spinner, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tagName) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.header = header;
    this.lostConnection = lostConnection;
    this.postsContainer = postsContainer;
    this.postsRecyclerView = postsRecyclerView;
    this.spinner = spinner;
    this.swipeRefresh = swipeRefresh;
    this.tagName = tagName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagPostsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagPostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent supply layout parameters; the root is then added
    // by hand only when attachToParent is set, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tag_posts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagPostsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      ImageView closeButton = rootView.findViewById(R.id.close_button);
      if (closeButton == null) {
        id = R.id.close_button;
        break missingId;
      }

      ConstraintLayout header = rootView.findViewById(R.id.header);
      if (header == null) {
        id = R.id.header;
        break missingId;
      }

      // Kept as a plain View because the nested bind performs its own LinearLayout cast.
      View lostConnection = rootView.findViewById(R.id.lost_connection);
      if (lostConnection == null) {
        id = R.id.lost_connection;
        break missingId;
      }
      // Runs before the posts container and later lookups, so a missing button_retry is reported
      // ahead of any later missing view, and it is reported as this nested binding's exception.
      FragmentLostConnectionBinding lostConnectionBinding = FragmentLostConnectionBinding.bind(lostConnection);

      ConstraintLayout postsContainer = rootView.findViewById(R.id.posts_container);
      if (postsContainer == null) {
        id = R.id.posts_container;
        break missingId;
      }

      RecyclerView postsRecyclerView = rootView.findViewById(R.id.posts_recycler_view);
      if (postsRecyclerView == null) {
        id = R.id.posts_recycler_view;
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

      TextView tagName = rootView.findViewById(R.id.tag_name);
      if (tagName == null) {
        id = R.id.tag_name;
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eight lookups succeed, so a wrong root
      // type is reported last.
      return new FragmentTagPostsBinding((ConstraintLayout) rootView, closeButton, header,
          lostConnectionBinding, postsContainer, postsRecyclerView, spinner, swipeRefresh, tagName);
    }
    // For example, if header and tag_name are both absent, id holds header because its check runs
    // second, after the close button, and the message names only header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
