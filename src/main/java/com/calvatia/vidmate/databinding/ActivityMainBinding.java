/*
 * Collects typed references to the views of the activity_main layout, covering a search area, a
 * suggestions panel, a loading placeholder, three lists and a bottom navigation row. Callers get
 * an instance from inflate, which inflates the layout and may attach it to a parent, or from bind
 * when the tree already exists. bind checks 21 child ids in a fixed order and stops at the first
 * one that is absent. Only after every lookup succeeds does it cast the root and call the private
 * constructor, so no instance can hold a null field. The binding sets no text, listeners, adapters
 * or visibility on any view.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final TextView clearHistoryButton;

  @NonNull
  public final TextView clearSearchButton;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout loadingSkeleton;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final TextView modeTitle;

  @NonNull
  public final TextView navDownloads;

  @NonNull
  public final TextView navHome;

  @NonNull
  public final TextView navShorts;

  @NonNull
  public final TextView navSubscriptions;

  /**
   * This is the only editable view among the fields, and the binding sets no text, hint or
   * listener on it.
   */
  @NonNull
  public final EditText searchBox;

  @NonNull
  public final TextView searchButton;

  @NonNull
  public final LinearLayout searchContainer;

  /**
   * This is one of three RecyclerView fields, along with suggestionsList and videoList. No adapter
   * or layout manager is set on any of them here, so they show no items until one is attached.
   */
  @NonNull
  public final RecyclerView subscribedChannelList;

  @NonNull
  public final TextView subscriptionTopButton;

  @NonNull
  public final TextView suggestionTitle;

  @NonNull
  public final RecyclerView suggestionsList;

  @NonNull
  public final LinearLayout suggestionsPanel;

  @NonNull
  public final RecyclerView videoList;

  @NonNull
  public final ImageView youtubeIcon;

  /**
   * Takes the root plus all 21 looked-up views in the same order bind finds them. The constructor
   * is private, so every instance comes from a bind call that has checked each argument.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomNav,
      @NonNull TextView clearHistoryButton, @NonNull TextView clearSearchButton,
      @NonNull FrameLayout contentFrame, @NonNull LinearLayout loadingSkeleton,
      @NonNull TextView loadingText, @NonNull TextView modeTitle, @NonNull TextView navDownloads,
      @NonNull TextView navHome, @NonNull TextView navShorts, @NonNull TextView navSubscriptions,
      @NonNull EditText searchBox, @NonNull TextView searchButton,
      @NonNull LinearLayout searchContainer, @NonNull RecyclerView subscribedChannelList,
      @NonNull TextView subscriptionTopButton, @NonNull TextView suggestionTitle,
      @NonNull RecyclerView suggestionsList, @NonNull LinearLayout suggestionsPanel,
      @NonNull RecyclerView videoList, @NonNull ImageView youtubeIcon) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.clearHistoryButton = clearHistoryButton;
    this.clearSearchButton = clearSearchButton;
    this.contentFrame = contentFrame;
    this.loadingSkeleton = loadingSkeleton;
    this.loadingText = loadingText;
    this.modeTitle = modeTitle;
    this.navDownloads = navDownloads;
    this.navHome = navHome;
    this.navShorts = navShorts;
    this.navSubscriptions = navSubscriptions;
    this.searchBox = searchBox;
    this.searchButton = searchButton;
    this.searchContainer = searchContainer;
    this.subscribedChannelList = subscribedChannelList;
    this.subscriptionTopButton = subscriptionTopButton;
    this.suggestionTitle = suggestionTitle;
    this.suggestionsList = suggestionsList;
    this.suggestionsPanel = suggestionsPanel;
    this.videoList = videoList;
    this.youtubeIcon = youtubeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates without a parent, so the root gets no layout params from a container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false, and the optional add is done by hand
    // afterwards. Calling with attachToParent true and a null parent ends in a
    // NullPointerException from addView before bind runs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The order of these checks decides which id is reported when several are missing. If only
    // videoList were absent, the first 19 lookups pass, id becomes R.id.videoList and the block is
    // left, so youtubeIcon is never searched.
    missingId: {
      id = R.id.bottomNav;
      // The result type is inferred from the local variable. A view with this id that is not a
      // LinearLayout therefore fails with a ClassCastException instead of a break.
      LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.clearHistoryButton;
      TextView clearHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryButton == null) {
        break missingId;
      }

      id = R.id.clearSearchButton;
      TextView clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.loadingSkeleton;
      LinearLayout loadingSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (loadingSkeleton == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.modeTitle;
      TextView modeTitle = ViewBindings.findChildViewById(rootView, id);
      if (modeTitle == null) {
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

      id = R.id.searchBox;
      EditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.searchButton;
      TextView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.subscribedChannelList;
      RecyclerView subscribedChannelList = ViewBindings.findChildViewById(rootView, id);
      if (subscribedChannelList == null) {
        break missingId;
      }

      id = R.id.subscriptionTopButton;
      TextView subscriptionTopButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTopButton == null) {
        break missingId;
      }

      id = R.id.suggestionTitle;
      TextView suggestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (suggestionTitle == null) {
        break missingId;
      }

      id = R.id.suggestionsList;
      RecyclerView suggestionsList = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsList == null) {
        break missingId;
      }

      id = R.id.suggestionsPanel;
      LinearLayout suggestionsPanel = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsPanel == null) {
        break missingId;
      }

      id = R.id.videoList;
      RecyclerView videoList = ViewBindings.findChildViewById(rootView, id);
      if (videoList == null) {
        break missingId;
      }

      id = R.id.youtubeIcon;
      ImageView youtubeIcon = ViewBindings.findChildViewById(rootView, id);
      if (youtubeIcon == null) {
        break missingId;
      }

      // The root is cast only after all 21 lookups have passed. A root that is not a LinearLayout
      // throws a ClassCastException at this point, not the missing-view error.
      return new ActivityMainBinding((LinearLayout) rootView, bottomNav, clearHistoryButton,
          clearSearchButton, contentFrame, loadingSkeleton, loadingText, modeTitle, navDownloads,
          navHome, navShorts, navSubscriptions, searchBox, searchButton, searchContainer,
          subscribedChannelList, subscriptionTopButton, suggestionTitle, suggestionsList,
          suggestionsPanel, videoList, youtubeIcon);
    }
    // The numeric id is resolved to its full resource name, so the message reads like "Missing
    // required view with ID: <package>:id/videoList".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
