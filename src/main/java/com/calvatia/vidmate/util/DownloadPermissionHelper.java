/*
 * Asks for the media or storage read permission that matches the Android version, showing an
 * explanatory dialog before the system prompt. hasMediaPermission gates every step, so nothing is
 * shown once access is held. requestMediaPermission and forceRequestMediaPermission differ only in
 * the dialog text. Tapping ALLOW calls requestAndroidPermission, and isPermissionRequest and
 * isGrantedResult interpret the answer that comes back to the activity. A static flag plus a weak
 * reference to the dialog's activity keep a second dialog from opening over the first.
 */
package com.calvatia.vidmate.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public final class DownloadPermissionHelper {
    public static final int REQUEST_MEDIA_PERMISSION = 7201;
    /**
     * Static guard so only one intro dialog shows at a time. Every exit from the dialog (ALLOW,
     * NOT NOW, cancel) clears it; it no longer holds once the dialog's activity is destroyed.
     */
    private static boolean dialogShowing = false;
    /**
     * Weak so the static field doesn't keep the activity alive; a cleared reference counts like a
     * destroyed activity in the guard below.
     */
    private static WeakReference<Activity> dialogActivity = new WeakReference<>(null);

    private DownloadPermissionHelper() {
    }

    /**
     * On API 33 and up, read access to both video and audio must be granted, so with only one this
     * returns false. Older versions check external storage read access.
     */
    public static boolean hasMediaPermission(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestMediaPermission(Activity activity) {
        if (activity == null || hasMediaPermission(activity)) {
            return;
        }
        showPermissionIntroDialog(activity, false);
    }

    public static void forceRequestMediaPermission(Activity activity) {
        if (activity == null || hasMediaPermission(activity)) {
            return;
        }
        showPermissionIntroDialog(activity, true);
    }

    private static void showPermissionIntroDialog(Activity activity, boolean forced) {
        Activity shownOn = dialogActivity.get();
        // A pending dialog blocks a new one only while its activity is still alive, so a flag left
        // set by a destroyed activity does not stop a later screen from asking.
        if (activity == null || activity.isFinishing() || hasMediaPermission(activity)
                || (dialogShowing && shownOn != null && !shownOn.isDestroyed())) {
            return;
        }
        dialogShowing = true;
        dialogActivity = new WeakReference<>(activity);
        String message = forced
                ? "Media access is required to download and show downloaded videos/audio. Tap ALLOW, then allow the Android permission popup."
                : "Allow media access so the app can show and manage videos/audio downloaded by this app.";
        new AlertDialog.Builder(activity)
                .setTitle("Allow media access")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("ALLOW", (dialog, which) -> {
                    // Cleared before requesting so the flag never outlives the dialog.
                    dialogShowing = false;
                    requestAndroidPermission(activity);
                })
                .setNegativeButton("NOT NOW", (dialog, which) -> dialogShowing = false)
                .setOnCancelListener(dialog -> dialogShowing = false)
                .show();
    }

    /**
     * Checks again because access may have been granted between showing the dialog and tapping
     * ALLOW. API 34 and up also asks for the user-selected media permission. Every branch uses
     * REQUEST_MEDIA_PERMISSION so isPermissionRequest recognises the answer.
     */
    private static void requestAndroidPermission(Activity activity) {
        if (activity == null || hasMediaPermission(activity)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            }, REQUEST_MEDIA_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            }, REQUEST_MEDIA_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_MEDIA_PERMISSION);
        }
    }

    public static boolean isPermissionRequest(int requestCode) {
        return requestCode == REQUEST_MEDIA_PERMISSION;
    }

    /**
     * True if any single entry is granted, so denied plus granted gives true; a null or empty
     * array gives false.
     */
    public static boolean isGrantedResult(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static void showPermissionDeniedToast(Context context) {
        // No-op.
    }

    public static void resetAskedFlag(Context context) {
        // No-op.
    }
}
