/*
 * Shows one channel's videos. It reads the channel id, name and avatar from the launching intent,
 * loads a first list on a background thread, and then appends more on request by searching the
 * channel name (or id) with rotating query suffixes. Both paths pass results through addUnique,
 * which uses channelKeys to keep channelVideos free of duplicate keys. The list and key set are
 * only changed inside runOnUiThread callbacks. The avatar falls back to the first loaded video's
 * avatar and then to a single letter, and tapping a video opens PlayerActivity.
 */
package com.calvatia.vidmate.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.adapter.VideoAdapter;
import com.calvatia.vidmate.ads.ManageAds;
import com.calvatia.vidmate.data.RepositoryProvider;
import com.calvatia.vidmate.databinding.ActivityChannelBinding;
import com.calvatia.vidmate.model.VideoItem;
import com.calvatia.vidmate.util.EdgeToEdgeHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChannelActivity extends AppCompatActivity implements VideoAdapter.Listener {
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_CHANNEL_NAME = "channel_name";
    public static final String EXTRA_CHANNEL_AVATAR = "channel_avatar";

    private ActivityChannelBinding binding;
    private VideoAdapter adapter;
    private final List<VideoItem> channelVideos = new ArrayList<>();
    /**
     * Holds the videoKey of every item in channelVideos, so a single membership test decides
     * whether a result is new.
     */
    private final HashSet<String> channelKeys = new HashSet<>();
    private String channelId = "";
    private String channelName = "";
    private String channelAvatar = "";
    /**
     * Counts search attempts, not screens of results; taken modulo MORE_QUERIES.length it rotates
     * the suffix across calls, e.g. after 7 attempts the next query uses index 7 % 6 = 1.
     */
    private int channelPage = 0;
    /**
     * Set while a load-more thread runs so repeated taps do not start parallel searches.
     */
    private boolean loadingMore = false;

    private static final String[] MORE_QUERIES = new String[]{
            "latest videos",
            "new videos",
            "popular videos",
            "recent uploads",
            "full videos",
            "videos"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChannelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.apply(this, binding.getRoot());

        // Missing extras become "" so later isEmpty checks can stand in for null checks.
        channelId = safe(getIntent().getStringExtra(EXTRA_CHANNEL_ID));
        channelName = safe(getIntent().getStringExtra(EXTRA_CHANNEL_NAME));
        channelAvatar = safe(getIntent().getStringExtra(EXTRA_CHANNEL_AVATAR));

        bindChannelAvatar(channelAvatar);

        binding.channelTitle.setText(channelName.isEmpty() ? "Channel" : channelName);
        binding.channelSubtitle.setText("Loading channel videos...");

        adapter = new VideoAdapter(this);
        adapter.configureNativeAds(true, true, ManageAds.HOME_NATIVE_EVERY);
        adapter.setShowLoadMore(true);
        adapter.setOnLoadMoreClickListener(this::loadMoreChannelVideos);
        binding.channelVideoList.setLayoutManager(new LinearLayoutManager(this));
        binding.channelVideoList.setAdapter(adapter);
        binding.backButton.setOnClickListener(v -> finish());

        loadInitialChannelVideos();
    }

    private void loadInitialChannelVideos() {
        binding.loadingText.setVisibility(View.VISIBLE);
        // The load-more button stays hidden until the first fetch has filled the list and key set.
        adapter.setShowLoadMore(false);
        new Thread(() -> {
            List<VideoItem> loaded = RepositoryProvider.get().getChannelVideos(channelId, channelName);
            runOnUiThread(() -> {
                // Both collections are cleared together so the keys always match the list before
                // addUnique refills them.
                channelVideos.clear();
                channelKeys.clear();
                addUnique(loaded);
                // When nothing loaded, the loading text stays visible and becomes the empty-state
                // message.
                binding.loadingText.setVisibility(channelVideos.isEmpty() ? View.VISIBLE : View.GONE);
                binding.loadingText.setText(channelVideos.isEmpty() ? "No channel videos found" : "");
                // With no avatar in the intent, the first video's channel avatar is used if it has
                // one.
                if (channelAvatar.isEmpty() && !channelVideos.isEmpty()) {
                    channelAvatar = safe(channelVideos.get(0).channelAvatarUrl);
                    bindChannelAvatar(channelAvatar);
                }
                binding.channelSubtitle.setText(channelVideos.size() + " videos loaded");
                adapter.submitList(channelVideos);
                adapter.setShowLoadMore(true);
            });
        }).start();
    }

    private void loadMoreChannelVideos() {
        if (loadingMore) return;
        loadingMore = true;
        adapter.setLoadingMore(true);
        new Thread(() -> {
            List<VideoItem> newItems = new ArrayList<>();
            int attempts = 0;
            // Tries at most MORE_QUERIES.length queries and stops at the first one that yields
            // unseen keys; e.g. if two queries return only known videos, the third suffix is
            // tried, and if all six fail the list is left unchanged.
            while (newItems.isEmpty() && attempts < MORE_QUERIES.length) {
                String query = (channelName.isEmpty() ? channelId : channelName) + " " + MORE_QUERIES[channelPage % MORE_QUERIES.length];
                channelPage++;
                attempts++;
                List<VideoItem> results = RepositoryProvider.get().searchVideos(query);
                // A null result still uses up an attempt, so the loop always ends.
                if (results == null) continue;
                for (VideoItem item : results) {
                    String key = videoKey(item);
                    // newItems may still repeat a key within itself; addUnique drops those
                    // repeats.
                    if (!key.isEmpty() && !channelKeys.contains(key)) newItems.add(item);
                }
            }
            runOnUiThread(() -> {
                addUnique(newItems);
                adapter.submitList(channelVideos);
                adapter.setShowLoadMore(true);
                adapter.setLoadingMore(false);
                if (channelAvatar.isEmpty() && !channelVideos.isEmpty()) {
                    channelAvatar = safe(channelVideos.get(0).channelAvatarUrl);
                    bindChannelAvatar(channelAvatar);
                }
                binding.channelSubtitle.setText(channelVideos.size() + " videos loaded");
                // Cleared last, after the UI update, so the next load-more request can start.
                loadingMore = false;
            });
        }).start();
    }

    private void addUnique(List<VideoItem> items) {
        if (items == null) return;
        for (VideoItem item : items) {
            String key = videoKey(item);
            if (!key.isEmpty() && !channelKeys.contains(key)) {
                channelKeys.add(key);
                channelVideos.add(item);
            }
        }
    }

    /**
     * Picks the first non-blank of id, stream URL and title, trimmed; an empty key makes addUnique
     * skip the item.
     */
    private String videoKey(VideoItem item) {
        if (item == null) return "";
        if (item.id != null && !item.id.trim().isEmpty()) return item.id.trim();
        if (item.streamUrl != null && !item.streamUrl.trim().isEmpty()) return item.streamUrl.trim();
        return item.title == null ? "" : item.title.trim();
    }

    private void bindChannelAvatar(String avatarUrl) {
        String clean = safe(avatarUrl);
        if (!clean.isEmpty()) {
            binding.channelAvatarImage.setVisibility(View.VISIBLE);
            binding.channelAvatarText.setVisibility(View.GONE);
            Glide.with(binding.channelAvatarImage.getContext())
                    .load(clean)
                    .placeholder(R.drawable.channel_avatar_bg)
                    .error(R.drawable.logo)
                    .circleCrop()
                    .into(binding.channelAvatarImage);
        } else {
            binding.channelAvatarImage.setVisibility(View.GONE);
            binding.channelAvatarText.setVisibility(View.VISIBLE);
            // Shows the upper-cased first letter of the channel name, or "V" when the name is
            // empty.
            String letter = channelName.isEmpty() ? "V" : channelName.substring(0, 1).toUpperCase();
            binding.channelAvatarText.setText(letter);
        }
    }

    @Override
    public void onVideoClick(VideoItem item) {
        Intent intent = new Intent(this, PlayerActivity.class);
        // The whole VideoItem goes to the player as an intent extra.
        intent.putExtra(PlayerActivity.EXTRA_VIDEO, item);
        startActivity(intent);
    }

    @Override
    public void onChannelClick(VideoItem item) {
    }

    private String safe(String value) { return value == null ? "" : value.trim(); }
}
