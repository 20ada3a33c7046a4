/*
 * Holds typed references to the views of the activity_shorts layout, whose root must be a
 * LinearLayout. Both inflate overloads inflate that layout and pass the root to bind. bind checks
 * each required id in turn, and either builds the instance with all views present or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.calvatia.vidmate.R;

/**
 * Every field is final and non-null; the private constructor is reached only from bind, after each
 * view has been found.
 */
public final class ActivityShortsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navDownloads;

  @NonNull
  public final TextView navHome;

  @NonNull
  public final TextView navShorts;

  @NonNull
  public final TextView navSubscriptions;

  @NonNull
  public final TextView shortsBackButton;

  @NonNull
  public final LinearLayout shortsBottomNav;

  @NonNull
  public final FrameLayout shortsContentFrame;

  @NonNull
  public final LinearLayout shortsLoadingSkeleton;

  @NonNull
  public final TextView shortsLoadingText;

  @NonNull
  public final ViewPager2 shortsPager;

  /**
   * Parameters are positional, and several neighbouring ones are TextViews, so their order in
   * bind's call must match this list exactly.
   */
  private ActivityShortsBinding(@NonNull LinearLayout rootView, @NonNull TextView navDownloads,
      @NonNull TextView navHome, @NonNull TextView navShorts, @NonNull TextView navSubscriptions,
      @NonNull TextView shortsBackButton, @NonNull LinearLayout shortsBottomNav,
      @NonNull FrameLayout shortsContentFrame, @NonNull LinearLayout shortsLoadingSkeleton,
      @NonNull TextView shortsLoadingText, @NonNull ViewPager2 shortsPager) {
    this.rootView = rootView;
    this.navDownloads = navDownloads;
    this.navHome = navHome;
    this.navShorts = navShorts;
    this.navSubscriptions = navSubscriptions;
    this.shortsBackButton = shortsBackButton;
    this.shortsBottomNav = shortsBottomNav;
    this.shortsContentFrame = shortsContentFrame;
    this.shortsLoadingSkeleton = shortsLoadingSkeleton;
    this.shortsLoadingText = shortsLoadingText;
    this.shortsPager = shortsPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout_ attributes on the root are not turned into LayoutParams
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false for the inflater; the addView below does the attaching, and it
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_shorts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShortsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Lookups run in the written order. If navDownloads exists but navHome does not, the break at
    // the second check leaves id set to R.id.navHome, and the error names that view.
    missingId: {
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

      id = R.id.shortsBackButton;
      TextView shortsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (shortsBackButton == null) {
        break missingId;
      }

      id = R.id.shortsBottomNav;
      LinearLayout shortsBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (shortsBottomNav == null) {
        break missingId;
      }

      id = R.id.shortsContentFrame;
      FrameLayout shortsContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (shortsContentFrame == null) {
        break missingId;
      }

      id = R.id.shortsLoadingSkeleton;
      LinearLayout shortsLoadingSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (shortsLoadingSkeleton == null) {
        break missingId;
      }

      id = R.id.shortsLoadingText;
      TextView shortsLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (shortsLoadingText == null) {
        break missingId;
      }

      id = R.id.shortsPager;
      // ViewPager2 comes from androidx.viewpager2. If the view under this id is of another class,
      // the generic lookup's cast throws ClassCastException here instead of reporting a missing
      // view.
      ViewPager2 shortsPager = ViewBindings.findChildViewById(rootView, id);
      if (shortsPager == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout, which is also the type getRoot
      // returns.
      return new ActivityShortsBinding((LinearLayout) rootView, navDownloads, navHome, navShorts,
          navSubscriptions, shortsBackButton, shortsBottomNav, shortsContentFrame,
          shortsLoadingSkeleton, shortsLoadingText, shortsPager);
    }
    // The numeric id is turned into its package:type/entry resource name, so the exception message
    // reads as a view name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
