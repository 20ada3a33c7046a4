/*
 * Holds typed references to the views of the dialog_download_options layout, whose root must be a
 * LinearLayout. Both inflate overloads inflate that layout and pass the root to bind. bind checks
 * each required id in the written order and either returns a fully populated instance or throws a
 * NullPointerException naming the first id it could not find. The fields are final, so a binding
 * always points at the views of the root it was built from.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

/**
 * Only bind creates instances, so every public field is guaranteed non-null once an instance
 * exists.
 */
public final class DialogDownloadOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogClose;

  @NonNull
  public final TextView dialogDuration;

  @NonNull
  public final TextView dialogPath;

  @NonNull
  public final ImageView dialogSmallThumb;

  @NonNull
  public final ImageView dialogThumb;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView downloadActionButton;

  @NonNull
  public final LinearLayout optionContainer;

  /**
   * Arguments are matched by position; the two ImageView parameters and the run of TextView
   * parameters can be swapped without a compile error, so bind's call must follow this order
   * exactly.
   */
  private DialogDownloadOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogClose, @NonNull TextView dialogDuration, @NonNull TextView dialogPath,
      @NonNull ImageView dialogSmallThumb, @NonNull ImageView dialogThumb,
      @NonNull TextView dialogTitle, @NonNull TextView downloadActionButton,
      @NonNull LinearLayout optionContainer) {
    this.rootView = rootView;
    this.dialogClose = dialogClose;
    this.dialogDuration = dialogDuration;
    this.dialogPath = dialogPath;
    this.dialogSmallThumb = dialogSmallThumb;
    this.dialogThumb = dialogThumb;
    this.dialogTitle = dialogTitle;
    this.downloadActionButton = downloadActionButton;
    this.optionContainer = optionContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's LayoutParams here; attaching happens through the explicit
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_download_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // For example, if dialogClose and dialogDuration are found but dialogPath is not, the break at
    // the third check leaves id equal to R.id.dialogPath, and that name appears in the exception.
    missingId: {
      id = R.id.dialogClose;
      TextView dialogClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogClose == null) {
        break missingId;
      }

      id = R.id.dialogDuration;
      TextView dialogDuration = ViewBindings.findChildViewById(rootView, id);
      if (dialogDuration == null) {
        break missingId;
      }

      id = R.id.dialogPath;
      TextView dialogPath = ViewBindings.findChildViewById(rootView, id);
      if (dialogPath == null) {
        break missingId;
      }

      id = R.id.dialogSmallThumb;
      ImageView dialogSmallThumb = ViewBindings.findChildViewById(rootView, id);
      if (dialogSmallThumb == null) {
        break missingId;
      }

      // dialogThumb and dialogSmallThumb are separate ids, and each is looked up and checked on
      // its own; one being present does not satisfy the other.
      id = R.id.dialogThumb;
      ImageView dialogThumb = ViewBindings.findChildViewById(rootView, id);
      if (dialogThumb == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.downloadActionButton;
      TextView downloadActionButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadActionButton == null) {
        break missingId;
      }

      // optionContainer is the last check, so passing it means every required view was found.
      id = R.id.optionContainer;
      LinearLayout optionContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionContainer == null) {
        break missingId;
      }

      // The cast requires the dialog layout's root to be a LinearLayout; any other root type
      // throws ClassCastException here.
      return new DialogDownloadOptionsBinding((LinearLayout) rootView, dialogClose, dialogDuration,
          dialogPath, dialogSmallThumb, dialogThumb, dialogTitle, downloadActionButton,
          optionContainer);
    }
    // getResourceName turns the id into its package:type/entry name for the message, and throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
