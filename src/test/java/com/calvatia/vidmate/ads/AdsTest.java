/*
 * Checks the app's ad flows against the site the SiteServer rule serves. Each test first calls
 * applyConfig, which calls Host.freshProcessState and applies the served app-config.json after
 * plain text replacements, so a config change is made by editing the JSON text. Flows run through
 * Robolectric activity controllers and Host's tap and idle helpers. Results are read from the
 * intents the activity started and from the VT_ADS log.
 */
package com.calvatia.vidmate.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.adapter.VideoAdapter;
import com.calvatia.vidmate.model.VideoItem;
import com.calvatia.vidmate.remote.RemoteConfig;
import com.calvatia.vidmate.remote.RemoteConfigManager;
import com.calvatia.vidmate.ui.MainActivity;
import com.calvatia.vidmate.ui.OfflinePlayerActivity;
import com.calvatia.vidmate.ui.PlayerActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * ManageAds' flows with the ad stand-ins (every load answers no fill): the play gate, the native
 * slots and the custom native ad, the offline player's interstitial, and the slot arithmetic.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * As a class rule the server starts once before the first test of the class and stops after
     * the last one; JUnit requires the field to be public and static.
     */
    @ClassRule
    public static SiteServer site = new SiteServer();

    /**
     * The same application context the app code uses, so preferences and config applied here are
     * the ones the activities read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private void applyConfig(String... replacements) throws Exception {
        Host.freshProcessState();
        String json = site.read("api/app-config.json");
        // Replacements come in find and replace pairs applied in order, e.g.
        // "\"video_play_ad_every\": 3" then "\"video_play_ad_every\": 2". A find text that is
        // absent leaves the JSON unchanged without any error, and an odd count runs past the end
        // of the array.
        for (int i = 0; i < replacements.length; i += 2) json = json.replace(replacements[i], replacements[i + 1]);
        RemoteConfigManager.apply(app, RemoteConfig.fromJson(json));
    }

    private static ActivityController<MainActivity> homeWithFeed() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.videoList);
        // Waits up to a minute for a known feed row, so later taps can find their rows by title;
        // if the row never shows, the test fails here.
        assertTrue(Host.idleUntil(() -> Host.positionOf(list, R.id.videoTitle, "Cricket match highlights final over") >= 0, 60000));
        return main;
    }

    /** Taps the video and returns what the app started for it within a few seconds, or null. */
    private static Intent tapVideo(MainActivity main, String title) throws Exception {
        RecyclerView list = main.findViewById(R.id.videoList);
        Host.tapRow(list, Host.positionOf(list, R.id.videoTitle, title), 0);
        // A one-element array lets the lambda store the intent, because a lambda can only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        // The result of idleUntil is ignored, so when nothing starts within 8 seconds the method
        // returns null and the caller fails where it reads the intent.
        Host.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 8000);
        return started[0];
    }

    @Test
    public void theThirdPlayOpensTheDirectLinkAndTheVideoOnReturn() throws Exception {
        // Switches the play ad mode to redirect and enables the direct link. The find texts must
        // match the served file exactly, including its newline and indentation.
        applyConfig("\"video_play_ad_mode\": \"interstitial\"", "\"video_play_ad_mode\": \"redirect\"",
                "\"direct_link\": {\n  \"enabled\": false", "\"direct_link\": {\n  \"enabled\": true");
        ActivityController<MainActivity> main = homeWithFeed();
        String video = "Cricket match highlights final over";
        // The first two plays are not gated and open the player directly.
        assertEquals(PlayerActivity.class.getName(), tapVideo(main.get(), video).getComponent().getClassName());
        assertEquals(PlayerActivity.class.getName(), tapVideo(main.get(), video).getComponent().getClassName());
        Intent third = tapVideo(main.get(), video);
        // The third play opens the offer page in a viewer intent instead of the player.
        assertEquals(Intent.ACTION_VIEW, third.getAction());
        assertEquals(site.baseUrl + "/pages/offer.html", third.getDataString());

        // Pausing and resuming stands for coming back from the browser; only then does the app
        // start the player for the video the user tapped.
        main.pause().resume();
        Intent[] back = new Intent[1];
        assertTrue(Host.idleUntil(() -> (back[0] = shadowOf(main.get()).getNextStartedActivity()) != null, 5000));
        assertEquals(video, ((VideoItem) back[0].getSerializableExtra(PlayerActivity.EXTRA_VIDEO)).title);
    }

    @Test
    public void theThirdPlayRunsTheInterstitialFlowThenTheVideo() throws Exception {
        // With no replacements the served config holds, where the play ad mode is interstitial and
        // every third play is gated.
        applyConfig();
        ActivityController<MainActivity> main = homeWithFeed();
        String video = "Budget phone review 2026";
        tapVideo(main.get(), video);
        tapVideo(main.get(), video);
        // Nothing is logged for the fallback before the third play, so the log lines checked after
        // it come from that play.
        assertTrue(!Host.adsLogged("Start.io fallback interstitial no-fill"));
        Intent third = tapVideo(main.get(), video);
        // Unity answers no fill, then Start.io does, and the video opens.
        assertTrue(Host.adsLogged("Unity load failed"));
        assertTrue(Host.adsLogged("Start.io fallback interstitial no-fill"));
        // The video still opens after both ad networks answer no fill.
        assertEquals(video, ((VideoItem) third.getSerializableExtra(PlayerActivity.EXTRA_VIDEO)).title);
    }

    @Test
    public void theHomeTopSlotShowsTheCustomNativeAdAndATapOpensIt() throws Exception {
        applyConfig();
        MainActivity main = homeWithFeed().get();
        RecyclerView list = main.findViewById(R.id.videoList);
        // The top slot, then one slot after every 6 videos.
        List<Integer> adRows = new ArrayList<>();
        // Each position gets a fresh, unbound holder of its view type. A position counts as an ad
        // row when that layout has the native ad root view.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            if (holder.itemView.findViewById(R.id.startIoNativeRoot) != null) adRows.add(i);
        }
        // Only the first two slots are checked, since how many more there are depends on the
        // length of the feed: the top slot at 0, videos at 1 to 6, then an ad at 7.
        assertEquals(List.of(0, 7), adRows.subList(0, 2));

        Host.tapRow(list, 0, 0);
        // The tap has bound the top row, so its holder now shows the custom ad's texts.
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
        assertEquals("VideoTube blog", ((TextView) top.itemView.findViewById(R.id.startIoTitle)).getText().toString());
        assertEquals("News and tips from the site", ((TextView) top.itemView.findViewById(R.id.startIoDescription)).getText().toString());
        assertEquals("READ", ((TextView) top.itemView.findViewById(R.id.startIoCta)).getText().toString());
        // The tap on the custom ad started an intent for the blog page of the served site.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(site.baseUrl + "/pages/blog.html", open.getDataString());
        // The click log is sent to the ad log server, which is not reachable here.
        assertTrue(Host.idleUntil(() -> Host.adsLogged("Custom native click log"), 10000));
    }

    @Test
    public void theFifthOfflineCompletionRunsTheInterstitialFlow() throws Exception {
        applyConfig();
        // The clip is copied into the app's files directory so the player gets a local file URI.
        File file = new File(app.getFilesDir(), "clip.mp4");
        Files.copy(new File("stubs/site/media/clip_240.mp4").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(app, OfflinePlayerActivity.class).putExtra("uri", Uri.fromFile(file).toString()).putExtra("title", "Clip");
        OfflinePlayerActivity offline = Robolectric.buildActivity(OfflinePlayerActivity.class, intent).setup().get();
        androidx.media3.common.Player player = Host.readyPlayer(offline.findViewById(R.id.playerView));
        int[] preloadsBeforeTheAd = new int[1];
        for (int completion = 1; completion <= 5; completion++) {
            // The preload count is taken just before the fifth completion, so the later comparison
            // counts only preloads made after the ad flow.
            if (completion == 5) preloadsBeforeTheAd[0] = preloads();
            assertTrue(Host.idleUntil(() -> player.getPlaybackState() == androidx.media3.common.Player.STATE_ENDED, 20000));
            // The fallback no-fill appears only on the fifth completion: completions 1 to 4 expect
            // false and 5 expects true.
            assertEquals(completion == 5, Host.adsLogged("Start.io fallback interstitial no-fill"));
            // Seeking to the start and playing again sets up the next completion; the wait for
            // READY is not asserted.
            player.seekTo(0);
            player.play();
            Host.idleUntil(() -> player.getPlaybackState() == androidx.media3.common.Player.STATE_READY, 5000);
        }
        // The completion counter is back at 0 after the flow; the default of -1 tells a missing
        // key apart from a reset.
        assertEquals(0, app.getSharedPreferences("offline_player_ads", Context.MODE_PRIVATE).getInt("offline_complete_count", -1));
        // After the flow the next interstitial is preloaded (and answered no fill).
        assertTrue(Host.idleUntil(() -> preloads() > preloadsBeforeTheAd[0], 5000));
    }

    private static int preloads() {
        int loads = 0;
        // Each failed interstitial load is one log line, so the number of matching lines is the
        // number of preloads tried.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VT_ADS")) if (item.msg.contains("Start.io interstitial failed to load")) loads++;
        return loads;
    }

    @Test
    public void theGateCountsPlaysAndTheSlotArithmeticHolds() throws Exception {
        // The play gate changes from every 3rd play to every 2nd, and the downloaded banner from
        // every 3 items to every 4.
        applyConfig("\"video_play_ad_every\": 3", "\"video_play_ad_every\": 2", "\"downloaded_banner_every\": 3", "\"downloaded_banner_every\": 4");
        // With every 2nd play gated, the three plays give none, interstitial, none.
        assertEquals(ManageAds.VIDEO_GATE_NONE, ManageAds.consumeVideoPlayGateAction(app));
        assertEquals(ManageAds.VIDEO_GATE_INTERSTITIAL, ManageAds.consumeVideoPlayGateAction(app));
        assertEquals(ManageAds.VIDEO_GATE_NONE, ManageAds.consumeVideoPlayGateAction(app));

        // Downloaded list: a banner after every 4 items; slots map back to items.
        List<Integer> banners = new ArrayList<>();
        // With 10 items and a banner after every 4: items 0 to 3 sit at slots 0 to 3 and a banner
        // at 4, items 4 to 7 at 5 to 8 and a banner at 9, items 8 and 9 at 10 and 11. That makes
        // 12 slots, slot 6 is item 5 and slot 10 is item 8.
        for (int slot = 0; slot < ManageAds.downloadedItemCountWithAds(10); slot++) {
            if (ManageAds.shouldShowDownloadedBannerRow(slot)) banners.add(slot);
        }
        assertEquals(List.of(4, 9), banners);
        assertEquals(12, ManageAds.downloadedItemCountWithAds(10));
        assertEquals(5, ManageAds.downloadedIndexForAdapterPosition(6));
        assertEquals(8, ManageAds.downloadedIndexForAdapterPosition(10));

        // Shorts: every 4th page.
        assertTrue(!ManageAds.shouldShowShortInterstitialForPosition(0));
        // Positions count from zero, so every 4th page is position 3, 7 and so on.
        assertTrue(ManageAds.shouldShowShortInterstitialForPosition(3));
        assertTrue(ManageAds.shouldShowShortInterstitialForPosition(7));

        // VideoAdapter: without the top slot, an ad after every 6 videos.
        VideoAdapter adapter = new VideoAdapter(null);
        adapter.configureNativeAds(true, false, 6);
        List<VideoItem> items = new ArrayList<>();
        for (int i = 0; i < 13; i++) items.add(new VideoItem("v" + i, "V" + i, "C", "", "", "u" + i, "", "", ""));
        adapter.submitList(items);
        // 13 videos with an ad after every 6: videos 0 to 5, an ad at 6, videos 6 to 11 at 7 to
        // 12, an ad at 13, and video 12 at 14, which makes 15 rows.
        assertEquals(15, adapter.getItemCount());
        assertTrue(adapter.getItemViewType(6) != adapter.getItemViewType(5));
        assertEquals(adapter.getItemViewType(6), adapter.getItemViewType(13));
        // NATIVE_ENABLED is a static switch; with it off the count drops to the 13 videos, and it
        // is set back so later tests in the same JVM see ads enabled.
        ManageAds.NATIVE_ENABLED = false;
        assertEquals(13, adapter.getItemCount());
        ManageAds.NATIVE_ENABLED = true;
    }
}
