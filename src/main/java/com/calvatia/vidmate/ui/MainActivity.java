/*
 * Runs the main screen: one video list that switches between a latest-trending home feed, search
 * results and the list of subscribed channels, plus a search box with history-based suggestions
 * and a bottom navigation bar. Every feed load increments searchToken, does its network work on a
 * new thread and posts the result back with runOnUiThread, where a result whose token is no longer
 * current is dropped, so only the newest request can change the screen. The home feed lives in
 * homeVideos and homeKeys, which later load-more pages extend without duplicates. YouTube links
 * shared into the activity, and taps on videos that may first pass an ad gate, both end in
 * PlayerActivity.
 */
package com.calvatia.vidmate.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvatia.vidmate.R;
import com.calvatia.vidmate.adapter.SearchSuggestionAdapter;
import com.calvatia.vidmate.adapter.SubscribedChannelAdapter;
import com.calvatia.vidmate.adapter.VideoAdapter;
import com.calvatia.vidmate.ads.ManageAds;
import com.calvatia.vidmate.data.RepositoryProvider;
import com.calvatia.vidmate.data.SearchHistoryStore;
import com.calvatia.vidmate.data.SubscribedChannelStore;
import com.calvatia.vidmate.databinding.ActivityMainBinding;
import com.calvatia.vidmate.model.VideoItem;
import com.calvatia.vidmate.remote.AppUpdateInstaller;
import com.calvatia.vidmate.remote.RemoteConfig;
import com.calvatia.vidmate.remote.RemoteConfigManager;
import com.calvatia.vidmate.ui.download.DownloadActivity;
import com.calvatia.vidmate.util.DownloadPermissionHelper;
import com.calvatia.vidmate.util.EdgeToEdgeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements VideoAdapter.Listener, so taps on a video row or on its channel come back here as
 * onVideoClick and onChannelClick.
 */
public class MainActivity extends AppCompatActivity implements VideoAdapter.Listener {
    /**
     * Intent extra read once by handleOpenTabIntent during onCreate; only the value
     * TAB_SUBSCRIPTIONS changes the starting view, and any other value or a missing extra leaves
     * the home feed.
     */
    public static final String EXTRA_OPEN_TAB = "open_tab";
    public static final String TAB_HOME = "home";
    public static final String TAB_SUBSCRIPTIONS = "subscriptions";

    /**
     * Fixed suggestions that updateSuggestions merges after search history, each kept only if it
     * contains the typed text, or all of them when the box is empty.
     */
    private static final String[] DEFAULT_SUGGESTIONS = new String[]{
            "trending videos",
            "latest music videos",
            "bangla natok",
            "new movie trailer",
            "tech videos",
            "football highlights",
            "news today",
            "islamic lecture",
            "cartoon videos",
            "cooking recipe"
    };

    /**
     * Rotating load-more queries indexed by loadMorePage modulo the array length, so after the
     * twentieth page the cycle starts again at the first entry.
     */
    private static final String[] LOAD_MORE_QUERIES = new String[]{
            "latest viral videos today",
            "new trending videos today",
            "latest Bangladesh videos today",
            "new music videos today",
            "latest bangla songs today",
            "new movie trailers today",
            "football highlights today",
            "cricket highlights today",
            "latest funny videos today",
            "latest gaming videos today",
            "tech news today",
            "science videos today",
            "latest cooking recipes today",
            "new travel vlog today",
            "latest documentary videos",
            "education videos today",
            "new cartoon videos",
            "latest islamic lecture",
            "bangla drama latest today",
            "popular videos today"
    };

    /**
     * Fallback queries for buildLatestTrendingOnlyPool, each searched in turn until the home pool
     * has reached 70 items.
     */
    private static final String[] DEFAULT_TRENDING_QUERIES = new String[]{
            "Bangladesh trending videos today",
            "latest trending videos today",
            "latest viral videos today",
            "new popular videos today",
            "latest music videos today",
            "new videos uploaded today"
    };

    /**
     * Values held in currentNav; updateBottomNavSelection compares against these and the literal
     * "downloads" to pick the highlighted slot.
     */
    private static final String NAV_HOME = "home";
    private static final String NAV_SHORTS = "shorts";
    private static final String NAV_SUBSCRIPTIONS = "subscriptions";
    private static final String NAV_BROWSER = "browser";

    /**
     * Static, so it outlives this activity instance: the media permission request in onResume is
     * made at most once per process, even if the activity is recreated.
     */
    private static boolean askedOnAppOpen = false;

    private ActivityMainBinding binding;
    private VideoAdapter adapter;
    private SearchSuggestionAdapter suggestionAdapter;
    private SubscribedChannelAdapter channelAdapter;

    /**
     * Cleared in onPause; together with askedOnAppOpen it keeps a single resume from issuing more
     * than one permission request.
     */
    private boolean permissionRequestedThisResume = false;

    /**
     * The home feed in display order; homeKeys holds the videoKey of every entry so that later
     * pages skip videos already listed. Both are emptied only by loadHomeVideos.
     */
    private final List<VideoItem> homeVideos = new ArrayList<>();
    private final HashSet<String> homeKeys = new HashSet<>();
    /**
     * True while the list shows something other than the home feed, such as search results or
     * subscriptions; it blocks load-more and makes back or an emptied search box return home.
     */
    private boolean isSearchMode = false;
    /**
     * Blocks a second load-more fetch while one is running; it is cleared on the UI thread once
     * the page has been appended.
     */
    private boolean isLoadingMore = false;
    /**
     * Next index into LOAD_MORE_QUERIES; it is reset to 0 whenever the home feed is rebuilt.
     */
    private int loadMorePage = 0;

