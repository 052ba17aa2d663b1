/*
 * Binds a dialog layout whose LinearLayout root holds two AppCompat buttons and a RecyclerView;
 * the root is also exposed as container. inflate creates the tree and bind checks each required
 * child, throwing with the resource name of the first one missing.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class FragmentCastListDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton buttonCancel;

  @NonNull
  public final AppCompatButton buttonStopCasting;

  /**
   * Same object as rootView; bind gets it by casting the root, not by finding an ID.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentCastListDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton buttonCancel, @NonNull AppCompatButton buttonStopCasting,
      @NonNull LinearLayout container, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonStopCasting = buttonStopCasting;
    this.container = container;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCastListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCastListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false; with attachToParent true the root is added below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_cast_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCastListDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_cancel;
      AppCompatButton buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_stop_casting;
      AppCompatButton buttonStopCasting = rootView.findViewById(id);
      if (buttonStopCasting == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it cannot reach the missing-ID path; id still
      // holds button_stop_casting at this point.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.recycler_view;
      // A view of another class at recycler_view makes this assignment throw ClassCastException
      // instead of breaking out.
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentCastListDialogBinding((LinearLayout) rootView, buttonCancel,
          buttonStopCasting, container, recyclerView);
    }
    // Reached only by a break, with id naming the failed lookup, for example recycler_view when
    // both buttons were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
