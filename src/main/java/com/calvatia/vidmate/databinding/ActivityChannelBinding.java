/*
 * Typed view holder for the activity_channel layout, built by inflate and then bind. bind checks
 * each required child id in sequence and passes the views to the private constructor only when all
 * of them exist. Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class ActivityChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backButton;

  /**
   * Both an ImageView and a TextView are bound for the avatar; this class does not choose which
   * one is shown.
   */
  @NonNull
  public final ImageView channelAvatarImage;

  @NonNull
  public final TextView channelAvatarText;

  @NonNull
  public final TextView channelSubtitle;

  @NonNull
  public final TextView channelTitle;

  /**
   * A RecyclerView, so the caller must still give it a layout manager and adapter; bind only finds
   * it.
   */
  @NonNull
  public final RecyclerView channelVideoList;

  @NonNull
  public final TextView loadingText;

  private ActivityChannelBinding(@NonNull LinearLayout rootView, @NonNull TextView backButton,
      @NonNull ImageView channelAvatarImage, @NonNull TextView channelAvatarText,
      @NonNull TextView channelSubtitle, @NonNull TextView channelTitle,
      @NonNull RecyclerView channelVideoList, @NonNull TextView loadingText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.channelAvatarImage = channelAvatarImage;
    this.channelAvatarText = channelAvatarText;
    this.channelSubtitle = channelSubtitle;
    this.channelTitle = channelTitle;
    this.channelVideoList = channelVideoList;
    this.loadingText = loadingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies only layout params here; attaching happens on the next line and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup so the error after the labeled block can name the one that was
    // missing.
    int id;
    missingId: {
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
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

      id = R.id.channelSubtitle;
      TextView channelSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (channelSubtitle == null) {
        break missingId;
      }

      id = R.id.channelTitle;
      TextView channelTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelTitle == null) {
        break missingId;
      }

      id = R.id.channelVideoList;
      // As with every lookup here, a view with this id but a different class fails the assignment
      // with ClassCastException instead of the missing-view error.
      RecyclerView channelVideoList = ViewBindings.findChildViewById(rootView, id);
      if (channelVideoList == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; rootView must itself be a LinearLayout or the
      // cast throws.
      return new ActivityChannelBinding((LinearLayout) rootView, backButton, channelAvatarImage,
          channelAvatarText, channelSubtitle, channelTitle, channelVideoList, loadingText);
    }
    // getResourceName turns the saved id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
