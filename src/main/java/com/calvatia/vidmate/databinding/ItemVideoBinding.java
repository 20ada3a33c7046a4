/*
 * Wraps an inflated video row so callers reach its eight child views, namely channel avatar,
 * channel name, duration, meta text, thumbnail and title, through fields. inflate inflates the row
 * layout and passes the result to bind, or callers call bind directly on an existing view. bind
 * looks each child up by id in a fixed order and returns a binding only when all eight are
 * present; the first missing one stops the search and is named in the exception. The avatar
 * holder, image and text use the same ids as the subscribed-channel row, so both layouts must
 * define them.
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

public final class ItemVideoBinding implements ViewBinding {
    /**
     * Root of the row; getRoot returns it, and bind gets it by casting the view it was given.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout channelAvatarHolder;
    @NonNull
    public final ImageView channelAvatarImage;
    @NonNull
    public final TextView channelAvatarText;
    @NonNull
    public final TextView videoChannel;
    @NonNull
    public final TextView videoDuration;
    @NonNull
    public final TextView videoMeta;
    @NonNull
    public final ImageView videoThumbnail;
    @NonNull
    public final TextView videoTitle;

    /**
     * Private, so instances come only from bind, after each view has been checked for null.
     */
    private ItemVideoBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout channelAvatarHolder, @NonNull ImageView channelAvatarImage, @NonNull TextView channelAvatarText, @NonNull TextView videoChannel, @NonNull TextView videoDuration, @NonNull TextView videoMeta, @NonNull ImageView videoThumbnail, @NonNull TextView videoTitle) {
        this.rootView = rootView;
        this.channelAvatarHolder = channelAvatarHolder;
        this.channelAvatarImage = channelAvatarImage;
        this.channelAvatarText = channelAvatarText;
        this.videoChannel = videoChannel;
        this.videoDuration = videoDuration;
        this.videoMeta = videoMeta;
        this.videoThumbnail = videoThumbnail;
        this.videoTitle = videoTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout params declared on the root in the layout file are not applied
        // until the row is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against the parent without attaching, so the parent can still supply layout
        // params; attaching, when asked for, happens via addView right after.
        View root = inflater.inflate(R.layout.item_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemVideoBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a failure reports which one is missing
        int id;
        // Each null lookup breaks out of this block with id left on the missing view; reaching the
        // end of the block means a view was missing.
        missingId: {
            id = R.id.channelAvatarHolder;
            FrameLayout channelAvatarHolder = ViewBindings.findChildViewById(rootView, id);
            if (channelAvatarHolder == null) {
                break missingId;
            }

            id = R.id.channelAvatarImage;
            ImageView channelAvatarImage = ViewBindings.findChildViewById(rootView, id);
            if (channelAvatarImage == null) {
                break missingId;
            }

            id = R.id.channelAvatarText;
            TextView channelAvatarText = ViewBindings.findChildViewById(rootView, id);
            if (channelAvatarText == null) {
                break missingId;
            }

            id = R.id.videoChannel;
            TextView videoChannel = ViewBindings.findChildViewById(rootView, id);
            if (videoChannel == null) {
                break missingId;
            }

            id = R.id.videoDuration;
            TextView videoDuration = ViewBindings.findChildViewById(rootView, id);
            if (videoDuration == null) {
                break missingId;
            }

            id = R.id.videoMeta;
            TextView videoMeta = ViewBindings.findChildViewById(rootView, id);
            if (videoMeta == null) {
                break missingId;
            }

            id = R.id.videoThumbnail;
            ImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (videoThumbnail == null) {
                break missingId;
            }

            id = R.id.videoTitle;
            TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
            if (videoTitle == null) {
                break missingId;
            }

            // The root view must itself be a LinearLayout; any other type fails this cast with a
            // ClassCastException.
            return new ItemVideoBinding((LinearLayout) rootView, channelAvatarHolder, channelAvatarImage, channelAvatarText, videoChannel, videoDuration, videoMeta, videoThumbnail, videoTitle);
        }
        // Converts the id into its resource name so the exception says which of the eight views
        // the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
