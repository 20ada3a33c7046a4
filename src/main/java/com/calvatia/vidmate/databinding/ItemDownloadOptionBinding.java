/*
 * Inflates or wraps the item_download_option layout and exposes a RadioButton, four TextViews and
 * the LinearLayout root, which is published twice: through getRoot and as the optionRoot field.
 * bind finds the five children in a fixed order and throws with the first missing one's name, so a
 * returned binding has no null field.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class ItemDownloadOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView optionIcon;

  @NonNull
  public final RadioButton optionRadio;

  @NonNull
  public final LinearLayout optionRoot;

  @NonNull
  public final TextView optionSize;

  @NonNull
  public final TextView optionSub;

  @NonNull
  public final TextView optionType;

  /**
   * Private; bind passes the same object for rootView and optionRoot.
   */
  private ItemDownloadOptionBinding(@NonNull LinearLayout rootView, @NonNull TextView optionIcon,
      @NonNull RadioButton optionRadio, @NonNull LinearLayout optionRoot,
      @NonNull TextView optionSize, @NonNull TextView optionSub, @NonNull TextView optionType) {
    this.rootView = rootView;
    this.optionIcon = optionIcon;
    this.optionRadio = optionRadio;
    this.optionRoot = optionRoot;
    this.optionSize = optionSize;
    this.optionSub = optionSub;
    this.optionType = optionType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added by hand only when attachToParent is true, in which case parent
    // must not be null.
    View root = inflater.inflate(R.layout.item_download_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadOptionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.optionIcon;
      TextView optionIcon = ViewBindings.findChildViewById(rootView, id);
      if (optionIcon == null) {
        break missingId;
      }

      id = R.id.optionRadio;
      RadioButton optionRadio = ViewBindings.findChildViewById(rootView, id);
      if (optionRadio == null) {
        break missingId;
      }

      // optionRoot is the root itself, so it needs no lookup and id is left unchanged; it can
      // never be the view named in the error. The cast runs between lookups: a root that is not a
      // LinearLayout throws ClassCastException after optionIcon and optionRadio were found but
      // before optionSize is searched.
      LinearLayout optionRoot = (LinearLayout) rootView;

      id = R.id.optionSize;
      TextView optionSize = ViewBindings.findChildViewById(rootView, id);
      if (optionSize == null) {
        break missingId;
      }

      id = R.id.optionSub;
      TextView optionSub = ViewBindings.findChildViewById(rootView, id);
      if (optionSub == null) {
        break missingId;
      }

      id = R.id.optionType;
      TextView optionType = ViewBindings.findChildViewById(rootView, id);
      if (optionType == null) {
        break missingId;
      }

      return new ItemDownloadOptionBinding((LinearLayout) rootView, optionIcon, optionRadio,
          optionRoot, optionSize, optionSub, optionType);
    }
    // Reports the resource name for id, e.g. one ending in id/optionSize when that is the first
    // view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
