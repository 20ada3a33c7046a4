package com.calvatia.vidmate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.vidmate.ui.MainActivity;
import com.calvatia.vidmate.ui.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The app's start, as Android runs it: the Application of the manifest, the launcher activity,
 * then the activity that it starts, until the home feed is listed. Also the README's start
 * command: it leaves target/screens/splash.png and main.png and prints the listed titles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    @Test
    public void startReachesMainActivityWithTheHomeFeed() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null
                || Host.shownDialog() != null, 20000));
        Host.screenshot(splash.get(), "splash");
        if (next[0] == null) {
            // The remote gate holds the start with a dialog; only a config that the start command
            // names can do that (the default config URL is not reachable here).
            System.out.println("The splash shows: " + Host.dialogText(androidx.appcompat.R.id.alertTitle)
                    + ": " + Host.dialogText(android.R.id.message));
            assertNotNull(System.getProperty("remote.config.url"));
            return;
        }
        assertTrue(next[0].getComponent().getClassName().endsWith("MainActivity"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView list = main.findViewById(R.id.videoList);
        View empty = main.findViewById(R.id.loadingText);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE, 60000));
        Host.idleFor(java.time.Duration.ofSeconds(1));
        Host.screenshot(main, "main");

        List<String> titles = Host.rowTexts(list, R.id.videoTitle);
        System.out.println("Home feed lists " + titles.size() + " videos:");
        for (String title : titles) System.out.println("  " + title);
        assertNotNull(main.findViewById(R.id.searchBox));
        assertFalse(titles.isEmpty());
    }
}
