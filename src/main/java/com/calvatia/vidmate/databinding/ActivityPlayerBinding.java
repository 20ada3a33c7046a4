/*
 * Holds typed references to the views of the activity_player layout, so callers reach them without
 * repeated id lookups. A caller can inflate the layout through either inflate overload, which both
 * end in bind, or hand an already inflated root straight to bind. bind looks up every required id
 * under the root, in the order the ids are written below, and only then calls the private
 * constructor. An instance therefore exists only when all views were found; otherwise bind throws
 * a NullPointerException naming the first missing id. The root itself must be a FrameLayout,
 * because bind casts it to that type.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

/**
 * Instances are immutable: every field is final and is set once by the private constructor, which
 * only bind calls, after checking each view for null.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The layout's top view is kept private and exposed only through getRoot, typed as FrameLayout
   * rather than plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout channelAvatarHolder;

  @NonNull
  public final ImageView channelAvatarImage;

  @NonNull
  public final TextView channelAvatarText;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final LinearLayout channelRow;

  @NonNull
  public final TextView channelSubText;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final FrameLayout customControls;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout descriptionCard;

  @NonNull
  public final TextView descriptionHeader;

  @NonNull
  public final TextView downloadButton;

  @NonNull
  public final FrameLayout fullPlayerHolder;

  @NonNull
  public final TextView fullscreenButton;

  @NonNull
  public final TextView likeButton;

  @NonNull
  public final NestedScrollView mainScroll;

  @NonNull
  public final TextView miniCloseButton;

  @NonNull
  public final TextView miniExpandButton;

  @NonNull
  public final TextView miniModeButton;

  @NonNull
  public final TextView miniPlayButton;

  @NonNull
  public final LinearLayout miniPlayerCard;

  @NonNull
  public final FrameLayout miniPlayerHolder;

  @NonNull
  public final TextView miniTitle;

  @NonNull
  public final TextView playPauseButton;

  @NonNull
  public final SeekBar playerSeekBar;

  @NonNull
  public final TextView playerTimeText;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView recommendedTitle;

  @NonNull
  public final RecyclerView relatedList;

  @NonNull
  public final TextView settingsButton;

  @NonNull
  public final TextView shareButton;

  @NonNull
  public final TextView subscribeButton;

  @NonNull
  public final TextView videoMeta;

  @NonNull
  public final TextView videoTitle;

  /**
   * Arguments are matched by position. Many neighbouring parameters share the TextView type, so
   * swapping two of them in the call in bind would still compile but would wire those fields to
   * each other's views.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout channelAvatarHolder, @NonNull ImageView channelAvatarImage,
      @NonNull TextView channelAvatarText, @NonNull TextView channelName,
      @NonNull LinearLayout channelRow, @NonNull TextView channelSubText,
      @NonNull LinearLayout contentRoot, @NonNull FrameLayout customControls,
      @NonNull TextView description, @NonNull LinearLayout descriptionCard,
      @NonNull TextView descriptionHeader, @NonNull TextView downloadButton,
      @NonNull FrameLayout fullPlayerHolder, @NonNull TextView fullscreenButton,
      @NonNull TextView likeButton, @NonNull NestedScrollView mainScroll,
      @NonNull TextView miniCloseButton, @NonNull TextView miniExpandButton,
      @NonNull TextView miniModeButton, @NonNull TextView miniPlayButton,
      @NonNull LinearLayout miniPlayerCard, @NonNull FrameLayout miniPlayerHolder,
      @NonNull TextView miniTitle, @NonNull TextView playPauseButton,
      @NonNull SeekBar playerSeekBar, @NonNull TextView playerTimeText,
      @NonNull PlayerView playerView, @NonNull TextView recommendedTitle,
      @NonNull RecyclerView relatedList, @NonNull TextView settingsButton,
      @NonNull TextView shareButton, @NonNull TextView subscribeButton,
      @NonNull TextView videoMeta, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.channelAvatarHolder = channelAvatarHolder;
    this.channelAvatarImage = channelAvatarImage;
    this.channelAvatarText = channelAvatarText;
    this.channelName = channelName;
    this.channelRow = channelRow;
    this.channelSubText = channelSubText;
    this.contentRoot = contentRoot;
    this.customControls = customControls;
    this.description = description;
    this.descriptionCard = descriptionCard;
    this.descriptionHeader = descriptionHeader;
    this.downloadButton = downloadButton;
    this.fullPlayerHolder = fullPlayerHolder;
    this.fullscreenButton = fullscreenButton;
    this.likeButton = likeButton;
    this.mainScroll = mainScroll;
    this.miniCloseButton = miniCloseButton;
    this.miniExpandButton = miniExpandButton;
    this.miniModeButton = miniModeButton;
    this.miniPlayButton = miniPlayButton;
    this.miniPlayerCard = miniPlayerCard;
    this.miniPlayerHolder = miniPlayerHolder;
    this.miniTitle = miniTitle;
    this.playPauseButton = playPauseButton;
    this.playerSeekBar = playerSeekBar;
    this.playerTimeText = playerTimeText;
    this.playerView = playerView;
    this.recommendedTitle = recommendedTitle;
    this.relatedList = relatedList;
    this.settingsButton = settingsButton;
    this.shareButton = shareButton;
    this.subscribeButton = subscribeButton;
    this.videoMeta = videoMeta;
    this.videoTitle = videoTitle;
  }

  /**
   * Returns the exact view that was passed to bind, already narrowed to FrameLayout by the cast
   * made there.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build layout parameters from, so the
   * root's layout_ attributes from the XML are not turned into LayoutParams here.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create LayoutParams that fit it, but attachToRoot
    // is fixed at false; attaching is done by the explicit addView below instead.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // attachToParent set to true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so the root is already inside the parent even if bind then throws
    // for a missing view.
    return bind(root);
  }

  /**
   * Works on any root whose subtree holds the required ids, whether it came from inflate or was
   * built elsewhere. Each lookup goes through ViewBindings.findChildViewById, and the first null
   * result ends the search.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // id is assigned before each lookup, so when a break leaves the block it already holds the id
    // that failed. For example, if channelAvatarHolder is found but channelAvatarImage is not, the
    // break at the second check leaves id equal to R.id.channelAvatarImage.
    missingId: {
      id = R.id.channelAvatarHolder;
      // findChildViewById is generic, so the declared type on the left decides the cast. If the
      // view with this id is not a FrameLayout, the assignment throws ClassCastException instead
      // of taking the missing-id path.
      FrameLayout channelAvatarHolder = ViewBindings.findChildViewById(rootView, id);
      if (channelAvatarHolder == null) {
        break missingId;
      }

      id = R.id.channelAvatarImage;
      ImageView channelAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (channelAvatarImage == null) {
        break missingId;
      }

      id = R.id.channelAvatarText;
      TextView channelAvatarText = ViewBindings.findChildViewById(rootView, id);
      if (channelAvatarText == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channelRow;
      LinearLayout channelRow = ViewBindings.findChildViewById(rootView, id);
      if (channelRow == null) {
        break missingId;
      }

      id = R.id.channelSubText;
      TextView channelSubText = ViewBindings.findChildViewById(rootView, id);
      if (channelSubText == null) {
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

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.descriptionCard;
      LinearLayout descriptionCard = ViewBindings.findChildViewById(rootView, id);
      if (descriptionCard == null) {
        break missingId;
      }

      id = R.id.descriptionHeader;
      TextView descriptionHeader = ViewBindings.findChildViewById(rootView, id);
      if (descriptionHeader == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      TextView downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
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

      id = R.id.likeButton;
      TextView likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      // NestedScrollView comes from androidx.core, so the layout must use that class and not the
      // platform ScrollView, or this assignment fails its cast.
      id = R.id.mainScroll;
      NestedScrollView mainScroll = ViewBindings.findChildViewById(rootView, id);
      if (mainScroll == null) {
        break missingId;
      }

      id = R.id.miniCloseButton;
      TextView miniCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (miniCloseButton == null) {
        break missingId;
      }

      id = R.id.miniExpandButton;
      TextView miniExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (miniExpandButton == null) {
        break missingId;
      }

      id = R.id.miniModeButton;
      TextView miniModeButton = ViewBindings.findChildViewById(rootView, id);
      if (miniModeButton == null) {
        break missingId;
      }

      id = R.id.miniPlayButton;
      TextView miniPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayButton == null) {
        break missingId;
      }

      id = R.id.miniPlayerCard;
      LinearLayout miniPlayerCard = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerCard == null) {
        break missingId;
      }

      id = R.id.miniPlayerHolder;
      FrameLayout miniPlayerHolder = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerHolder == null) {
        break missingId;
      }

      id = R.id.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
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

      // Like every lookup here, the media3 PlayerView is checked only for presence; bind does not
      // connect it to any player.
      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.recommendedTitle;
      TextView recommendedTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendedTitle == null) {
        break missingId;
      }

      // The RecyclerView is bound without an adapter or layout manager; bind only finds it, and
      // setting those is left to the caller.
      id = R.id.relatedList;
      RecyclerView relatedList = ViewBindings.findChildViewById(rootView, id);
      if (relatedList == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      TextView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      TextView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.subscribeButton;
      TextView subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.videoMeta;
      TextView videoMeta = ViewBindings.findChildViewById(rootView, id);
      if (videoMeta == null) {
        break missingId;
      }

      // This is the last check, so reaching the return below means every lookup above succeeded.
      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException when the layout's root is some other
      // type. The argument order must follow the constructor's parameter list exactly.
      return new ActivityPlayerBinding((FrameLayout) rootView, channelAvatarHolder,
          channelAvatarImage, channelAvatarText, channelName, channelRow, channelSubText,
          contentRoot, customControls, description, descriptionCard, descriptionHeader,
          downloadButton, fullPlayerHolder, fullscreenButton, likeButton, mainScroll,
          miniCloseButton, miniExpandButton, miniModeButton, miniPlayButton, miniPlayerCard,
          miniPlayerHolder, miniTitle, playPauseButton, playerSeekBar, playerTimeText, playerView,
          recommendedTitle, relatedList, settingsButton, shareButton, subscribeButton, videoMeta,
          videoTitle);
    }
    // getResourceName turns the numeric id into its full name, in the form package:type/entry, so
    // the message names the view rather than a number. It throws Resources.NotFoundException if
    // the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned: the first missing id aborts bind, with the resolved
    // name appended to the fixed message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
