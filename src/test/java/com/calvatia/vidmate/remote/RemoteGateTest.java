/*
 * Starts SplashActivity with a config cached by Host.cacheConfig and checks what the splash does
 * with it. It either applies the cached values and goes on to MainActivity, or holds at an update
 * or maintenance dialog. splashWith waits until a dialog shows or an activity start is queued, and
 * startsMain then drains the queued starts looking for MainActivity.
 */
package com.calvatia.vidmate.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.ads.ManageAds;
import com.calvatia.vidmate.ui.MainActivity;
import com.calvatia.vidmate.ui.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remote gate as SplashActivity joins it: the config's server is not reachable here, so the
 * config cached by an earlier fetch is applied, and its update or maintenance dialog holds the
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteGateTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    private static SplashActivity splashWith(String config) throws Exception {
        Host.cacheConfig(RuntimeEnvironment.getApplication(), config);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait's result is not asserted; a timeout shows up as a failure of the checks that
        // follow.
        Host.idleUntil(() -> Host.shownDialog() != null || shadowOf(splash).peekNextStartedActivity() != null, 20000);
        return splash;
    }

    /**
     * getNextStartedActivity removes each intent it returns, so a start for another activity is
     * consumed and polling goes on. The result is false if MainActivity does not start within 5
     * seconds.
     */
    private static boolean startsMain(SplashActivity splash) throws InterruptedException {
        return Host.idleUntil(() -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        }, 5000);
    }

    @Test
    public void theCachedConfigIsAppliedWhenTheServerIsDown() throws Exception {
        // A changed Start.io id marks the value as coming from the cached copy and not from any
        // other source.
        String config = site.read("api/app-config.json").replace("\"startio_app_id\": \"200000000\"", "\"startio_app_id\": \"cached-777\"");
        SplashActivity splash = splashWith(config);
        assertTrue(startsMain(splash));
        assertEquals("cached-777", ManageAds.START_IO_APP_ID);
    }

    @Test
    public void laterGoesOnAndAForcedUpdateHasNoLater() throws Exception {
        SplashActivity splash = splashWith(site.read("api/app-config-update.json"));
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        assertEquals("Update available", Host.dialogText(androidx.appcompat.R.id.alertTitle));
        assertTrue(Host.dialogText(android.R.id.message).contains("Download fixes"));
        // With force_update false the negative button lets the start continue to MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(startsMain(splash));

        splash = splashWith(site.read("api/app-config-update.json").replace("\"force_update\": false", "\"force_update\": true"));
        dialog = (AlertDialog) Host.shownDialog();
        assertEquals("Update required", Host.dialogText(androidx.appcompat.R.id.alertTitle));
        // A forced update offers no way on: the negative button is either absent or hidden.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE) == null
                || dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        // Back does not dismiss the forced dialog, and MainActivity stays unstarted for the whole
        // 5-second wait.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(!startsMain(splash));
    }

    @Test
    public void maintenanceShowsItsMessageAndExitCloses() throws Exception {
        SplashActivity splash = splashWith(site.read("api/app-config-maintenance.json"));
        assertEquals("We are upgrading the servers. Please come back in an hour.", Host.dialogText(android.R.id.message));
        ((AlertDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertTrue(!startsMain(splash));
    }
}
