/*
 * Binds the player layout by inflating R.layout.recount_player directly into a caller-supplied
 * parent and then searching that parent for twelve views. These include the content frame, the
 * subtitle view, the control view, the overlays and the thumbnail. Unlike the detached inflate
 * pattern, the root held here is the parent itself, typed as a plain View, so the binding
 * describes children that live inside the caller's container. bind checks each ID in turn and
 * throws a NullPointerException naming the first missing one. Otherwise every public field is
 * non-null.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.pelvilor.R;
import com.pelvilor.player.RecountPlayerControlView;

import java.util.Objects;

public final class RecountPlayerBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class, because inflate passes in the parent container,
   * whose concrete type this class does not fix.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar buffering;

  @NonNull
  public final FrameLayout exoAdOverlay;

  @NonNull
  public final ImageView exoArtwork;

  @NonNull
  public final AspectRatioFrameLayout exoContentFrame;

  @NonNull
  public final RecountPlayerControlView exoController;

  @NonNull
  public final View exoControllerPlaceholder;

  @NonNull
  public final TextView exoErrorMessage;

  @NonNull
  public final FrameLayout exoOverlay;

  @NonNull
  public final View exoShutter;

  @NonNull
  public final SubtitleView exoSubtitles;

  @NonNull
  public final TextView rewindForwardDuration;

  @NonNull
  public final ImageView thumbnail;

  private RecountPlayerBinding(@NonNull View rootView, @NonNull ProgressBar buffering,
      @NonNull FrameLayout exoAdOverlay, @NonNull ImageView exoArtwork,
      @NonNull AspectRatioFrameLayout exoContentFrame, @NonNull RecountPlayerControlView exoController,
      @NonNull View exoControllerPlaceholder, @NonNull TextView exoErrorMessage,
      @NonNull FrameLayout exoOverlay, @NonNull View exoShutter,
      @NonNull SubtitleView exoSubtitles, @NonNull TextView rewindForwardDuration,
      @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.buffering = buffering;
    this.exoAdOverlay = exoAdOverlay;
    this.exoArtwork = exoArtwork;
    this.exoContentFrame = exoContentFrame;
    this.exoController = exoController;
    this.exoControllerPlaceholder = exoControllerPlaceholder;
    this.exoErrorMessage = exoErrorMessage;
    this.exoOverlay = exoOverlay;
    this.exoShutter = exoShutter;
    this.exoSubtitles = exoSubtitles;
    this.rewindForwardDuration = rewindForwardDuration;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecountPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is inflated into it and it becomes the binding's
    // root, so a null fails early here with the message "parent".
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated content to parent because parent is non-null;
    // the returned view is ignored because the lookups below search from parent.
    inflater.inflate(R.layout.recount_player, parent);
    // Binding from parent means findViewById also searches any views the parent already held, so
    // an ID match may come from them as well as from the newly inflated content.
    return bind(parent);
  }

  @NonNull
  public static RecountPlayerBinding bind(@NonNull View rootView) {
    int id;
    // id records the lookup in progress, and a null result jumps to the throw below with that ID.
    // The order here fixes which ID is reported when several are absent; for instance, buffering
    // is reported before exo_ad_overlay.
    missingId: {
      id = R.id.buffering;
      ProgressBar buffering = rootView.findViewById(id);
      if (buffering == null) {
        break missingId;
      }

      id = R.id.exo_ad_overlay;
      FrameLayout exoAdOverlay = rootView.findViewById(id);
      if (exoAdOverlay == null) {
        break missingId;
      }

      id = R.id.exo_artwork;
      ImageView exoArtwork = rootView.findViewById(id);
      if (exoArtwork == null) {
        break missingId;
      }

      id = R.id.exo_content_frame;
      AspectRatioFrameLayout exoContentFrame = rootView.findViewById(id);
      if (exoContentFrame == null) {
        break missingId;
      }

      id = R.id.exo_controller;
      RecountPlayerControlView exoController = rootView.findViewById(id);
      if (exoController == null) {
        break missingId;
      }

      id = R.id.exo_controller_placeholder;
      View exoControllerPlaceholder = rootView.findViewById(id);
      if (exoControllerPlaceholder == null) {
        break missingId;
      }

      id = R.id.exo_error_message;
      TextView exoErrorMessage = rootView.findViewById(id);
      if (exoErrorMessage == null) {
        break missingId;
      }

      id = R.id.exo_overlay;
      FrameLayout exoOverlay = rootView.findViewById(id);
      if (exoOverlay == null) {
        break missingId;
      }

      id = R.id.exo_shutter;
      View exoShutter = rootView.findViewById(id);
      if (exoShutter == null) {
        break missingId;
      }

      id = R.id.exo_subtitles;
      SubtitleView exoSubtitles = rootView.findViewById(id);
      if (exoSubtitles == null) {
        break missingId;
      }

      id = R.id.rewind_forward_duration;
      TextView rewindForwardDuration = rootView.findViewById(id);
      if (rewindForwardDuration == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      // Reaching this line means all twelve lookups returned views, which matches the @NonNull
      // annotations on the fields.
      return new RecountPlayerBinding(rootView, buffering, exoAdOverlay, exoArtwork,
          exoContentFrame, exoController, exoControllerPlaceholder, exoErrorMessage, exoOverlay,
          exoShutter, exoSubtitles, rewindForwardDuration, thumbnail);
    }
    // Turns the last attempted ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
