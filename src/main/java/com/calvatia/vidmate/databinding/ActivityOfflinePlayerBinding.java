/*
 * Binds the activity_offline_player layout, whose root is a FrameLayout, to typed fields for a
 * Media3 PlayerView, custom playback controls with a seek bar and time text, and title and path
 * texts. inflate builds the view tree and passes it to bind, which looks up 14 children by id in a
 * fixed order. bind throws at the first missing id; otherwise it casts the root and builds the
 * instance through the private constructor. Every field is therefore non-null and final, and none
 * of the views is configured here.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class ActivityOfflinePlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final FrameLayout customControls;

  @NonNull
  public final TextView folderPath;

  @NonNull
  public final FrameLayout fullPlayerHolder;

  @NonNull
  public final TextView fullscreenButton;

  @NonNull
  public final FrameLayout offlineBannerContainer;

  @NonNull
  public final TextView playPauseButton;

  /**
   * The binding sets no max, progress or change listener on the seek bar.
   */
  @NonNull
  public final SeekBar playerSeekBar;

  @NonNull
  public final TextView playerTimeText;

  /**
   * The binding only finds this view and attaches no player to it, so it plays nothing until a
   * player is set on it.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView topTitle;

  @NonNull
  public final LinearLayout videoInfoPanel;

  @NonNull
  public final TextView videoTitle;

  /**
   * The constructor is private, so each field comes from a bind call that has already found it and
   * checked its type.
   */
  private ActivityOfflinePlayerBinding(@NonNull FrameLayout rootView, @NonNull TextView backButton,
      @NonNull LinearLayout contentRoot, @NonNull FrameLayout customControls,
      @NonNull TextView folderPath, @NonNull FrameLayout fullPlayerHolder,
      @NonNull TextView fullscreenButton, @NonNull FrameLayout offlineBannerContainer,
      @NonNull TextView playPauseButton, @NonNull SeekBar playerSeekBar,
      @NonNull TextView playerTimeText, @NonNull PlayerView playerView, @NonNull TextView topTitle,
      @NonNull LinearLayout videoInfoPanel, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.contentRoot = contentRoot;
    this.customControls = customControls;
    this.folderPath = folderPath;
    this.fullPlayerHolder = fullPlayerHolder;
    this.fullscreenButton = fullscreenButton;
    this.offlineBannerContainer = offlineBannerContainer;
    this.playPauseButton = playPauseButton;
    this.playerSeekBar = playerSeekBar;
    this.playerTimeText = playerTimeText;
    this.playerView = playerView;
    this.topTitle = topTitle;
    this.videoInfoPanel = videoInfoPanel;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfflinePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the caller must add getRoot() to a window or container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfflinePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false gives the root layout params suited to
    // parent without adding it. addView below then adds it only on request, and in that case
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_offline_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfflinePlayerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The break leaves id holding the lookup that failed. If playerView were missing, the ten
    // lookups before it pass, id becomes R.id.playerView, and topTitle, videoInfoPanel and
    // videoTitle are never searched.
    missingId: {
      id = R.id.backButton;
      // The target type is inferred from the local variable. An element with this id that is not a
      // TextView therefore causes a ClassCastException rather than a missing-view error.
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.contentRoot;
      LinearLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.customControls;
      FrameLayout customControls = ViewBindings.findChildViewById(rootView, id);
      if (customControls == null) {
        break missingId;
      }

      id = R.id.folderPath;
      TextView folderPath = ViewBindings.findChildViewById(rootView, id);
      if (folderPath == null) {
        break missingId;
      }

      id = R.id.fullPlayerHolder;
      FrameLayout fullPlayerHolder = ViewBindings.findChildViewById(rootView, id);
      if (fullPlayerHolder == null) {
        break missingId;
      }

      id = R.id.fullscreenButton;
      TextView fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.offlineBannerContainer;
      FrameLayout offlineBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (offlineBannerContainer == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      TextView playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.playerSeekBar;
      SeekBar playerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (playerSeekBar == null) {
        break missingId;
      }

      id = R.id.playerTimeText;
      TextView playerTimeText = ViewBindings.findChildViewById(rootView, id);
      if (playerTimeText == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.topTitle;
      TextView topTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTitle == null) {
        break missingId;
      }

      id = R.id.videoInfoPanel;
      LinearLayout videoInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (videoInfoPanel == null) {
        break missingId;
      }

      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all 14 lookups succeed, so a root of another
      // class fails here with a ClassCastException.
      return new ActivityOfflinePlayerBinding((FrameLayout) rootView, backButton, contentRoot,
          customControls, folderPath, fullPlayerHolder, fullscreenButton, offlineBannerContainer,
          playPauseButton, playerSeekBar, playerTimeText, playerView, topTitle, videoInfoPanel,
          videoTitle);
    }
    // The id is converted to its package:id/name form, so the exception names the missing view
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
