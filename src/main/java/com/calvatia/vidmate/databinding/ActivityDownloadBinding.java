/*
 * Holds typed references to the views of the activity_download layout, so callers can use them
 * without repeated id lookups. Both inflate methods end in bind, and bind also accepts a view tree
 * that is already inflated. bind finds eight children by id and uses the root itself as
 * downloadRoot. It then builds the instance through the private constructor, so every public field
 * is non-null and fixed once an instance exists.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.calvatia.vidmate.R;

public final class ActivityDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final LinearLayout downloadBottomNav;

  @NonNull
  public final ViewPager2 downloadPager;

  @NonNull
  public final LinearLayout downloadRoot;

  @NonNull
  public final TabLayout downloadTabs;

  @NonNull
  public final TextView navDownloads;

  @NonNull
  public final TextView navHome;

  @NonNull
  public final TextView navShorts;

  @NonNull
  public final TextView navSubscriptions;

  /**
   * The constructor is private, so bind is the only way to build an instance, and each argument
   * has already been found and type-checked.
   */
  private ActivityDownloadBinding(@NonNull LinearLayout rootView, @NonNull TextView backButton,
      @NonNull LinearLayout downloadBottomNav, @NonNull ViewPager2 downloadPager,
      @NonNull LinearLayout downloadRoot, @NonNull TabLayout downloadTabs,
      @NonNull TextView navDownloads, @NonNull TextView navHome, @NonNull TextView navShorts,
      @NonNull TextView navSubscriptions) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.downloadBottomNav = downloadBottomNav;
    this.downloadPager = downloadPager;
    this.downloadRoot = downloadRoot;
    this.downloadTabs = downloadTabs;
    this.navDownloads = navDownloads;
    this.navHome = navHome;
    this.navShorts = navShorts;
    this.navSubscriptions = navSubscriptions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so that the root's layout params are generated for it, while attaching
    // is done separately below. When attachToParent is true, parent must be non-null, otherwise
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so after a break it still holds the failing id. If
    // navHome and navShorts were both absent, the navHome check breaks with id set to
    // R.id.navHome, and navShorts is never searched.
    missingId: {
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.downloadBottomNav;
      LinearLayout downloadBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (downloadBottomNav == null) {
        break missingId;
      }

      id = R.id.downloadPager;
      ViewPager2 downloadPager = ViewBindings.findChildViewById(rootView, id);
      if (downloadPager == null) {
        break missingId;
      }

      // The root is cast here rather than searched for, and this step sets no id because it cannot
      // break out. A root that is not a LinearLayout throws a ClassCastException.
      LinearLayout downloadRoot = (LinearLayout) rootView;

      id = R.id.downloadTabs;
      TabLayout downloadTabs = ViewBindings.findChildViewById(rootView, id);
      if (downloadTabs == null) {
        break missingId;
      }

      id = R.id.navDownloads;
      TextView navDownloads = ViewBindings.findChildViewById(rootView, id);
      if (navDownloads == null) {
        break missingId;
      }

      id = R.id.navHome;
      TextView navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.navShorts;
      TextView navShorts = ViewBindings.findChildViewById(rootView, id);
      if (navShorts == null) {
        break missingId;
      }

      id = R.id.navSubscriptions;
      TextView navSubscriptions = ViewBindings.findChildViewById(rootView, id);
      if (navSubscriptions == null) {
        break missingId;
      }

      return new ActivityDownloadBinding((LinearLayout) rootView, backButton, downloadBottomNav,
          downloadPager, downloadRoot, downloadTabs, navDownloads, navHome, navShorts,
          navSubscriptions);
    }
    // getResourceName turns the numeric id into its package:id/name form, so the message ends in a
    // name such as id/downloadPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
