/*
 * Wraps the item_download_banner layout, whose FrameLayout root is also the one exposed view,
 * bannerContainer. bind looks up no child ids, so it cannot fail on a missing view; it needs only
 * a non-null FrameLayout.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvatia.vidmate.R;

public final class ItemDownloadBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  private ItemDownloadBannerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bannerContainer) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_download_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadBannerBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null view would yield a binding whose
    // fields are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root; the two fields are two names for one FrameLayout.
    FrameLayout bannerContainer = (FrameLayout) rootView;

    return new ItemDownloadBannerBinding((FrameLayout) rootView, bannerContainer);
  }
}