    /**
     * Main-thread handler used only to delay suggestion updates while the user is typing.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Last submitted search text, used to ignore a repeat submit of the same query while its
     * results are on screen.
     */
    private String lastQuery = "";
    /**
     * Generation counter: each feed load increments it and captures the new value, and its
     * background result is applied only if the counter still matches, so a slow earlier request
     * cannot overwrite a newer screen.
     */
    private int searchToken = 0;
    private String currentNav = NAV_HOME;
    /**
     * Set when a video tap is routed to a direct-link ad; the next onResume then opens
     * pendingVideoAfterDirectAd once the user comes back.
     */
    private boolean waitingDirectAdReturn = false;
    private VideoItem pendingVideoAfterDirectAd;

    /**
     * Held as a single instance so that removeCallbacks can cancel an update that is still pending
     * before a new one is posted.
     */
    private final Runnable suggestionRunnable = this::updateSuggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.apply(this, binding.getRoot());

        // The home adapter places native ad slots according to the ManageAds settings, and its
        // load-more footer calls loadMoreHomeVideos.
        adapter = new VideoAdapter(this);
        adapter.configureNativeAds(true, ManageAds.HOME_TOP_NATIVE_ENABLED, ManageAds.HOME_NATIVE_EVERY);
        adapter.setAllowCustomNativeFirst(true);
        adapter.setOnLoadMoreClickListener(this::loadMoreHomeVideos);
        binding.videoList.setLayoutManager(new LinearLayoutManager(this));
        binding.videoList.setAdapter(adapter);

        // Tapping a suggestion fills the search box and runs that search through
        // runSearchFromSuggestion.
        suggestionAdapter = new SearchSuggestionAdapter(this::runSearchFromSuggestion);
        binding.suggestionsList.setLayoutManager(new LinearLayoutManager(this));
        binding.suggestionsList.setAdapter(suggestionAdapter);

        // Channel rows either open the channel screen or unsubscribe the channel and reload the
        // list.
        channelAdapter = new SubscribedChannelAdapter(new SubscribedChannelAdapter.Listener() {
            @Override
            public void onChannelClick(SubscribedChannelStore.Channel channel) {
                openSubscribedChannel(channel);
            }

            @Override
            public void onUnsubscribeClick(SubscribedChannelStore.Channel channel) {
                unsubscribeChannel(channel);
            }
        });
        binding.subscribedChannelList.setLayoutManager(new LinearLayoutManager(this));
        binding.subscribedChannelList.setAdapter(channelAdapter);

        // Home clears the search and rebuilds the feed from scratch, even when the home feed is
        // already showing.
        binding.navHome.setOnClickListener(v -> {
            binding.searchBox.setText("");
            lastQuery = "";
            hideSuggestions();
            currentNav = NAV_HOME;
            updateBottomNav();
            loadHomeVideos();
        });

        // Shorts opens a separate activity but keeps the home slot highlighted, so the bar shows
        // home when the user returns.
        binding.navShorts.setOnClickListener(v -> {
            hideSuggestions();
            currentNav = NAV_HOME;
            updateBottomNav();
            startActivity(new Intent(MainActivity.this, ShortsActivity.class));
        });

        // This button opens BrowserActivity and marks the browser slot in the bottom bar.
        binding.navSubscriptions.setOnClickListener(v -> {
            hideSuggestions();
            currentNav = NAV_BROWSER;
            updateBottomNav();
            startActivity(new Intent(MainActivity.this, BrowserActivity.class));
        });

        // Switches the list to the subscribed channels; NAV_SUBSCRIPTIONS matches no bar slot, so
        // no bar item is highlighted while it is shown.
        binding.subscriptionTopButton.setOnClickListener(v -> {
            binding.searchBox.setText("");
            lastQuery = "";
            hideSuggestions();
            currentNav = NAV_SUBSCRIPTIONS;
            updateBottomNav();
            loadSubscriptionsFeed();
        });

        binding.navDownloads.setOnClickListener(v -> openDownloads());

        // setText runs the text watcher at once, and in search mode that already starts a home
        // load; the second loadHomeVideos here increments searchToken again, so only the later
        // result is applied.
        binding.clearSearchButton.setOnClickListener(v -> {
            binding.searchBox.setText("");
            lastQuery = "";
            hideSuggestions();
            isSearchMode = false;
            loadHomeVideos();
        });

        // A null Editable counts as empty text, which performSearch turns into a return to the
        // home feed.
        binding.searchButton.setOnClickListener(v -> performSearch(binding.searchBox.getText() == null ? "" : binding.searchBox.getText().toString()));

        binding.clearHistoryButton.setOnClickListener(v -> {
            SearchHistoryStore.clear(this);
            updateSuggestions();
        });

