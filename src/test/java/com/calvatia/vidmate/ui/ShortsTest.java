/*
 * Drives the Shorts feed end to end: it resets process state, applies the site's app config and
 * grants media-read permissions, all before MainActivity exists. It then builds ShortsActivity
 * from the intent that home's Shorts button started. The helper plays waits until a page's
 * PlayerView has a player, readies that player and checks that its media URI points at the site.
 * The pages are then visited in the order 0, 1, 3, 0 and the catalogue's shorts entry, with like,
 * share and download tried on page 1 and the ad log checked on either side of page 3.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.adapter.ShortsPagerAdapter;
import com.calvatia.vidmate.remote.RemoteConfig;
import com.calvatia.vidmate.remote.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Shorts feed, opened from home's Shorts button: it fills from the site, the site's shorts entries included, each page plays its resolved stream, like, share and
 * download work, and every 4th page (shorts_interstitial_every) runs the interstitial flow first.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortsTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    /**
     * Polls for up to 20 s because the adapter may not yet have a view, or a player in it, for the
     * page when the pager moves there.
     */
    private static void plays(ShortsPagerAdapter adapter, int page) throws InterruptedException {
        assertTrue(Host.idleUntil(() -> adapter.getPlayerView(page) != null && adapter.getPlayerView(page).getPlayer() != null, 20000));
        PlayerView view = adapter.getPlayerView(page);
        Host.readyPlayer(view);
        // Compares only the first baseUrl.length() characters, so any path on the site passes; a
        // URI shorter than baseUrl makes substring throw instead of failing the assertion.
        assertEquals(site.baseUrl, view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().substring(0, site.baseUrl.length()));
    }

    @Test
    public void theFeedPlaysPageByPageWithItsActionsAndAnInterstitial() throws Exception {
        Host.freshProcessState();
        // Applied before MainActivity is built, so both activities start with the site's config in
        // place.
        RemoteConfigManager.apply(RuntimeEnvironment.getApplication(), RemoteConfig.fromJson(site.read("api/app-config.json")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navShorts).performClick();
        // Robolectric only records the started intent, so the test builds ShortsActivity from that
        // intent itself, with the same extras.
        ShortsActivity shorts = Robolectric.buildActivity(ShortsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager2 pager = shorts.findViewById(R.id.shortsPager);
        // Needs at least 4 items because pages up to index 3 are visited below.
        assertTrue(Host.idleUntil(() -> pager.getAdapter().getItemCount() >= 4, 30000));
        ShortsPagerAdapter adapter = (ShortsPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0).title.startsWith("Shorts: "));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getItem(i).title);
        String shortsEntry = null;
        JSONArray catalogue = new JSONObject(site.read("catalogue.json")).getJSONArray("videos");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject video = catalogue.getJSONObject(i);
            // Every catalogue video flagged shorts must appear in the feed; shortsEntry ends up as
            // the last flagged title and is visited at the end.
            if (!video.optBoolean("shorts")) continue;
            shortsEntry = video.getString("title");
            assertTrue(shortsEntry + " is in the feed", titles.contains(shortsEntry));
        }
        plays(adapter, 0);

        // Passing false jumps straight to the page, with no scroll animation to wait out.
        pager.setCurrentItem(1, false);
        plays(adapter, 1);
        // ViewPager2's first child is its internal RecyclerView, whose holder for position 1 gives
        // the page's buttons.
        View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView;
        page.findViewById(R.id.shortLikeButton).performClick();
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.shortShareButton).performClick();
        Intent chooser = shadowOf(shorts).getNextStartedActivity();
        // The share button starts a chooser, and the send intent it wraps must carry page 1's
        // stream URL.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(adapter.getItem(1).streamUrl));
        page.findViewById(R.id.shortDownloadButton).performClick();
        assertEquals("Your Short is downloading in the background.", Host.dialogText(android.R.id.message));
        Host.shownDialog().dismiss();
        assertTrue(Host.idleUntil(() -> !com.calvatia.vidmate.data.DownloadStore.getRunning(shorts).isEmpty(), 10000));
        // The first running download must be page 1's item, the page whose button was pressed.
        assertEquals(adapter.getItem(1).title, com.calvatia.vidmate.data.DownloadStore.getRunning(shorts).get(0).title);

        assertTrue(!Host.adsLogged("Start.io fallback interstitial no-fill"));
        // StartAppAd.loadAd always reports a failed load, so reaching index 3, the fourth page,
        // writes the fallback no-fill line that was absent just before.
        pager.setCurrentItem(3, false);
        plays(adapter, 3);
        assertTrue(Host.adsLogged("Start.io fallback interstitial no-fill"));
        // Back on the first page, which comes back from the pager's view cache.
        pager.setCurrentItem(0, false);
        plays(adapter, 0);
        pager.setCurrentItem(titles.indexOf(shortsEntry), false);
        plays(adapter, titles.indexOf(shortsEntry));
    }
}
