/*
 * Inflates or wraps the item_startio_native layout and exposes nine views: a FrameLayout named
 * startIoBannerFallback, an ImageView, five TextViews, the startIoNativeContent LinearLayout and
 * the root LinearLayout again as startIoNativeRoot. bind looks up eight children in a fixed order,
 * takes the ninth from the root itself, and throws naming the first child not found, so a returned
 * binding has every field set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class ItemStartioNativeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout startIoBannerFallback;

  @NonNull
  public final TextView startIoCta;

  @NonNull
  public final TextView startIoDescription;

  @NonNull
  public final ImageView startIoImage;

  @NonNull
  public final LinearLayout startIoNativeContent;

  @NonNull
  public final LinearLayout startIoNativeRoot;

  @NonNull
  public final TextView startIoRating;

  @NonNull
  public final TextView startIoSponsored;

  @NonNull
  public final TextView startIoTitle;

  /**
   * Private; bind passes the same object for rootView and startIoNativeRoot.
   */
  private ItemStartioNativeBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout startIoBannerFallback, @NonNull TextView startIoCta,
      @NonNull TextView startIoDescription, @NonNull ImageView startIoImage,
      @NonNull LinearLayout startIoNativeContent, @NonNull LinearLayout startIoNativeRoot,
      @NonNull TextView startIoRating, @NonNull TextView startIoSponsored,
      @NonNull TextView startIoTitle) {
    this.rootView = rootView;
    this.startIoBannerFallback = startIoBannerFallback;
    this.startIoCta = startIoCta;
    this.startIoDescription = startIoDescription;
    this.startIoImage = startIoImage;
    this.startIoNativeContent = startIoNativeContent;
    this.startIoNativeRoot = startIoNativeRoot;
    this.startIoRating = startIoRating;
    this.startIoSponsored = startIoSponsored;
    this.startIoTitle = startIoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStartioNativeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated unattached without parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStartioNativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true it is added to parent by hand, which then
    // must not be null.
    View root = inflater.inflate(R.layout.item_startio_native, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStartioNativeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order decides which id is reported: a layout lacking both startIoCta and
      // startIoTitle fails on startIoCta, because the block is left at the first miss.
      id = R.id.startIoBannerFallback;
      FrameLayout startIoBannerFallback = ViewBindings.findChildViewById(rootView, id);
      if (startIoBannerFallback == null) {
        break missingId;
      }

      id = R.id.startIoCta;
      TextView startIoCta = ViewBindings.findChildViewById(rootView, id);
      if (startIoCta == null) {
        break missingId;
      }

      id = R.id.startIoDescription;
      TextView startIoDescription = ViewBindings.findChildViewById(rootView, id);
      if (startIoDescription == null) {
        break missingId;
      }

      id = R.id.startIoImage;
      ImageView startIoImage = ViewBindings.findChildViewById(rootView, id);
      if (startIoImage == null) {
        break missingId;
      }

      id = R.id.startIoNativeContent;
      LinearLayout startIoNativeContent = ViewBindings.findChildViewById(rootView, id);
      if (startIoNativeContent == null) {
        break missingId;
      }

      // startIoNativeRoot is the root itself, found without a lookup, so id still holds
      // R.id.startIoNativeContent here and the root is never the reported view. The cast sits
      // mid-sequence: a non-LinearLayout root throws ClassCastException after five lookups passed
      // and before startIoRating is searched.
      LinearLayout startIoNativeRoot = (LinearLayout) rootView;

      id = R.id.startIoRating;
      TextView startIoRating = ViewBindings.findChildViewById(rootView, id);
      if (startIoRating == null) {
        break missingId;
      }

      id = R.id.startIoSponsored;
      TextView startIoSponsored = ViewBindings.findChildViewById(rootView, id);
      if (startIoSponsored == null) {
        break missingId;
      }

      id = R.id.startIoTitle;
      TextView startIoTitle = ViewBindings.findChildViewById(rootView, id);
      if (startIoTitle == null) {
        break missingId;
      }

      // The same rootView is cast again for the private root field, so both root references point
      // at one LinearLayout.
      return new ItemStartioNativeBinding((LinearLayout) rootView, startIoBannerFallback,
          startIoCta, startIoDescription, startIoImage, startIoNativeContent, startIoNativeRoot,
          startIoRating, startIoSponsored, startIoTitle);
    }
    // getResourceName maps the failing id to its full name, e.g. one ending in id/startIoRating
    // when that is the first view absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
