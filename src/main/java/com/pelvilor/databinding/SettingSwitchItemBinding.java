/*
 * Wraps a settings row with a switch: inflate builds R.layout.setting_switch_item, optionally
 * attaches it, and passes the root to bind. bind looks up the description, switch and title views
 * under a ConstraintLayout root, in that order. The first missing view ends binding with a
 * NullPointerException naming its ID, so a returned binding always has all three views.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class SettingSwitchItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final SwitchCompat switchButton;

  @NonNull
  public final TextView title;

  private SettingSwitchItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull SwitchCompat switchButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.switchButton = switchButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingSwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingSwitchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSwitchItemBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks here with id set to that view's ID. For example, a missing
    // switch_button leaves id as R.id.switch_button for the message.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.switch_button;
      SwitchCompat switchButton = rootView.findViewById(id);
      if (switchButton == null) {
        break missingId;
      }

      // Checked last, so if both switch_button and title are missing, the error names
      // switch_button.
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout root; any other type fails with
      // ClassCastException.
      return new SettingSwitchItemBinding((ConstraintLayout) rootView, description, switchButton,
          title);
    }
    // Converts the failed ID to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
