/*
 * Binds the settings layout: a NestedScrollView root holding a container, a settings list and an
 * app-version text view, all required. Unlike the home and shows bindings, container is found by
 * id rather than taken from the root, so rootView and container are different views. bind checks
 * the container, the list and then the text view, and throws for the first one missing.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pelvilor.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView settingList;

  @NonNull
  public final TextView textAppVersion;

  private FragmentSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout container, @NonNull RecyclerView settingList,
      @NonNull TextView textAppVersion) {
    this.rootView = rootView;
    this.container = container;
    this.settingList = settingList;
    this.textAppVersion = textAppVersion;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Because container is looked up by id, a tree without R.id.container fails here even though
      // a root view exists.
      ConstraintLayout container = rootView.findViewById(R.id.container);
      if (container == null) {
        id = R.id.container;
        break missingId;
      }

      RecyclerView settingList = rootView.findViewById(R.id.setting_list);
      if (settingList == null) {
        id = R.id.setting_list;
        break missingId;
      }

      TextView textAppVersion = rootView.findViewById(R.id.text_app_version);
      if (textAppVersion == null) {
        id = R.id.text_app_version;
        break missingId;
      }

      // The NestedScrollView cast runs last, so a root of the wrong type shows up only after all
      // three children were found.
      return new FragmentSettingsBinding((NestedScrollView) rootView, container, settingList,
          textAppVersion);
    }
    // For example, a layout lacking only the list gives a message ending in
    // "com.pelvilor:id/setting_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
