/*
 * Makes an activity draw behind transparent status and navigation bars, and pads the given root
 * view by the system bar insets so its content stays clear of them.
 */
package com.calvatia.vidmate.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public final class EdgeToEdgeHelper {
    private EdgeToEdgeHelper() {
    }

    public static void apply(Activity activity, View rootView) {
        if (activity == null || rootView == null) {
            return;
        }

        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // The starting padding is captured once, so each later insets pass adds the bars to this
        // base instead of stacking on padding already added.
        final int initialStart = rootView.getPaddingStart();
        final int initialTop = rootView.getPaddingTop();
        final int initialEnd = rootView.getPaddingEnd();
        final int initialBottom = rootView.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPaddingRelative(
                    initialStart + systemBars.left,
                    initialTop + systemBars.top,
                    initialEnd + systemBars.right,
                    initialBottom + systemBars.bottom
            );
            // Returned unconsumed so child views can still read the insets.
            return insets;
        });

        // Requests an insets dispatch so the listener runs and the padding is applied.
        ViewCompat.requestApplyInsets(rootView);
    }
}
