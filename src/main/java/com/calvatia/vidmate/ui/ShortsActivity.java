/*
 * Shows a vertically swiped feed of short videos. One shared ExoPlayer is moved onto the
 * PlayerView of whichever page is selected. A worker thread runs a fixed set of searches, drops
 * duplicates by videoKey, keeps at most 40 items and hands them to the pager. Page selection
 * drives playPosition, which resolves a playable URL off the main thread and caches it in
 * streamCache; neighbouring pages are resolved ahead of time, with resolvingKeys keeping one
 * prefetch per key. playToken rises on every play request and on destroy, so late results and
 * retries for an earlier page are ignored.
 */
package com.calvatia.vidmate.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvatia.vidmate.R;
import com.calvatia.vidmate.adapter.ShortsPagerAdapter;
import com.calvatia.vidmate.ads.ManageAds;
import com.calvatia.vidmate.data.NewPipeStreamResolver;
import com.calvatia.vidmate.data.RepositoryProvider;
import com.calvatia.vidmate.data.YtDlpManager;
import com.calvatia.vidmate.model.VideoItem;
import com.calvatia.vidmate.ui.download.DownloadActivity;
import com.calvatia.vidmate.util.DownloadHelper;
import com.calvatia.vidmate.util.DownloadPermissionHelper;
import com.calvatia.vidmate.util.EdgeToEdgeHelper;
import com.calvatia.vidmate.util.ShareHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShortsActivity extends AppCompatActivity implements ShortsPagerAdapter.Listener {
    private ViewPager2 shortsPager;
    private ShortsPagerAdapter adapter;
    private ExoPlayer player;
    private TextView loadingText;
    private View loadingSkeleton;
    /**
     * Set by onDownload while the media permission prompt is up, and consumed by
     * onRequestPermissionsResult once the permission is granted.
     */
    private VideoItem pendingDownloadItem;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentPosition = 0;
    // Bumped on every play request so stale async results can be ignored.
    private int playToken = 0;
    /**
     * Remembers which page last triggered an interstitial, so selecting that same page again right
     * away does not show a second ad.
     */
    private int lastAdShownPosition = -1;
    /**
     * Maps videoKey to resolved URL. It is concurrent because prefetch and play threads write it
     * while the main thread reads it.
     */
    private final Map<String, String> streamCache = new ConcurrentHashMap<>();
    /**
     * Keys with a prefetch thread in flight. It is a plain HashSet, so every access here is
     * synchronized on the set itself.
     */
    private final HashSet<String> resolvingKeys = new HashSet<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shorts);
        EdgeToEdgeHelper.apply(this, findViewById(android.R.id.content));
        NewPipeStreamResolver.init(this);
        shortsPager = findViewById(R.id.shortsPager);
        loadingText = findViewById(R.id.shortsLoadingText);
        loadingSkeleton = findViewById(R.id.shortsLoadingSkeleton);
        findViewById(R.id.shortsBackButton).setOnClickListener(v -> finish());

        findViewById(R.id.navHome).setOnClickListener(v -> {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        });
        // The Shorts tab opens nothing new; it scrolls back to the page already playing.
        findViewById(R.id.navShorts).setOnClickListener(v -> shortsPager.setCurrentItem(currentPosition, true));
        findViewById(R.id.navSubscriptions).setOnClickListener(v -> {
            Intent i = new Intent(this, BrowserActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        });
        findViewById(R.id.navDownloads).setOnClickListener(v -> startActivity(new Intent(this, DownloadActivity.class)));

        adapter = new ShortsPagerAdapter(this);
        shortsPager.setAdapter(adapter);
        shortsPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps up to two off-screen pages on each side laid out, instead of binding them only
        // when they scroll into view.
        shortsPager.setOffscreenPageLimit(2);

        shortsPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                handleShortPageSelected(position);
            }
        });
        // The player must exist before loadShorts, because playPosition returns early while player
        // is null.
        setupPlayer();
        loadShorts();
    }

    /**
     * Plays the selected page, or first shows an interstitial when ManageAds marks the position
     * and it differs from the last ad position. In the ad case, playback is stopped and the page
     * button reads "Ad"; playing and prefetching then run from the ad's completion callback.
     */
    private void handleShortPageSelected(int position) {
        if (ManageAds.shouldShowShortInterstitialForPosition(position) && lastAdShownPosition != position) {
            lastAdShownPosition = position;
            stopCurrentShortFrame();
            setPagePlayButton(position, "Ad", View.VISIBLE);
            ManageAds.showInterstitial(this, () -> {
                playPosition(position);
                prefetchAround(position);
            });
            return;
        }
        playPosition(position);
        prefetchAround(position);
    }

    private void setupPlayer() {
        player = new ExoPlayer.Builder(this).build();
        // REPEAT_MODE_ALL with a single media item loops the current short until the user swipes.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(new Player.Listener() {
            // Errors only show a toast; nothing retries the failed page.
            @Override public void onPlayerError(PlaybackException error) {
                Toast.makeText(ShortsActivity.this, "Shorts play error, swipe next", Toast.LENGTH_SHORT).show();
            }
            @Override public void onIsPlayingChanged(boolean isPlaying) { updatePlayButton(); }
        });
    }

    /**
     * Shows the skeleton, then merges search results on a worker thread and stops at 40 unique
     * items. Example: the first query gives 25 new items and the second gives 30 with 5
     * duplicates; 15 of the second query's new items are added, the inner loop breaks at 40 and
     * the outer check skips the remaining queries.
     */
    private void loadShorts() {
        loadingSkeleton.setVisibility(View.VISIBLE);
        loadingSkeleton.bringToFront();
        loadingText.setVisibility(View.GONE);
        new Thread(() -> {
            List<VideoItem> merged = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            String[] queries = new String[]{
                    "#shorts",
                    "youtube shorts viral",
                    "trending shorts video",
                    "funny shorts",
                    "bangla shorts",
                    "viral short video"
            };
            for (String query : queries) {
                if (merged.size() >= 40) break;
                List<VideoItem> results = RepositoryProvider.get().searchVideos(query);
                // A query that returns null is skipped and the next query is tried.
                if (results == null) continue;
                for (VideoItem item : results) {
                    String key = videoKey(item);
                    // Items with no id, URL or title have an empty key and are dropped. Across
                    // queries, the first item seen for a key wins.
                    if (key.isEmpty() || seen.contains(key)) continue;
                    seen.add(key);
                    merged.add(item);
                    if (merged.size() >= 40) break;
                }
            }

            // The list is submitted on the UI thread, because the adapter and views may only be
            // touched there.
            runOnUiThread(() -> {
                adapter.submitList(merged);
                loadingSkeleton.setVisibility(View.GONE);
                loadingText.setVisibility(merged.isEmpty() ? View.VISIBLE : View.GONE);
                if (merged.isEmpty()) {
                    loadingText.setText("No Shorts found");
                    loadingText.bringToFront();
                } else {
                    // Page 0 is started explicitly after 250 ms. If onPageSelected(0) also fires,
                    // the newer playToken wins and lastAdShownPosition prevents a second ad.
                    shortsPager.postDelayed(() -> handleShortPageSelected(0), 250);
                }
            });
        }).start();
    }

    /**
     * Takes a fresh token, stops current playback and shows "…" on the page. A cached URL starts
     * at once; otherwise a new thread resolves the URL and posts the result back.
     */
    private void playPosition(int position) {
        VideoItem item = adapter.getItem(position);
        if (item == null || player == null) return;
        int token = ++playToken;
        currentPosition = position;
        stopCurrentShortFrame();
        setPagePlayButton(position, "…", View.VISIBLE);
        String cacheKey = videoKey(item);
        String cached = streamCache.get(cacheKey);
        // A blank cached value is treated as missing, so the URL is resolved again.
        if (cached != null && !cached.trim().isEmpty()) {
            startResolvedShort(token, position, cached);
            return;
        }
        new Thread(() -> {
            try {
                String resolved = NewPipeStreamResolver.resolvePlayableUrl(item.streamUrl);
                // The URL is cached even if the user has already swiped away, so returning to this
                // page skips resolution.
                if (resolved != null && !resolved.trim().isEmpty()) streamCache.put(cacheKey, resolved);
                runOnUiThread(() -> {
                    // Example: swiping from page 3 to 4 before page 3 resolves raises playToken,
                    // so page 3's URL is dropped here.
                    if (token != playToken || player == null) return;
                    startResolvedShort(token, position, resolved);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    // Failures show "!" and a cleaned message, but only while this request is
                    // still the current one.
                    if (token == playToken) {
                        setPagePlayButton(position, "!", View.VISIBLE);
                        Toast.makeText(ShortsActivity.this, YtDlpManager.cleanErrorMessage(e), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Checks the token again before touching the player. If the page's PlayerView is not bound
     * yet, it retries every 80 ms for as long as the token stays current.
     */
    private void startResolvedShort(int token, int position, String url) {
        if (token != playToken || player == null || url == null || url.trim().isEmpty()) return;
        PlayerView view = adapter.getPlayerView(position);
        if (view == null) {
            // Page view not bound yet; retry shortly.
            shortsPager.postDelayed(() -> { if (token == playToken) startResolvedShort(token, position, url); }, 80);
            return;
        }
        // Detaching every page first leaves exactly one PlayerView showing the shared player.
        adapter.detachAllPlayerViews();
        view.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
        updatePlayButton();
    }

    /**
     * Pauses, stops and clears the media, so the previous short's frame and sound do not carry
     * over while the next URL resolves.
     */
    private void stopCurrentShortFrame() {
        adapter.detachAllPlayerViews();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.clearMediaItems();
        }
    }

    private void prefetchAround(int position) {
        // The next page is queued before the previous one, since the next page is the usual swipe
        // target.
        prefetchPosition(position + 1);
        prefetchPosition(position - 1);
    }

    /**
     * Returns early when getItem gives no item, the key is empty or a URL is already cached. The
     * check and add on resolvingKeys happen in one synchronized block, so two callers cannot both
     * start a thread for the same key.
     */
    private void prefetchPosition(int position) {
        VideoItem item = adapter.getItem(position);
        if (item == null) return;
        String key = videoKey(item);
        if (key.isEmpty() || streamCache.containsKey(key)) return;
        synchronized (resolvingKeys) {
            if (resolvingKeys.contains(key)) return;
            resolvingKeys.add(key);
        }
        new Thread(() -> {
            try {
                String resolved = NewPipeStreamResolver.resolvePlayableUrl(item.streamUrl);
                // Blank results are not cached, so that key can be prefetched again later.
                if (resolved != null && !resolved.trim().isEmpty()) streamCache.put(key, resolved);
            } catch (Exception ignored) {
            } finally {
                // The key is released whatever the outcome, so a failed prefetch can be retried on
                // a later swipe.
                synchronized (resolvingKeys) { resolvingKeys.remove(key); }
            }
        }).start();
    }

    /**
     * ExoPlayer's isPlaying is false while buffering as well as when paused. Because of that, a
     * "…" label is replaced by "▶" as soon as this runs during loading.
     */
    private void updatePlayButton() {
        if (player == null) return;
        setPagePlayButton(currentPosition, player.isPlaying() ? "" : "▶", player.isPlaying() ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing when the page's button view is not bound.
     */
    private void setPagePlayButton(int position, String text, int visibility) {
        TextView button = adapter.getPlayButton(position);
        if (button != null) {
            button.setText(text);
            button.setVisibility(visibility);
        }
    }

    /**
     * Toggles play-when-ready based on isPlaying. During buffering, isPlaying is false, so a tap
     * keeps playback requested.
     */
    @Override public void onPageTap(int position) {
        if (player == null || adapter.getItem(position) == null) return;
        boolean next = !player.isPlaying();
        player.setPlayWhenReady(next);
        updatePlayButton();
    }

    @Override public void onLike(VideoItem item) {
        Toast.makeText(this, "Liked", Toast.LENGTH_SHORT).show();
    }

    @Override public void onShare(VideoItem item) { if (item != null) ShareHelper.shareText(this, item.title, item.streamUrl); }

    @Override public void onDownload(VideoItem item) {
        if (item == null) return;
        if (!DownloadPermissionHelper.hasMediaPermission(this)) {
            pendingDownloadItem = item;
            DownloadPermissionHelper.forceRequestMediaPermission(this);
            return;
        }
        startShortDownload(item);
    }

    private void startShortDownload(VideoItem item) {
        boolean started = DownloadHelper.downloadVideo(this, item.title, item.streamUrl, item.thumbnailUrl);
        // The dialog appears only if DownloadHelper reports the download started and the activity
        // is not finishing.
        if (!started || isFinishing()) return;
        new AlertDialog.Builder(this)
                .setTitle("Download started")
                .setMessage("Your Short is downloading in the background.")
                .setPositiveButton("Open", (dialog, which) -> startActivity(new Intent(this, DownloadActivity.class)))
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is denied, pendingDownloadItem stays set. A later grant downloads it
        // unless onDownload has replaced it first.
        if (DownloadPermissionHelper.isPermissionRequest(requestCode) && DownloadPermissionHelper.isGrantedResult(grantResults) && pendingDownloadItem != null) {
            startShortDownload(pendingDownloadItem);
            pendingDownloadItem = null;
        }
    }

    /**
     * Returns the first non-blank trimmed field among id, streamUrl and title, or "" if all are
     * blank. Example: id "  " and streamUrl " u1 " give "u1".
     */
    private String videoKey(VideoItem item) {
        if (item == null) return "";
        if (item.id != null && !item.id.trim().isEmpty()) return item.id.trim();
        if (item.streamUrl != null && !item.streamUrl.trim().isEmpty()) return item.streamUrl.trim();
        return item.title == null ? "" : item.title.trim();
    }

    /**
     * The media is cleared on pause, so resume has to call playPosition again, which usually hits
     * streamCache.
     */
    @Override protected void onPause() { stopCurrentShortFrame(); super.onPause(); }
    @Override protected void onResume() {
        super.onResume();
        // On the first resume the list is still empty, so startup playback comes from loadShorts
        // instead.
        if (player != null && adapter.getItemCount() > 0) playPosition(currentPosition);
    }
    @Override protected void onDestroy() {
        // Bumping the token makes pending resolver callbacks and 80 ms retries return without
        // touching the released player.
        playToken++;
        handler.removeCallbacksAndMessages(null);
        streamCache.clear();
        synchronized (resolvingKeys) { resolvingKeys.clear(); }
        if (player != null) {
            adapter.detachAllPlayerViews();
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
