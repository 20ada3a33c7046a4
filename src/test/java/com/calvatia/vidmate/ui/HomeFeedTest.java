/*
 * Drives MainActivity and ChannelActivity under Robolectric against the SiteServer class rule that
 * every test here shares. The tests check the home feed rows, the config's featured video and
 * extra queries, a search that races a load-more page, and a channel's video list. Three of the
 * four tests start from homeWithFeed, which returns only once the feed shows a title, so later
 * lookups by title never run on an empty list. Row text is read through Host helpers, so the
 * assertions check what bound rows display.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The home feed, search and channel page on the stand-in site's catalogue, through MainActivity
 * and ChannelActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * One server serves the whole class. The search test swaps the NewPipe downloader in front of
     * it and puts the original back before it ends.
     */
    @ClassRule
    public static SiteServer site = new SiteServer();

    /**
     * Fails the calling test if no title row appears within 60000 ms, so callers may assume a
     * non-empty feed.
     */
    private static MainActivity homeWithFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.videoList);
        assertTrue(Host.idleUntil(() -> !Host.rowTexts(list, R.id.videoTitle).isEmpty(), 60000));
        return main;
    }

    @Test
    public void theHomeFeedListsCatalogueVideosAndLoadMoreAppends() throws Exception {
        MainActivity main = homeWithFeed();
        RecyclerView list = main.findViewById(R.id.videoList);
        int row = Host.positionOf(list, R.id.videoTitle, "Cricket match highlights final over");
        assertTrue(row >= 0);
        // A fresh holder is created and bound for the found position, so the channel, duration and
        // view-count texts are checked whether or not that position is attached on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        assertEquals("City Cricket News", ((TextView) holder.itemView.findViewById(R.id.videoChannel)).getText().toString());
        // The duration is expected in minutes:seconds form, here zero minutes and two seconds.
        assertEquals("0:02", ((TextView) holder.itemView.findViewById(R.id.videoDuration)).getText().toString());
        assertEquals("3.4M views", ((TextView) holder.itemView.findViewById(R.id.videoMeta)).getText().toString());

        // Each tap tries the next load-more queries; the first ones only find what home lists.
        assertTrue(Host.loadMoreAppends(list, 3));
        // Checked after the taps, so the rows now include this title.
        assertTrue(Host.rowTexts(list, R.id.videoTitle).contains("Official movie trailers of the week"));
    }

    @Test
    public void theConfigPutsItsFeaturedVideoFirstAndAddsItsQueries() throws Exception {
        // "lassi" finds a video that none of the app's own home queries finds.
        Host.cacheConfig(RuntimeEnvironment.getApplication(),
                site.read("api/app-config.json").replace("\"trending_queries\": [", "\"trending_queries\": [\"lassi\", "));
        MainActivity main = homeWithFeed();
        RecyclerView list = main.findViewById(R.id.videoList);
        List<String> titles = Host.rowTexts(list, R.id.videoTitle);
        // The config's featured video must sit at index 0, ahead of every query result.
        assertEquals("Featured Video", titles.get(0));
        assertTrue(titles.contains("Mango lassi in five minutes"));
        assertTrue(titles.contains("Cricket match highlights final over"));
        Host.tapRow(list, Host.positionOf(list, R.id.videoTitle, "Featured Video"), 0);
        // A one-element array lets the lambda keep the intent it polled, since a captured local
        // must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it instead of
        // calling again after the wait.
        assertTrue(Host.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        Intent play = started[0];
        // The started player must carry the featured video's watch URL as its stream URL.
        assertEquals("https://www.youtube.com/watch?v=grk001",
                ((com.calvatia.vidmate.model.VideoItem) play.getSerializableExtra(PlayerActivity.EXTRA_VIDEO)).streamUrl);
    }

    @Test
    public void aSearchKeepsItsResultsAndOneWithoutMatchesSaysSo() throws Exception {
        MainActivity main = homeWithFeed();
        // Started while a "Load more" page is still loading (its first request is held here until
        // the search has shown its results): the page, coming later, is dropped.
        Downloader siteDownloader = NewPipe.getDownloader();
        // release blocks the held request until the search results have been captured. holdNext
        // lets only the first request after the swap wait, and that request clears it, which tells
        // the test the page load has started.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean holdNext = new AtomicBoolean(true);
        NewPipe.init(new Downloader() {
            @Override
            public Response execute(Request request) throws IOException {
                try {
                    // getAndSet checks and clears in one step, so only the first request to arrive
                    // is held even if several run at once.
                    if (holdNext.getAndSet(false)) release.await();
                } catch (InterruptedException e) {
                    // An interrupted wait becomes the IOException that execute may throw, so that
                    // load fails instead of going on.
                    throw new IOException(e);
                }
                // Every request, held or not, is then served by the downloader installed before
                // the swap, so the site still answers.
                return siteDownloader.execute(request);
            }
        }, null, null);
        try {
            RecyclerView list = main.findViewById(R.id.videoList);
            // Taps the last row, the Load more row, which starts the page load whose first request
            // is held.
            Host.tapRow(list, list.getAdapter().getItemCount() - 1, 0);
            while (holdNext.get()) Thread.sleep(10);
            ((EditText) main.findViewById(R.id.searchBox)).setText("drone");
            main.findViewById(R.id.searchButton).performClick();
            // Waits for a drone result while the page request is still blocked.
            assertTrue(Host.idleUntil(() -> Host.rowTexts(list, R.id.videoTitle).contains("Drone flight over the hills in 1440p"), 30000));
            List<String> results = Host.rowTexts(list, R.id.videoTitle);
            // Only now is the late page request let through.
            release.countDown();
            // Two seconds give the late page time to arrive and, if it were applied, change the
            // rows.
            Host.idleFor(java.time.Duration.ofSeconds(2));
            // The rows must equal the snapshot taken before release, so the late page was not
            // added to the search results.
            assertEquals(results, Host.rowTexts(list, R.id.videoTitle));
        } finally {
            // Counting down again when the latch is already at zero does nothing. It keeps a
            // failed assertion from leaving a request thread blocked.
            release.countDown();
            // Restores the original downloader so the empty search below goes to the site
            // directly.
            NewPipe.init(siteDownloader, null, null);
        }

        ((EditText) main.findViewById(R.id.searchBox)).setText("zzqx vvkj");
        main.findViewById(R.id.searchButton).performClick();
        TextView empty = main.findViewById(R.id.loadingText);
        // The loading text also carries the empty-result message. contentEquals compares it with
        // the CharSequence the view holds.
        assertTrue(Host.idleUntil(() -> "No search results".contentEquals(empty.getText()), 30000));
        assertEquals(View.VISIBLE, empty.getVisibility());
        // No title rows may remain from the drone search.
        assertTrue(Host.rowTexts(main.findViewById(R.id.videoList), R.id.videoTitle).isEmpty());
    }

    @Test
    public void tappingAChannelOpensItsVideos() throws Exception {
        MainActivity main = homeWithFeed();
        RecyclerView list = main.findViewById(R.id.videoList);
        // The last argument names the child to tap, here the channel name, instead of the whole
        // row that 0 taps in the other tests.
        Host.tapRow(list, Host.positionOf(list, R.id.videoTitle, "Budget phone review 2026"), R.id.videoChannel);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is replayed into a new ChannelActivity, since Robolectric does not
        // launch it on its own.
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        assertEquals("Daily Tech Bytes", ((TextView) channel.findViewById(R.id.channelTitle)).getText().toString());
        RecyclerView videos = channel.findViewById(R.id.channelVideoList);
        assertTrue(Host.idleUntil(() -> !Host.rowTexts(videos, R.id.videoTitle).isEmpty(), 30000));
        List<String> titles = Host.rowTexts(videos, R.id.videoTitle);
        // The tapped video is expected first in the channel's list.
        assertEquals("Budget phone review 2026", titles.get(0));
        assertTrue(titles.contains("Smart watch battery test"));
        // The channel's videos tab comes first and leaves its shorts out; the searches by its name
        // that follow find the shorts too.
        assertTrue(titles.indexOf("Robot arm sorting blocks") > titles.indexOf("Drone flight over the hills in 1440p"));

        // Here one load-more tap must be enough, where the home feed is allowed three.
        assertTrue(Host.loadMoreAppends(videos, 1));
        assertTrue(Host.rowTexts(videos, R.id.videoTitle).contains("Behind the camera: recent film sets"));
    }
}
