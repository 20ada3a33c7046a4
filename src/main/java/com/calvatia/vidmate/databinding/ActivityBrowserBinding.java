/*
 * Holds typed references to the views of the activity_browser layout, so callers reach them
 * without their own findViewById calls. inflate builds the layout and hands the root to bind. bind
 * looks up each required child id in a fixed sequence and calls the private constructor only once
 * all of them are found; the constructor stores them in final fields. If any id is absent, bind
 * throws rather than returning a partly filled binding.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class ActivityBrowserBinding implements ViewBinding {
  /**
   * The inflated layout root, which bind casts to FrameLayout; it is exposed only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is the child view that bind found under the matching R.id name, typed as the
   * declared class.
   */
  @NonNull
  public final TextView backButton;

  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final LinearLayout browserBlogList;

  @NonNull
  public final ScrollView browserHome;

  @NonNull
  public final SwipeRefreshLayout browserSwipeRefresh;

  @NonNull
  public final TextView clearUrlButton;

  @NonNull
  public final TextView downloadFab;

  @NonNull
  public final FrameLayout downloadFabContainer;

  @NonNull
  public final ProgressBar downloadFabProgress;

  @NonNull
  public final TextView goButton;

  @NonNull
  public final TextView hiddenSitesButton;

  @NonNull
  public final EditText homeSearchBox;

  @NonNull
  public final TextView navDownloads;

  @NonNull
  public final TextView navHome;

  @NonNull
  public final TextView navShorts;

  @NonNull
  public final TextView navSubscriptions;

  @NonNull
  public final TextView newTabButton;

  @NonNull
  public final ProgressBar pageProgress;

  @NonNull
  public final LinearLayout quickSitesRow;

  @NonNull
  public final TextView tabsButton;

  @NonNull
  public final EditText urlBox;

  @NonNull
  public final WebView webView;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only views it has checked
   * for null.
   */
  private ActivityBrowserBinding(@NonNull FrameLayout rootView, @NonNull TextView backButton,
      @NonNull LinearLayout bottomNav, @NonNull LinearLayout browserBlogList,
      @NonNull ScrollView browserHome, @NonNull SwipeRefreshLayout browserSwipeRefresh,
      @NonNull TextView clearUrlButton, @NonNull TextView downloadFab,
      @NonNull FrameLayout downloadFabContainer, @NonNull ProgressBar downloadFabProgress,
      @NonNull TextView goButton, @NonNull TextView hiddenSitesButton,
      @NonNull EditText homeSearchBox, @NonNull TextView navDownloads, @NonNull TextView navHome,
      @NonNull TextView navShorts, @NonNull TextView navSubscriptions, @NonNull TextView newTabButton,
      @NonNull ProgressBar pageProgress, @NonNull LinearLayout quickSitesRow,
      @NonNull TextView tabsButton, @NonNull EditText urlBox, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomNav = bottomNav;
    this.browserBlogList = browserBlogList;
    this.browserHome = browserHome;
    this.browserSwipeRefresh = browserSwipeRefresh;
    this.clearUrlButton = clearUrlButton;
    this.downloadFab = downloadFab;
    this.downloadFabContainer = downloadFabContainer;
    this.downloadFabProgress = downloadFabProgress;
    this.goButton = goButton;
    this.hiddenSitesButton = hiddenSitesButton;
    this.homeSearchBox = homeSearchBox;
    this.navDownloads = navDownloads;
    this.navHome = navHome;
    this.navShorts = navShorts;
    this.navSubscriptions = navSubscriptions;
    this.newTabButton = newTabButton;
    this.pageProgress = pageProgress;
    this.quickSitesRow = quickSitesRow;
    this.tabsButton = tabsButton;
    this.urlBox = urlBox;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params. The
    // root is then added by hand only when attachToParent is set, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowserBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the first missing view.
    int id;
    // Labeled block: a break jumps straight to the error code after it, while the success path
    // returns from inside it.
    missingId: {
      id = R.id.backButton;
      // findChildViewById searches the root's descendants. Its generic result is assigned to the
      // declared type, so a view with this id but another class fails with ClassCastException
      // rather than with the missing-view error.
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.browserBlogList;
      LinearLayout browserBlogList = ViewBindings.findChildViewById(rootView, id);
      if (browserBlogList == null) {
        break missingId;
      }

      id = R.id.browserHome;
      ScrollView browserHome = ViewBindings.findChildViewById(rootView, id);
      if (browserHome == null) {
        break missingId;
      }

      id = R.id.browserSwipeRefresh;
      // Lookups follow a fixed sequence, so when several views are missing only the first one in
      // that sequence is reported.
      SwipeRefreshLayout browserSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (browserSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.clearUrlButton;
      TextView clearUrlButton = ViewBindings.findChildViewById(rootView, id);
      if (clearUrlButton == null) {
        break missingId;
      }

      id = R.id.downloadFab;
      TextView downloadFab = ViewBindings.findChildViewById(rootView, id);
      if (downloadFab == null) {
        break missingId;
      }

      id = R.id.downloadFabContainer;
      FrameLayout downloadFabContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadFabContainer == null) {
        break missingId;
      }

      id = R.id.downloadFabProgress;
      ProgressBar downloadFabProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadFabProgress == null) {
        break missingId;
      }

      id = R.id.goButton;
      TextView goButton = ViewBindings.findChildViewById(rootView, id);
      if (goButton == null) {
        break missingId;
      }

      id = R.id.hiddenSitesButton;
      TextView hiddenSitesButton = ViewBindings.findChildViewById(rootView, id);
      if (hiddenSitesButton == null) {
        break missingId;
      }

      id = R.id.homeSearchBox;
      EditText homeSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (homeSearchBox == null) {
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

      id = R.id.newTabButton;
      TextView newTabButton = ViewBindings.findChildViewById(rootView, id);
      if (newTabButton == null) {
        break missingId;
      }

      id = R.id.pageProgress;
      ProgressBar pageProgress = ViewBindings.findChildViewById(rootView, id);
      if (pageProgress == null) {
        break missingId;
      }

      id = R.id.quickSitesRow;
      LinearLayout quickSitesRow = ViewBindings.findChildViewById(rootView, id);
      if (quickSitesRow == null) {
        break missingId;
      }

      id = R.id.tabsButton;
      TextView tabsButton = ViewBindings.findChildViewById(rootView, id);
      if (tabsButton == null) {
        break missingId;
      }

      id = R.id.urlBox;
      EditText urlBox = ViewBindings.findChildViewById(rootView, id);
      if (urlBox == null) {
        break missingId;
      }

      id = R.id.webView;
      // Last lookup; reaching the return below means every required view exists.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout, or this cast throws ClassCastException.
      return new ActivityBrowserBinding((FrameLayout) rootView, backButton, bottomNav,
          browserBlogList, browserHome, browserSwipeRefresh, clearUrlButton, downloadFab,
          downloadFabContainer, downloadFabProgress, goButton, hiddenSitesButton, homeSearchBox,
          navDownloads, navHome, navShorts, navSubscriptions, newTabButton, pageProgress,
          quickSitesRow, tabsButton, urlBox, webView);
    }
    // getResourceName gives the full package:type/entry form of the saved id, e.g.
    // package:id/urlBox, so the message points at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
