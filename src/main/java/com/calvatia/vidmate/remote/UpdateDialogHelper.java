/*
 * Decides at startup whether the remote config blocks, interrupts or lets the caller go on, and
 * shows the matching dialog. handleRemoteGate checks in order: no config, maintenance, version
 * support and available update, then a plain notice. continueCallback runs at once when no dialog
 * is shown, and otherwise only from dialog buttons or cancellation; maintenance and forced-update
 * dialogs never run it.
 */
package com.calvatia.vidmate.remote;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

public final class UpdateDialogHelper {

    private UpdateDialogHelper() {
    }

    /**
     * @return true if a dialog was shown.
     */
    public static boolean handleRemoteGate(Activity activity, RemoteConfig config, Runnable continueCallback) {
        if (config == null) {
            continueCallback.run();
            return false;
        }

        // The dialog cannot be dismissed and only offers Exit, which finishes the activity, so
        // continueCallback never runs on this path.
        if (config.maintenance.enabled) {
            String message = (config.maintenance.message == null || config.maintenance.message.trim().isEmpty())
                    ? "App is under maintenance. Please try again later."
                    : config.maintenance.message;
            new AlertDialog.Builder(activity)
                    .setTitle("Maintenance")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Exit", (d, w) -> activity.finish())
                    .show();
            return true;
        }

        int current = currentVersionCode(activity);
        // A minimum below 1 counts as 1; e.g. installed 5 with minimum 7 forces an update even
        // when apk_url is blank, since forceBySupport alone reaches showUpdateDialog.
        boolean forceBySupport = current < Math.max(1, config.app.minSupportedVersionCode);
        boolean hasUpdate = config.app.latestVersionCode > current
                && config.app.apkUrl != null
                && !config.app.apkUrl.trim().isEmpty();
        // force_update and update_type "immediate" only matter when hasUpdate is true; without a
        // newer build and an apk_url the code takes the notice branch instead.
        boolean forceUpdate = forceBySupport
                || config.app.forceUpdate
                || "immediate".equalsIgnoreCase(config.app.updateType);

        if (!hasUpdate && !forceBySupport) {
            // Reached only with maintenance disabled, so the maintenance message doubles as a
            // dismissible notice; both OK and cancelling continue.
            if (config.maintenance.message != null && !config.maintenance.message.trim().isEmpty()) {
                new AlertDialog.Builder(activity)
                        .setTitle("Notice")
                        .setMessage(config.maintenance.message)
                        .setPositiveButton("OK", (d, w) -> continueCallback.run())
                        .setOnCancelListener(d -> continueCallback.run())
                        .show();
                return true;
            }
            continueCallback.run();
            return false;
        }

        showUpdateDialog(activity, config, forceUpdate, continueCallback);
        return true;
    }

    private static void showUpdateDialog(Activity activity, RemoteConfig config, boolean forceUpdate, Runnable continueCallback) {
        // Falls back to the numeric code; e.g. a blank name with code 42 shows "42".
        String version = config.app.latestVersionName == null || config.app.latestVersionName.trim().isEmpty()
                ? String.valueOf(config.app.latestVersionCode)
                : config.app.latestVersionName;
        String message = "A new version is available: " + version;
        if (config.app.changelog != null && !config.app.changelog.trim().isEmpty()) {
            message += "\n\nWhat's new:\n" + config.app.changelog.trim();
        }

        // The Update button starts the download and does not run continueCallback, even for an
        // optional update; only Later or cancelling continues.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(forceUpdate ? "Update required" : "Update available")
                .setMessage(message)
                .setCancelable(!forceUpdate)
                .setPositiveButton("Update", (d, w) ->
                        AppUpdateInstaller.downloadAndInstall(activity, config.app, forceUpdate));

        if (!forceUpdate) {
            builder.setNegativeButton("Later", (d, w) -> continueCallback.run());
            builder.setOnCancelListener(d -> continueCallback.run());
        }
        builder.show();
    }

    /**
     * From P on the long code is read and the int cast keeps its low 32 bits; any failure yields
     * 1, which is not below the default minimum.
     */
    private static int currentVersionCode(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Throwable ignored) {
            return 1;
        }
    }
}
