/*
 * Inflates or wraps the fragment_download_list layout and keeps typed references to its
 * LinearLayout root and six child views, so callers reach them through fields instead of repeated
 * id lookups. Both inflate overloads end in bind, which resolves every child once and either
 * returns an instance with all fields set or throws, so no field is ever null. The object holds no
 * other state and stays valid as long as the view tree it points to.
 */
package com.calvatia.vidmate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvatia.vidmate.R;

public final class FragmentDownloadListBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; bind fills it by casting the view it receives, so it
   * is that same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView downloadList;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView folderAccessButton;

  @NonNull
  public final LinearLayout folderPanel;

  @NonNull
  public final TextView folderPathText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so instances come only from bind after each view has been found.
   */
  private FragmentDownloadListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView downloadList, @NonNull TextView emptyText,
      @NonNull TextView folderAccessButton, @NonNull LinearLayout folderPanel,
      @NonNull TextView folderPathText, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.downloadList = downloadList;
    this.emptyText = emptyText;
    this.folderAccessButton = folderAccessButton;
    this.folderPanel = folderPanel;
    this.folderPathText = folderPathText;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no LayoutParams from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand below; passing parent still lets its type turn the
    // root's layout attributes into matching LayoutParams.
    View root = inflater.inflate(R.layout.fragment_download_list, parent, false);
    // parent must be non-null here, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.downloadList;
      RecyclerView downloadList = ViewBindings.findChildViewById(rootView, id);
      if (downloadList == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.folderAccessButton;
      TextView folderAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (folderAccessButton == null) {
        break missingId;
      }

      id = R.id.folderPanel;
      LinearLayout folderPanel = ViewBindings.findChildViewById(rootView, id);
      if (folderPanel == null) {
        break missingId;
      }

      id = R.id.folderPathText;
      TextView folderPathText = ViewBindings.findChildViewById(rootView, id);
      if (folderPathText == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The cast needs the given view to be a LinearLayout; another root type throws
      // ClassCastException here, after all six lookups succeeded.
      return new FragmentDownloadListBinding((LinearLayout) rootView, downloadList, emptyText,
          folderAccessButton, folderPanel, folderPathText, swipeRefresh);
    }
    // getResourceName turns the numeric id into its full resource name, so a missing refresh
    // layout is reported with a name ending in id/swipeRefresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
