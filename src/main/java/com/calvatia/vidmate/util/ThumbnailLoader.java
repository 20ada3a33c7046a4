package com.calvatia.vidmate.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvatia.vidmate.R;

/**
 * Loads thumbnails with Glide. A blank URL shows the placeholder.
 */
public final class ThumbnailLoader {

    private ThumbnailLoader() {
    }

    public static void load(ImageView view, String url) {
        if (view == null) return;
        if (url == null || url.trim().isEmpty()) {
            Glide.with(view).clear(view);
            view.setImageResource(R.drawable.video_placeholder_solid);
            return;
        }
        Glide.with(view)
                .load(url.trim())
                .placeholder(R.drawable.video_placeholder_solid)
                .error(R.drawable.video_placeholder_solid)
                .into(view);
    }
}
