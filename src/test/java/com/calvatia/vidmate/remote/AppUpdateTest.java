package com.calvatia.vidmate.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.ui.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The update offered by the remote config, as the splash shows it: "Update" downloads the APK from
 * the site, checks its SHA-256 and hands it to the installer through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    private ActivityController<SplashActivity> startWithUpdate(String sha256, boolean canInstall) throws Exception {
        String json = site.read("api/app-config-update.json");
        if (sha256 != null) json = json.replaceAll("\"apk_sha256\": \"\\w+\"", "\"apk_sha256\": \"" + sha256 + "\"");
        Host.cacheConfig(RuntimeEnvironment.getApplication(), json);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(canInstall);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Host.idleUntil(() -> Host.shownDialog() != null, 20000));
        assertTrue(Host.dialogText(android.R.id.message).contains("1.0.3"));
        ((AlertDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return splash;
    }

    private Intent startedWith(SplashActivity activity, String action, long timeoutMs) throws Exception {
        Intent[] found = new Intent[1];
        Host.idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) found[0] = next;
            }
            return found[0] != null;
        }, timeoutMs);
        return found[0];
    }

    /**
     * One test for the three cases, as FileProvider keeps the first data folder that it saw for
     * the life of the process, and Robolectric gives each test method its own.
     */
    @Test
    public void updateChecksTheApkAndInstallsItThroughTheFileProvider() throws Exception {
        // A wrong checksum installs nothing.
        ActivityController<SplashActivity> splash = startWithUpdate("00" + "ab".repeat(31), true);
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("check failed"), 10000));
        assertNull(startedWith(splash.get(), Intent.ACTION_VIEW, 2000));

        // With the permission, the installer gets the FileProvider URI.
        splash = startWithUpdate(null, true);
        Intent install = startedWith(splash.get(), Intent.ACTION_VIEW, 10000);
        assertNotNull(install);
        assertEquals("content://com.calvatia.vidmate.fileprovider/updates/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Without it, the setting opens, and the install starts when the user comes back.
        splash = startWithUpdate(null, false);
        Intent settings = startedWith(splash.get(), Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, 10000);
        assertNotNull(settings);
        assertEquals("package:com.calvatia.vidmate", settings.getDataString());
        assertNull(startedWith(splash.get(), Intent.ACTION_VIEW, 2000));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        splash.pause().resume();
        install = startedWith(splash.get(), Intent.ACTION_VIEW, 10000);
        assertNotNull(install);
        assertEquals("content://com.calvatia.vidmate.fileprovider/updates/update.apk", install.getDataString());
    }
}
