package com.calvatia.vidmate.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the system share sheet with a title and a link.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void shareText(Context context, String title, String url) {
        if (context == null) return;
        String safeTitle = title == null ? "" : title.trim();
        String safeUrl = url == null ? "" : url.trim();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, safeTitle);
        send.putExtra(Intent.EXTRA_TEXT, safeTitle.isEmpty() ? safeUrl : safeTitle + "\n" + safeUrl);
        Intent chooser = Intent.createChooser(send, "Share via");
        // A non-activity context needs a new task to start the chooser.
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
