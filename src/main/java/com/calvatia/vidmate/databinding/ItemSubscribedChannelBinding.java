/*
 * Wraps an inflated subscribed-channel row so callers reach its six child views through fields
 * instead of repeated lookups. Callers either pass a LayoutInflater to inflate, which inflates the
 * row layout and hands the result to bind, or call bind directly on a view they already hold. bind
 * looks up each child by id in a fixed order and builds the object only when every one is found;
 * otherwise it throws, naming the first id that was missing. The fields are final, so a binding
 * stays tied to the one view tree it was made from.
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

public final class ItemSubscribedChannelBinding implements ViewBinding {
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
    public final TextView channelName;
    @NonNull
    public final TextView channelSubtitle;
    @NonNull
    public final TextView unsubscribeButton;

    /**
     * Private, so the only way to get an instance is through bind, which passes views it has
     * already checked for null.
     */
    private ItemSubscribedChannelBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout channelAvatarHolder, @NonNull ImageView channelAvatarImage, @NonNull TextView channelAvatarText, @NonNull TextView channelName, @NonNull TextView channelSubtitle, @NonNull TextView unsubscribeButton) {
        this.rootView = rootView;
        this.channelAvatarHolder = channelAvatarHolder;
        this.channelAvatarImage = channelAvatarImage;
        this.channelAvatarText = channelAvatarText;
        this.channelName = channelName;
        this.channelSubtitle = channelSubtitle;
        this.unsubscribeButton = unsubscribeButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSubscribedChannelBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout params declared on the root in the layout file are not applied
        // until the row is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSubscribedChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against the parent without attaching, so the parent can still supply layout
        // params; attaching, when asked for, is done by addView just after.
        View root = inflater.inflate(R.layout.item_subscribed_channel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSubscribedChannelBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a failure reports which one is missing
        int id;
        // Each failed lookup breaks out of this block with id still set to the missing view, so
        // the lines after the block run only on failure.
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

            id = R.id.channelName;
            TextView channelName = ViewBindings.findChildViewById(rootView, id);
            if (channelName == null) {
                break missingId;
            }

            id = R.id.channelSubtitle;
            TextView channelSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (channelSubtitle == null) {
                break missingId;
            }

            id = R.id.unsubscribeButton;
            TextView unsubscribeButton = ViewBindings.findChildViewById(rootView, id);
            if (unsubscribeButton == null) {
                break missingId;
            }

            // The root view must itself be a LinearLayout; any other type fails this cast with a
            // ClassCastException.
            return new ItemSubscribedChannelBinding((LinearLayout) rootView, channelAvatarHolder, channelAvatarImage, channelAvatarText, channelName, channelSubtitle, unsubscribeButton);
        }
        // Turns the numeric id into its resource name, so the message says which view the layout
        // lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