        // Suggestions are rebuilt on focus and on every tap, so the panel reappears even when the
        // box already had focus.
        binding.searchBox.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) updateSuggestions();
        });
        binding.searchBox.setOnClickListener(v -> updateSuggestions());

        binding.searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter counts only on key-up, so one press submits once; the soft
            // keyboard's search action is accepted as it is.
            boolean keyboardEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || keyboardEnter) {
                performSearch(binding.searchBox.getText() == null ? "" : binding.searchBox.getText().toString());
                return true;
            }
            return false;
        });

        binding.searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s == null ? "" : s.toString();
                binding.clearSearchButton.setVisibility(value.trim().isEmpty() ? View.GONE : View.VISIBLE);
                // Debounce: each change cancels the pending update and schedules a new one 180 ms
                // later, so suggestions are rebuilt only after typing pauses.
                searchHandler.removeCallbacks(suggestionRunnable);
                searchHandler.postDelayed(suggestionRunnable, 180);

                // Emptying the box while search results are shown returns to home; if the home
                // feed is already showing, nothing is reloaded.
                if (value.trim().isEmpty() && isSearchMode) {
                    lastQuery = "";
                    isSearchMode = false;
                    loadHomeVideos();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The home feed always starts loading first; handleOpenTabIntent may then switch to
        // subscriptions, whose newer token makes the home result get dropped, and a shared link
        // opens the player on top.
        updateBottomNav();
        loadHomeVideos();
        handleOpenTabIntent();
        handleIncomingYoutubeIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current; only the shared-link handling runs again here, since
        // the open-tab extra is read only in onCreate.
        setIntent(intent);
        handleIncomingYoutubeIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes a pending update install and opens any video held back by a direct-link ad
        // before the permission check.
        AppUpdateInstaller.tryResumeAfterInstallPermission(this);
        updateBottomNav();
        maybeOpenPendingVideoAfterDirectAd();

        // All three must hold: the media permission is missing, no request was made in this
        // resume, and none was made since the process started.
        if (!DownloadPermissionHelper.hasMediaPermission(this) && !permissionRequestedThisResume && !askedOnAppOpen) {
            permissionRequestedThisResume = true;
            askedOnAppOpen = true;
            DownloadPermissionHelper.requestMediaPermission(this);
        }
    }

    @Override
    protected void onPause() {
        permissionRequestedThisResume = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open suggestion panel or a focused search box, then leaves search
        // or subscriptions for home, and only from the plain home feed does it leave the activity.
        if (isSearchOverlayOpen()) {
            closeSearchOverlay();
            return;
        }

        if (NAV_SUBSCRIPTIONS.equals(currentNav) || isSearchMode) {
            binding.searchBox.setText("");
            lastQuery = "";
            isSearchMode = false;
            currentNav = NAV_HOME;
            updateBottomNav();
            hideSuggestions();
            loadHomeVideos();
            return;
        }

        super.onBackPressed();
    }

    private void loadHomeVideos() {
        // Rebuilds the home feed: state is cleared and the skeleton shown at once, then the pool
        // is fetched on a background thread; the cached remote config is read here and captured by
        // that thread.
        int token = ++searchToken;
        currentNav = NAV_HOME;
        updateBottomNav();
        isSearchMode = false;
        // The load-more footer stays hidden until the new feed arrives, and it is shown again only
        // if that feed is non-empty.
        adapter.setShowLoadMore(false);
        adapter.setLoadingMore(false);

        RemoteConfig config = RemoteConfigManager.readCached(getApplicationContext());
        homeVideos.clear();
        homeKeys.clear();
        loadMorePage = 0;
        adapter.submitList(new ArrayList<>());
        // An empty title hides modeTitle and sets the list's top padding to 0.
        showVideoList("");
        showLoading(true);
        binding.loadingText.setVisibility(View.GONE);

        new Thread(() -> {
            List<VideoItem> smartHome = buildLatestTrendingHomeWithOneAdmin(config);
            runOnUiThread(() -> {
                // A newer load, search or subscription view has started since; this result is
                // discarded.
                if (token != searchToken) return;
                // Cleared again on the UI thread so that the list holds only this result, even if
                // an earlier load-more page was appended in the meantime.
                homeVideos.clear();
                homeKeys.clear();
                addUniqueHomeVideos(smartHome);
                adapter.submitList(new ArrayList<>(homeVideos));
                adapter.setShowLoadMore(!homeVideos.isEmpty());
                adapter.setLoadingMore(false);
                showLoading(false);
                showEmptyIfNeeded(homeVideos, "No videos found");
            });
        }).start();
    }

    private boolean handleIncomingYoutubeIntent(Intent intent) {
        // Returns true only when a YouTube link was found and the player was started.
        String sharedUrl = extractYoutubeUrl(intent);
        if (sharedUrl.isEmpty()) return false;
        openSharedYoutubeUrl(sharedUrl);
        return true;
    }

    private String extractYoutubeUrl(Intent intent) {
        // A VIEW intent with data is decided by that URI alone: it is returned whole if
        // isYoutubeUrl accepts it and empty otherwise, without any text search. For SEND,
        // EXTRA_TEXT is scanned instead.
        if (intent == null) return "";
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                String url = data.toString();
                return isYoutubeUrl(url) ? url : "";
            }
        }

        String text = "";
        if (Intent.ACTION_SEND.equals(action)) {
            CharSequence shared = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (shared != null) text = shared.toString();
        }

        // A SEND without text, or any other action, falls back to scanning the intent's data URI,
        // or nothing if there is none.
        if (text == null || text.trim().isEmpty()) {
            Uri data = intent.getData();
            text = data != null ? data.toString() : "";
        }

        return findYoutubeUrlInText(text);
    }

    private String findYoutubeUrlInText(String text) {
        if (text == null || text.trim().isEmpty()) return "";
        Pattern pattern = Pattern.compile("(https?://(?:www\\.|m\\.)?(?:youtube\\.com/[^\\s]+|youtu\\.be/[^\\s]+))");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            // The match may still be a youtube.com page that is not a video, which
            // cleanupSharedUrl rejects.
            return cleanupSharedUrl(matcher.group(1));
        }
        return "";
    }

    private String cleanupSharedUrl(String url) {
        if (url == null) return "";
        url = url.trim();
        // Strip trailing punctuation picked up from surrounding shared text
        while (url.endsWith(".") || url.endsWith(",") || url.endsWith(")") || url.endsWith("]")) {
            url = url.substring(0, url.length() - 1);
        }
        // After trimming, the link must still be a watch, shorts or youtu.be link; otherwise empty
        // is returned.
        return isYoutubeUrl(url) ? url : "";
    }

    private boolean isYoutubeUrl(String url) {
        if (url == null) return false;
        // Case-insensitive substring test, so an upper-case host still passes, while other
        // youtube.com paths such as channel pages do not.
        String lower = url.toLowerCase(Locale.US);
        return lower.contains("youtube.com/watch")
                || lower.contains("youtube.com/shorts/")
                || lower.contains("youtu.be/");
    }

    private void openSharedYoutubeUrl(String url) {
        // Builds a placeholder item from the link alone, with the id from videoIdFromUrl, fixed
        // placeholder text and the link itself, so the player has something to open.
        VideoItem item = new VideoItem(
                videoIdFromUrl(url),
                "Shared YouTube Video",
                "YouTube",
                "YouTube",
                "",
                url,
                "",
                "--:--",
                "",
                "",
                ""
        );
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(PlayerActivity.EXTRA_VIDEO, item);
        startActivity(intent);
    }

    private String videoIdFromUrl(String url) {
        // Takes the text after the first "v=" up to the next '&', or after "youtu.be/" or
        // "/shorts/" up to '?'. For a youtu.be link whose id "abc" is followed by "?t=5", the
        // result is "abc". A link matching none of these comes back whole.
        if (url == null) return "";
        try {
            if (url.contains("v=")) {
                String value = url.substring(url.indexOf("v=") + 2);
                int amp = value.indexOf('&');
                return amp >= 0 ? value.substring(0, amp) : value;
            }
            if (url.contains("youtu.be/")) {
                String value = url.substring(url.indexOf("youtu.be/") + 9);
                int q = value.indexOf('?');
                return q >= 0 ? value.substring(0, q) : value;
            }
            if (url.contains("/shorts/")) {
                String value = url.substring(url.indexOf("/shorts/") + 8);
                int q = value.indexOf('?');
                return q >= 0 ? value.substring(0, q) : value;
            }
        } catch (Exception ignored) {
        }
        return url;
    }

    private void handleOpenTabIntent() {
        // Only the subscriptions value acts; the home feed started in onCreate is then dropped
        // through the token.
        String tab = getIntent().getStringExtra(EXTRA_OPEN_TAB);
        if (TAB_SUBSCRIPTIONS.equals(tab)) {
            currentNav = NAV_SUBSCRIPTIONS;
            updateBottomNav();
            loadSubscriptionsFeed();
        }
    }

    private void unsubscribeChannel(SubscribedChannelStore.Channel channel) {
        // Removes the channel from the store and reloads the whole list from the store, so the row
        // disappears.
        SubscribedChannelStore.removeChannel(this, channel);
        loadSubscriptionsFeed();
    }

    private void openDownloads() {
        // Highlights downloads directly without changing currentNav, so the updateBottomNav call
        // in the next onResume brings back the previous highlight.
        updateBottomNavSelection("downloads");
        startActivity(new Intent(this, DownloadActivity.class));
    }

    private void updateBottomNav() {
        updateBottomNavSelection(currentNav);
    }

    private void updateBottomNavSelection(String selected) {
        // At most one slot is highlighted; a value that matches no key, such as NAV_SUBSCRIPTIONS,
        // leaves every slot plain.
        setNavItem(binding.navHome, NAV_HOME.equals(selected));
        setNavItem(binding.navShorts, NAV_SHORTS.equals(selected));
        setNavItem(binding.navSubscriptions, NAV_BROWSER.equals(selected));
        setNavItem(binding.navDownloads, "downloads".equals(selected));
    }

    private void setNavItem(TextView view, boolean selected) {
        // A selected item gets the primary colour for both text and icon tint, plus a background;
        // resource 0 removes the background.
        int color = getColor(selected ? R.color.primary : R.color.text_secondary);
        view.setTextColor(color);
        view.setCompoundDrawableTintList(ColorStateList.valueOf(color));
        view.setBackgroundResource(selected ? R.drawable.bottom_nav_selected_bg : 0);
    }

    private void loadShortsFeed() {
        int token = ++searchToken;
        isSearchMode = true;
        showVideoList("Shorts");
        adapter.setShowLoadMore(false);
        showLoading(true);
        binding.loadingText.setVisibility(View.VISIBLE);
        binding.loadingText.setText("Loading Shorts...");

        new Thread(() -> {
            List<VideoItem> results = new ArrayList<>();
            HashSet<String> localKeys = new HashSet<>();
            String[] queries = new String[]{"#shorts", "youtube shorts viral", "trending shorts video", "funny shorts", "bangla shorts"};

            for (String query : queries) {
                if (results.size() >= 30) break;
                List<VideoItem> found = RepositoryProvider.get().searchVideos(query);
                if (found == null) continue;
                for (VideoItem item : found) {
                    String key = videoKey(item);
                    if (key.isEmpty() || localKeys.contains(key)) continue;
                    localKeys.add(key);
                    results.add(item);
                    if (results.size() >= 30) break;
                }
            }

            runOnUiThread(() -> {
                if (token != searchToken) return;
                adapter.submitList(results);
                adapter.setShowLoadMore(false);
                showLoading(false);
                showEmptyIfNeeded(results, "No Shorts found");
            });
        }).start();
    }

    private void loadSubscriptionsFeed() {
        int token = ++searchToken;
        isSearchMode = true;
        adapter.setShowLoadMore(false);
        showLoading(true);
        binding.loadingText.setVisibility(View.VISIBLE);
        binding.loadingText.setText("Loading subscriptions...");

        new Thread(() -> {
            List<SubscribedChannelStore.Channel> channels = SubscribedChannelStore.getSubscribedChannels(getApplicationContext());
            runOnUiThread(() -> {
                if (token != searchToken) return;
                showLoading(false);
                showSubscribedChannelList(channels);
            });
        }).start();
    }

    private List<VideoItem> buildSubscriptionsFeed() {
        List<VideoItem> results = new ArrayList<>();
        HashSet<String> localKeys = new HashSet<>();
        List<SubscribedChannelStore.Channel> subscriptions = SubscribedChannelStore.getSubscribedChannels(getApplicationContext());

        for (SubscribedChannelStore.Channel channel : subscriptions) {
            if (channel.name == null || channel.name.trim().isEmpty()) continue;
            List<VideoItem> videos = RepositoryProvider.get().searchVideos(channel.name + " latest videos");
            if (videos == null) continue;
            for (VideoItem item : videos) {
                String key = videoKey(item);
                if (key.isEmpty() || localKeys.contains(key)) continue;
                localKeys.add(key);
                results.add(item);
                if (results.size() >= 40) return results;
            }
        }
        return results;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to the nearest pixel: at density 2.75, 42 dp gives 42 ×
        // 2.75 + 0.5 = 116.0, which is 116 px.
        float density = getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    private void showVideoList(String title) {
        // A blank or null title hides modeTitle; the list's top padding is then 42 dp with a title
        // and 0 without, and the other padding is kept.
        boolean hasTitle = title != null && !title.trim().isEmpty();
        binding.modeTitle.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) {
            binding.modeTitle.setText(title);
        }
        binding.videoList.setVisibility(View.VISIBLE);
        binding.subscribedChannelList.setVisibility(View.GONE);
        binding.videoList.setPadding(binding.videoList.getPaddingLeft(), hasTitle ? dp(42) : 0, binding.videoList.getPaddingRight(), binding.videoList.getPaddingBottom());
    }

    private void showSubscribedChannelList(List<SubscribedChannelStore.Channel> channels) {
        // Swaps the video list for the channel list under a fixed title with 44 dp top padding; a
        // null or empty list shows a hint in loadingText instead.
        binding.modeTitle.setVisibility(View.VISIBLE);
        binding.modeTitle.setText("Subscriptions");
        binding.videoList.setVisibility(View.GONE);
        binding.subscribedChannelList.setVisibility(View.VISIBLE);
        binding.subscribedChannelList.setPadding(binding.subscribedChannelList.getPaddingLeft(), dp(44), binding.subscribedChannelList.getPaddingRight(), binding.subscribedChannelList.getPaddingBottom());

        if (channels == null) channels = new ArrayList<>();
        channelAdapter.submitList(channels);
        binding.loadingText.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        if (channels.isEmpty()) {
            binding.loadingText.setText("No subscribed channels yet\nOpen a video and tap Subscribe");
        }
    }

    private void openSubscribedChannel(SubscribedChannelStore.Channel channel) {
        // Passes the channel's id, name and avatar to ChannelActivity; a null channel is ignored.
        if (channel == null) return;
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_ID, channel.id);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_NAME, channel.name);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_AVATAR, channel.avatarUrl);
        startActivity(intent);
    }

    private List<VideoItem> buildSmartHomeVideos() {
        RemoteConfig config = RemoteConfigManager.readCached(getApplicationContext());
        VideoItem adminOne = loadOneRandomAdminHomeVideo(config);
        List<VideoItem> fast = buildNormalHomePool(config);
        if (adminOne == null) return fast;

        ArrayList<VideoItem> merged = new ArrayList<>();
        HashSet<String> keys = new HashSet<>();
        addSingleUnique(merged, keys, adminOne);
        for (VideoItem item : fast) addSingleUnique(merged, keys, item);
        return merged;
    }

    private List<VideoItem> buildLatestTrendingHomeWithOneAdmin(RemoteConfig config) {
        // Runs on the background thread of loadHomeVideos. A random admin video, if the config has
        // one, goes first, and the trending pool follows, with any copy of the admin video skipped
        // through the shared key set.
        VideoItem adminOne = loadOneRandomAdminHomeVideo(config);
        List<VideoItem> latestTrending = buildLatestTrendingOnlyPool(config);
        ArrayList<VideoItem> merged = new ArrayList<>();
        HashSet<String> keys = new HashSet<>();
        if (adminOne != null) addSingleUnique(merged, keys, adminOne);
        for (VideoItem item : latestTrending) addSingleUnique(merged, keys, item);
        return merged;
    }

    private List<VideoItem> buildLatestTrendingOnlyPool(RemoteConfig config) {
        // Takes up to 32 repository home videos, then at most four non-blank configured queries
        // with up to 10 new videos each, then the default queries with 10 each. The 70 limit is
        // checked before each query, so a pool at 69 can still end at 79.
        List<VideoItem> results = new ArrayList<>();
        HashSet<String> keys = new HashSet<>();
        addUniqueToList(results, keys, RepositoryProvider.get().getHomeVideos(), 32);

        // A missing config or content section means no configured queries, and only the defaults
        // are used.
        List<String> queries = config != null && config.content != null ? config.content.trendingQueries : new ArrayList<>();
        if (queries != null) {
            int used = 0;
            for (String query : queries) {
                if (used >= 4 || results.size() >= 70) break;
                if (query == null || query.trim().isEmpty()) continue;
                addUniqueToList(results, keys, RepositoryProvider.get().searchLatestVideos(makeFreshTrendingQuery(query.trim())), 10);
                used++;
            }
        }

        for (String fallback : DEFAULT_TRENDING_QUERIES) {
            if (results.size() >= 70) break;
            addUniqueToList(results, keys, RepositoryProvider.get().searchLatestVideos(makeFreshTrendingQuery(fallback)), 10);
        }
        return results;
    }

    private String makeFreshTrendingQuery(String query) {
        // Appends " today latest" unless the query already contains today, latest or new in any
        // case: "cricket" becomes "cricket today latest", while "new songs" is kept. It is a
        // substring test, so "news" also counts as containing "new".
        String clean = query == null ? "" : query.trim();
        if (clean.isEmpty()) return "latest trending videos today";
        String lower = clean.toLowerCase(Locale.US);
        if (!lower.contains("today") && !lower.contains("latest") && !lower.contains("new")) {
            clean += " today latest";
        }
        return clean;
    }

    private VideoItem loadOneRandomAdminHomeVideo(RemoteConfig config) {
        // Returns null when the config has no URL list, an empty one, or no entry from which a
        // video id can be read.
        if (config == null || config.content == null || config.content.homeVideoUrls == null || config.content.homeVideoUrls.isEmpty()) {
            return null;
        }
        // A copy is shuffled, seeded with the current time, so the config's own list keeps its
        // order; the first entry with a readable id wins.
        List<String> urls = new ArrayList<>(config.content.homeVideoUrls);
        Collections.shuffle(urls, new Random(System.currentTimeMillis()));
        for (String url : urls) {
            String normalized = normalizeYoutubeUrlForHome(url);
            if (normalized.isEmpty()) continue;
            String id = extractYoutubeIdForHome(normalized);
            if (id.isEmpty()) continue;
            // The featured item's thumbnail URL is built from the extracted id, and the canonical
            // watch link is stored with it.
            return new VideoItem(
                    id,
                    "Featured Video",
                    "YouTube",
                    "",
                    "https://img.youtube.com/vi/" + id + "/hqdefault.jpg",
                    normalized,
                    "",
                    "--:--",
                    ""
            );
        }
        return null;
    }

    private List<VideoItem> buildNormalHomePool(RemoteConfig config) {
        List<VideoItem> results = new ArrayList<>();
        HashSet<String> keys = new HashSet<>();
        addUniqueToList(results, keys, RepositoryProvider.get().getHomeVideos(), 18);

        List<String> trendingQueries = config != null && config.content != null ? config.content.trendingQueries : new ArrayList<>();
        if (trendingQueries == null || trendingQueries.isEmpty()) {
            if (results.isEmpty()) {
                for (String query : DEFAULT_TRENDING_QUERIES) {
                    addUniqueToList(results, keys, RepositoryProvider.get().searchVideos(query), 6);
                }
            }
        } else {
            for (String query : trendingQueries) {
                addUniqueToList(results, keys, RepositoryProvider.get().searchVideos(query), 6);
            }
        }

        int historyUsed = 0;
        for (String query : SearchHistoryStore.getHistory(getApplicationContext())) {
            if (historyUsed >= 3) break;
            addUniqueToList(results, keys, RepositoryProvider.get().searchVideos(query + " latest videos"), 4);
            historyUsed++;
        }

        int channelUsed = 0;
        for (SubscribedChannelStore.Channel channel : SubscribedChannelStore.getSubscribedChannels(getApplicationContext())) {
            if (channelUsed >= 6) break;
            if (channel.name == null || channel.name.trim().isEmpty()) continue;
            addUniqueToList(results, keys, RepositoryProvider.get().searchVideos(channel.name + " latest videos"), 3);
            channelUsed++;
        }

        List<String> adminChannels = config != null && config.content != null ? config.content.adminChannels : new ArrayList<>();
        int adminUsed = 0;
        if (adminChannels != null) {
            for (String channel : adminChannels) {
                if (adminUsed >= 8) break;
                if (channel == null || channel.trim().isEmpty()) continue;
                addUniqueToList(results, keys, RepositoryProvider.get().searchVideos(channel.trim() + " latest videos"), 3);
                adminUsed++;
            }
        }

        for (String query : LOAD_MORE_QUERIES) {
            if (results.size() >= 80) break;
            addUniqueToList(results, keys, RepositoryProvider.get().searchVideos(query), 5);
        }
        return results;
    }

    private List<VideoItem> buildFastHomePoolAfterAdminFirst(VideoItem adminVideo, RemoteConfig config) {
        List<VideoItem> results = new ArrayList<>();
        HashSet<String> keys = new HashSet<>();
        String adminKey = videoKey(adminVideo);
        if (!adminKey.isEmpty()) keys.add(adminKey);

        addUniqueToList(results, keys, RepositoryProvider.get().getRelatedVideos(adminVideo.id), 28);

        if (results.isEmpty() && adminVideo.streamUrl != null && !adminVideo.streamUrl.trim().isEmpty()) {
            VideoItem found = RepositoryProvider.get().getVideoFromUrl(adminVideo.streamUrl);
            if (found != null) {
                String foundKey = videoKey(found);
                if (!foundKey.isEmpty()) keys.add(foundKey);
                addUniqueToList(results, keys, RepositoryProvider.get().getRelatedVideos(found.id), 28);
            }
        }

        List<String> trendingQueries = config != null && config.content != null ? config.content.trendingQueries : new ArrayList<>();
        int loaded = 0;
        if (trendingQueries != null) {
            for (String query : trendingQueries) {
                if (loaded >= 2 || results.size() >= 40) break;
                if (query == null || query.trim().isEmpty()) continue;
                addUniqueToList(results, keys, RepositoryProvider.get().searchVideos(query.trim()), 8);
                loaded++;
            }
        }

        for (String query : DEFAULT_TRENDING_QUERIES) {
            if (results.size() >= 40) break;
            addUniqueToList(results, keys, RepositoryProvider.get().searchVideos(query), 8);
        }
        return results;
    }

    private boolean addSingleUnique(List<VideoItem> output, HashSet<String> localKeys, VideoItem item) {
        // Adds the item only if its key is non-empty and not yet in localKeys, recording the key;
        // returns whether it was added.
        if (output == null || localKeys == null || item == null) return false;
        String key = videoKey(item);
        if (key.isEmpty() || localKeys.contains(key)) return false;
        localKeys.add(key);
        output.add(item);
        return true;
    }

    private String normalizeYoutubeUrlForHome(String url) {
        // A link with a readable video id is rewritten to the canonical watch link built from that
        // id; any other http or https link is kept as it is, and anything else becomes empty.
        String clean = url == null ? "" : url.trim();
        if (clean.isEmpty()) return "";
        String id = extractYoutubeIdForHome(clean);
        if (!id.isEmpty()) return "https://www.youtube.com/watch?v=" + id;
        return clean.startsWith("http://") || clean.startsWith("https://") ? clean : "";
    }

    private String extractYoutubeIdForHome(String url) {
        // youtu.be gives the whole path with slashes removed; youtube.com gives the v parameter,
        // or else the segment after /shorts/, /live/ or /embed/. Another host or a parse error
        // gives empty. For the path "/shorts/abc/", split gives "", "shorts", "abc", so "abc" is
        // returned.
        try {
            String cleanUrl = url == null ? "" : url.trim();
            if (cleanUrl.isEmpty()) return "";
            Uri uri = Uri.parse(cleanUrl);
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);

            if (host.contains("youtu.be")) {
                String path = uri.getPath();
                return path == null ? "" : path.replace("/", "").trim();
            }
            if (host.contains("youtube.com")) {
                String value = uri.getQueryParameter("v");
                if (value != null && !value.trim().isEmpty()) return value.trim();
                String path = uri.getPath() == null ? "" : uri.getPath();
                if (path.startsWith("/shorts/") || path.startsWith("/live/") || path.startsWith("/embed/")) {
                    String[] parts = path.split("/");
                    return parts.length >= 3 ? parts[2].trim() : "";
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    private void addUniqueToList(List<VideoItem> output, HashSet<String> localKeys, List<VideoItem> input, int limit) {
        // Appends up to limit new videos in input order, skipping empty or already-seen keys;
        // skipped ones don't count, so from 40 inputs with 20 duplicates, limit 10 still adds 10.
        if (input == null || output == null || localKeys == null || limit <= 0) return;
        int added = 0;
        for (VideoItem video : input) {
            String key = videoKey(video);
            if (key.isEmpty() || localKeys.contains(key)) continue;
            localKeys.add(key);
            output.add(video);
            added++;
            if (added >= limit) break;
        }
    }

    private void loadMoreHomeVideos() {
        // Appends one page to the home feed. Up to four queries from LOAD_MORE_QUERIES are tried
        // in turn until one yields at least one video not already in homeKeys; each try advances
        // the page, which is stored in loadMorePage with the result, so the next tap continues
        // with the following query. The thread works on copies of loadMorePage and homeKeys.
        if (isSearchMode || isLoadingMore) return;
        isLoadingMore = true;
        adapter.setLoadingMore(true);
        int pageBeforeLoad = loadMorePage;
        int token = searchToken;
        HashSet<String> knownKeys = new HashSet<>(homeKeys);

        new Thread(() -> {
            List<VideoItem> loaded = new ArrayList<>();
            int attempts = 0;
            int nextPage = pageBeforeLoad;
            // Items within one page are not checked against each other here; addUniqueHomeVideos
            // removes those repeats on the UI thread.
            while (loaded.isEmpty() && attempts < 4) {
                String query = LOAD_MORE_QUERIES[nextPage % LOAD_MORE_QUERIES.length];
                nextPage++;
                attempts++;
                List<VideoItem> page = RepositoryProvider.get().searchLatestVideos(makeFreshTrendingQuery(query));
                if (page == null) continue;
                for (VideoItem video : page) {
                    String key = videoKey(video);
                    if (key.isEmpty() || knownKeys.contains(key)) continue;
                    loaded.add(video);
                }
            }
            int pageAfterLoad = nextPage;

            runOnUiThread(() -> {
                isLoadingMore = false;
                // A search or another feed has started since; this page is dropped.
                if (token != searchToken) return;
                loadMorePage = pageAfterLoad;
                addUniqueHomeVideos(loaded);
                adapter.submitList(homeVideos);
                adapter.setShowLoadMore(!homeVideos.isEmpty());
                adapter.setLoadingMore(false);
                // The empty message appears only when the feed is still empty and this was the
                // first page; otherwise a fruitless load leaves the current list as it is.
                if (homeVideos.isEmpty() && pageBeforeLoad == 0) {
                    showEmptyIfNeeded(homeVideos, "No videos found");
                }
            });
        }).start();
    }

    private void addUniqueHomeVideos(List<VideoItem> videos) {
        // Adds each video with a new key to both homeVideos and homeKeys, keeping the two in step,
        // and also drops repeats within the same batch.
        if (videos == null) return;
        for (VideoItem video : videos) {
            String key = videoKey(video);
            if (key.isEmpty() || homeKeys.contains(key)) continue;
            homeKeys.add(key);
            homeVideos.add(video);
        }
    }

    private String videoKey(VideoItem video) {
        // The identity used for all deduplication: the trimmed id, else the trimmed stream URL,
        // else the trimmed title, else empty; callers skip items whose key is empty.
        if (video == null) return "";
        if (video.id != null && !video.id.trim().isEmpty()) return video.id.trim();
        if (video.streamUrl != null && !video.streamUrl.trim().isEmpty()) return video.streamUrl.trim();
        return video.title == null ? "" : video.title.trim();
    }

    private void performSearch(String query) {
        // Keyboard, focus and suggestions are always cleared first. Blank text returns home, the
        // same text as the search already on screen is ignored, and any other text is saved to
        // history and searched.
        String clean = query == null ? "" : query.trim();
        hideKeyboard();
        binding.searchBox.clearFocus();
        hideSuggestions();

        if (clean.isEmpty()) {
            lastQuery = "";
            isSearchMode = false;
            loadHomeVideos();
            return;
        }

        if (clean.equals(lastQuery) && isSearchMode) return;
        lastQuery = clean;
        // A search always leaves the home slot highlighted in the bottom bar.
        currentNav = NAV_HOME;
        updateBottomNav();
        isSearchMode = true;
        adapter.setShowLoadMore(false);
        SearchHistoryStore.add(this, clean);
        searchVideos(clean);
    }

    private void searchVideos(String query) {
        // The search runs in the background; a null result is shown as an empty list with the "No
        // search results" text.
        int token = ++searchToken;
        showVideoList("Search results");
        showLoading(true);
        binding.loadingText.setVisibility(View.VISIBLE);
        binding.loadingText.setText("Searching: " + query);

        new Thread(() -> {
            List<VideoItem> results = RepositoryProvider.get().searchVideos(query);
            runOnUiThread(() -> {
                if (token != searchToken) return;
                List<VideoItem> safe = results != null ? results : new ArrayList<>();
                adapter.submitList(safe);
                adapter.setShowLoadMore(false);
                showLoading(false);
                showEmptyIfNeeded(safe, "No search results");
            });
        }).start();
    }

    private void updateSuggestions() {
        // Builds up to 10 suggestions: matching history entries, then matching defaults, then the
        // typed text and four fixed extensions of it. LinkedHashSet drops repeats but keeps the
        // first position. Matching is a lower-case substring test, and empty text matches
        // everything. Typing "Cricket" with empty history gives "cricket", "cricket song",
        // "cricket video", "cricket latest" and "cricket bangla".
        String query = binding.searchBox.getText() == null ? "" : binding.searchBox.getText().toString().trim().toLowerCase(Locale.US);
        List<String> history = SearchHistoryStore.getHistory(this);
        LinkedHashSet<String> merged = new LinkedHashSet<>();

        for (String item : history) {
            if (query.isEmpty() || item.toLowerCase(Locale.US).contains(query)) merged.add(item);
        }

        for (String item : DEFAULT_SUGGESTIONS) {
            if (query.isEmpty() || item.toLowerCase(Locale.US).contains(query)) merged.add(item);
        }

        if (!query.isEmpty()) {
            merged.add(query);
            merged.add(query + " song");
            merged.add(query + " video");
            merged.add(query + " latest");
            merged.add(query + " bangla");
        }

        List<String> finalList = new ArrayList<>();
        for (String item : merged) {
            if (finalList.size() >= 10) break;
            finalList.add(item);
        }

        suggestionAdapter.submitList(finalList);
        // The panel appears only while the box has focus, so a delayed update that arrives after a
        // search has cleared focus keeps it hidden.
        boolean show = binding.searchBox.hasFocus() && !finalList.isEmpty();
        binding.suggestionsPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) binding.suggestionsPanel.bringToFront();
        // The clear button and the header depend on whether any history exists, not on how many
        // entries matched.
        binding.clearHistoryButton.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        binding.suggestionTitle.setText(history.isEmpty() ? "Search suggestions" : "Recent searches");
    }

    private void runSearchFromSuggestion(String query) {
        // setText also schedules a suggestion update, but performSearch clears focus first, so the
        // panel stays hidden; the cursor is moved to the end of the text.
        binding.searchBox.setText(query);
        binding.searchBox.setSelection(binding.searchBox.getText().length());
        performSearch(query);
    }

    private void hideSuggestions() {
        binding.suggestionsPanel.setVisibility(View.GONE);
    }

    private boolean isSearchOverlayOpen() {
        // Counts as open while suggestions show or while the box merely has focus, so the first
        // back press only dismisses the search UI.
        return binding.suggestionsPanel.getVisibility() == View.VISIBLE || binding.searchBox.hasFocus();
    }

    private void closeSearchOverlay() {
        hideSuggestions();
        binding.searchBox.clearFocus();
        hideKeyboard();
    }

    private void showLoading(boolean show) {
        // Showing the skeleton also hides loadingText, so callers that want a status message make
        // it visible after this call; hiding the skeleton leaves loadingText alone.
        binding.loadingSkeleton.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            binding.loadingSkeleton.bringToFront();
            binding.loadingText.setVisibility(View.GONE);
        }
    }

    private void showEmptyIfNeeded(List<VideoItem> items, String emptyText) {
        // A null or empty list shows the given text above the list; a non-empty one hides
        // loadingText.
        boolean empty = items == null || items.isEmpty();
        binding.loadingText.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            binding.loadingText.setText(emptyText);
            binding.loadingText.bringToFront();
        }
    }

    private void hideKeyboard() {
        // Hides the keyboard for the search box's window; any failure is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(binding.searchBox.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onVideoClick(VideoItem video) {
        openVideoWithDirectLinkCheck(video);
    }

    private void openVideoWithDirectLinkCheck(VideoItem video) {
        // Asks ManageAds what to do before playing. "redirect" remembers the video and opens a
        // direct link: if that succeeds, playback waits for onResume, otherwise the flags are
        // cleared and the video plays now. "interstitial" plays from the ad's callback, and any
        // other answer plays at once.
        if (video == null) return;
        String next = ManageAds.consumeVideoPlayGateAction(this);
        if (ManageAds.VIDEO_GATE_REDIRECT.equals(next)) {
            pendingVideoAfterDirectAd = video;
            waitingDirectAdReturn = true;
            if (ManageAds.openDirectLinkAndResetCount(this)) return;
            waitingDirectAdReturn = false;
            pendingVideoAfterDirectAd = null;
        } else if (ManageAds.VIDEO_GATE_INTERSTITIAL.equals(next)) {
            ManageAds.showInterstitial(this, () -> openVideoNow(video));
            return;
        }
        openVideoNow(video);
    }

    private void maybeOpenPendingVideoAfterDirectAd() {
        // Called from onResume; both fields are cleared before opening, so the held video starts
        // only once.
        if (!waitingDirectAdReturn) return;
        if (pendingVideoAfterDirectAd == null) return;
        VideoItem pending = pendingVideoAfterDirectAd;
        pendingVideoAfterDirectAd = null;
        waitingDirectAdReturn = false;
        openVideoNow(pending);
    }

    private void openVideoNow(VideoItem video) {
        // Passes the VideoItem itself under the "video" key, the same key openSharedYoutubeUrl
        // uses.
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(PlayerActivity.EXTRA_VIDEO, video);
        startActivity(intent);
    }

    @Override
    public void onChannelClick(VideoItem video) {
        // Uses the channel fields of the tapped video and the same extra keys as
        // openSubscribedChannel.
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_ID, video.channelId);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_NAME, video.channelName);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_AVATAR, video.channelAvatarUrl);
        startActivity(intent);
    }
}
