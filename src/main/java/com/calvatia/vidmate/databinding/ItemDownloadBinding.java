/*
 * Inflates or wraps the item_download layout and exposes its nine child views, among them text
 * labels, a ProgressBar, an ImageView and the runningActions LinearLayout, beside the LinearLayout
 * root. inflate builds the view tree and hands it to bind, which checks the children in a fixed
 * order and returns only when all nine were found. A view missing from the layout ends the lookups
 * at that point and throws with its resource name, so callers never receive a half-filled binding.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class ItemDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionCancel;

  @NonNull
  public final TextView actionMenu;

  @NonNull
  public final TextView actionPauseResume;

  @NonNull
  public final TextView downloadFile;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView downloadStatus;

  @NonNull
  public final ImageView downloadThumbnail;

  @NonNull
  public final TextView downloadTitle;

  @NonNull
  public final LinearLayout runningActions;

  /**
   * Private, so each instance comes from bind, where every argument has already been checked for
   * null.
   */
  private ItemDownloadBinding(@NonNull LinearLayout rootView, @NonNull TextView actionCancel,
      @NonNull TextView actionMenu, @NonNull TextView actionPauseResume,
      @NonNull TextView downloadFile, @NonNull ProgressBar downloadProgress,
      @NonNull TextView downloadStatus, @NonNull ImageView downloadThumbnail,
      @NonNull TextView downloadTitle, @NonNull LinearLayout runningActions) {
    this.rootView = rootView;
    this.actionCancel = actionCancel;
    this.actionMenu = actionMenu;
    this.actionPauseResume = actionPauseResume;
    this.downloadFile = downloadFile;
    this.downloadProgress = downloadProgress;
    this.downloadStatus = downloadStatus;
    this.downloadThumbnail = downloadThumbnail;
    this.downloadTitle = downloadTitle;
    this.runningActions = runningActions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated detached and gets no parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, then adds by hand when asked; parent is still passed so the root's
    // layout attributes become LayoutParams suited to it.
    View root = inflater.inflate(R.layout.item_download, parent, false);
    // Needs a non-null parent when true; with null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order sets which missing view is reported: if actionCancel and actionMenu exist but
      // actionPauseResume does not, id holds R.id.actionPauseResume when the block is left and the
      // six later views are never searched for.
      id = R.id.actionCancel;
      TextView actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.actionMenu;
      TextView actionMenu = ViewBindings.findChildViewById(rootView, id);
      if (actionMenu == null) {
        break missingId;
      }

      id = R.id.actionPauseResume;
      TextView actionPauseResume = ViewBindings.findChildViewById(rootView, id);
      if (actionPauseResume == null) {
        break missingId;
      }

      id = R.id.downloadFile;
      TextView downloadFile = ViewBindings.findChildViewById(rootView, id);
      if (downloadFile == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.downloadStatus;
      TextView downloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (downloadStatus == null) {
        break missingId;
      }

      id = R.id.downloadThumbnail;
      ImageView downloadThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (downloadThumbnail == null) {
        break missingId;
      }

      id = R.id.downloadTitle;
      TextView downloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadTitle == null) {
        break missingId;
      }

      id = R.id.runningActions;
      LinearLayout runningActions = ViewBindings.findChildViewById(rootView, id);
      if (runningActions == null) {
        break missingId;
      }

      // The cast needs the given view to be a LinearLayout; any other root type throws
      // ClassCastException here, after all nine lookups passed.
      return new ItemDownloadBinding((LinearLayout) rootView, actionCancel, actionMenu,
          actionPauseResume, downloadFile, downloadProgress, downloadStatus, downloadThumbnail,
          downloadTitle, runningActions);
    }
    // getResourceName maps the numeric id to its full name, so the message names the view, such as
    // one ending in id/actionPauseResume for the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
