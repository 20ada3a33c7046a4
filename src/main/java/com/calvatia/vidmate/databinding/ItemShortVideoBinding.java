/*
 * Inflates or wraps the item_short_video layout and exposes ten child views beside its FrameLayout
 * root: a media3 PlayerView, an ImageView, six TextViews and two LinearLayouts named shortActions
 * and shortInfoPanel. inflate builds the tree and passes it to bind, which searches for each child
 * by id in a fixed order and returns only when all ten were found. The first absent view stops the
 * search and raises a NullPointerException naming it, so a returned binding never holds a null
 * field.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class ItemShortVideoBinding implements ViewBinding {
  /**
   * bind casts the given view to FrameLayout to fill this, so the layout root must be a
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout shortActions;

  @NonNull
  public final TextView shortChannel;

  @NonNull
  public final TextView shortDownloadButton;

  @NonNull
  public final LinearLayout shortInfoPanel;

  @NonNull
  public final TextView shortLikeButton;

  @NonNull
  public final TextView shortPlayPause;

  @NonNull
  public final PlayerView shortPlayerView;

  @NonNull
  public final TextView shortShareButton;

  @NonNull
  public final ImageView shortThumbnail;

  @NonNull
  public final TextView shortTitle;

  /**
   * Private, so instances come only from bind once all ten views were found.
   */
  private ItemShortVideoBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout shortActions, @NonNull TextView shortChannel,
      @NonNull TextView shortDownloadButton, @NonNull LinearLayout shortInfoPanel,
      @NonNull TextView shortLikeButton, @NonNull TextView shortPlayPause,
      @NonNull PlayerView shortPlayerView, @NonNull TextView shortShareButton,
      @NonNull ImageView shortThumbnail, @NonNull TextView shortTitle) {
    this.rootView = rootView;
    this.shortActions = shortActions;
    this.shortChannel = shortChannel;
    this.shortDownloadButton = shortDownloadButton;
    this.shortInfoPanel = shortInfoPanel;
    this.shortLikeButton = shortLikeButton;
    this.shortPlayPause = shortPlayPause;
    this.shortPlayerView = shortPlayerView;
    this.shortShareButton = shortShareButton;
    this.shortThumbnail = shortThumbnail;
    this.shortTitle = shortTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated unattached and gets no parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand below; parent must be non-null when attachToParent is
    // true, or addView throws.
    View root = inflater.inflate(R.layout.item_short_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShortVideoBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.shortActions;
      LinearLayout shortActions = ViewBindings.findChildViewById(rootView, id);
      if (shortActions == null) {
        break missingId;
      }

      id = R.id.shortChannel;
      TextView shortChannel = ViewBindings.findChildViewById(rootView, id);
      if (shortChannel == null) {
        break missingId;
      }

      id = R.id.shortDownloadButton;
      TextView shortDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (shortDownloadButton == null) {
        break missingId;
      }

      id = R.id.shortInfoPanel;
      LinearLayout shortInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (shortInfoPanel == null) {
        break missingId;
      }

      id = R.id.shortLikeButton;
      TextView shortLikeButton = ViewBindings.findChildViewById(rootView, id);
      if (shortLikeButton == null) {
        break missingId;
      }

      id = R.id.shortPlayPause;
      TextView shortPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (shortPlayPause == null) {
        break missingId;
      }

      // The PlayerView is found like any other child; a layout without it fails here, after the
      // six views searched before it were found.
      id = R.id.shortPlayerView;
      PlayerView shortPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (shortPlayerView == null) {
        break missingId;
      }

      id = R.id.shortShareButton;
      TextView shortShareButton = ViewBindings.findChildViewById(rootView, id);
      if (shortShareButton == null) {
        break missingId;
      }

      id = R.id.shortThumbnail;
      ImageView shortThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (shortThumbnail == null) {
        break missingId;
      }

      id = R.id.shortTitle;
      TextView shortTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortTitle == null) {
        break missingId;
      }

      // The FrameLayout cast comes last, so a root of another type throws ClassCastException only
      // after every lookup passed.
      return new ItemShortVideoBinding((FrameLayout) rootView, shortActions, shortChannel,
          shortDownloadButton, shortInfoPanel, shortLikeButton, shortPlayPause, shortPlayerView,
          shortShareButton, shortThumbnail, shortTitle);
    }
    // getResourceName turns id into its full name; if shortTitle alone is missing, all nine
    // earlier lookups pass and the message ends in id/shortTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
