/*
 * Binds the video_info layout: it inflates a view tree or accepts one, looks up four children and
 * returns them with the ConstraintLayout root. Only the recycler view must exist. The
 * lost-connection section, the text and the spinner are stored as null when absent, so callers
 * must null-check those three fields.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class VideoInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final FragmentLostConnectionBinding lostConnection;

  @Nullable
  public final TextView moreText;

  @Nullable
  public final ProgressBar spinner;

  @NonNull
  public final RecyclerView upNextRecyclerView;

  private VideoInfoBinding(@NonNull ConstraintLayout rootView,
      @Nullable FragmentLostConnectionBinding lostConnection, @Nullable TextView moreText,
      @Nullable ProgressBar spinner, @NonNull RecyclerView upNextRecyclerView) {
    this.rootView = rootView;
    this.lostConnection = lostConnection;
    this.moreText = moreText;
    this.spinner = spinner;
    this.upNextRecyclerView = upNextRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while attach stays false. When attachToParent is true,
    // the addView call that follows needs a non-null parent.
    View root = inflater.inflate(R.layout.video_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoInfoBinding bind(@NonNull View rootView) {
    // Only the recycler view is required; the other views may be absent in some layouts.
    int id;
    missingId: {
      id = R.id.lost_connection;
      FragmentLostConnectionBinding lostConnection;
      View lostConnectionView = rootView.findViewById(id);
      // The subtree found under this ID is passed to the nested binding's bind instead of being
      // kept as a plain View.
      if (lostConnectionView != null) {
        lostConnection = FragmentLostConnectionBinding.bind(lostConnectionView);
      } else {
        lostConnection = null;
      }

      id = R.id.more_text;
      TextView moreText = rootView.findViewById(id);

      id = R.id.spinner;
      ProgressBar spinner = rootView.findViewById(id);

      id = R.id.up_next_recycler_view;
      RecyclerView upNextRecyclerView = rootView.findViewById(id);
      if (upNextRecyclerView == null) {
        break missingId;
      }

      return new VideoInfoBinding((ConstraintLayout) rootView, lostConnection, moreText, spinner,
          upNextRecyclerView);
    }
    // Only the up_next_recycler_view lookup can break out of the block, so id always holds that ID
    // here and the message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
