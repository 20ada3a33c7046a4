/*
 * Plays a downloaded audio or video URI with ExoPlayer, using custom controls instead of the
 * built-in controller. Intent extras supply the URI, title, folder path and type, and a missing or
 * blank URI closes the screen at once. A handler loop refreshes the time text and seek bar every
 * 500 ms, and the controls hide 3.5 s after each interaction. Fullscreen moves the player holder
 * into the root layout and later puts it back at its saved parent, index and layout params. Every
 * playback end raises a counter stored in SharedPreferences, and every fifth end shows an
 * interstitial ad.
 */
package com.calvatia.vidmate.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.calvatia.vidmate.ads.ManageAds;
import com.calvatia.vidmate.databinding.ActivityOfflinePlayerBinding;
import com.calvatia.vidmate.model.DownloadRecord;
import com.calvatia.vidmate.util.EdgeToEdgeHelper;

public class OfflinePlayerActivity extends AppCompatActivity {
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TYPE = "type";

    private ActivityOfflinePlayerBinding binding;
    private ExoPlayer player;
    private boolean fullscreenMode = false;
    private boolean userSeeking = false;
    /**
     * These three fields record where the player holder sat before fullscreen, so exitFullscreen
     * can reinsert it in the same slot.
     */
    private ViewGroup originalPlayerParent;
    private ViewGroup.LayoutParams originalPlayerLayoutParams;
    private int originalPlayerIndex = 0;
    /**
     * True while the holder is attached to the root, so the view is never moved twice.
     */
    private boolean playerHolderMovedToRoot = false;

    private static final String OFFLINE_AD_PREF = "offline_player_ads";
    private static final String KEY_OFFLINE_COMPLETE_COUNT = "offline_complete_count";
    /**
     * Ensures each end of playback is counted once; it is re-armed when the player becomes ready
     * again.
     */
    private boolean completionAdHandled = false;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Runnable hideControlsRunnable = () -> binding.customControls.setVisibility(View.GONE);

    /**
     * Reposts itself every 500 ms; the loop only stops when onDestroy clears the handler.
     */
    private final Runnable timeRunnable = new Runnable() {
        @Override public void run() {
            updateTimeText();
            uiHandler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityOfflinePlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.apply(this, binding.getRoot());

        String uriText = getIntent().getStringExtra(EXTRA_URI);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        // Only the M4A audio type counts as audio; any other or missing type is labelled as video.
        boolean audioOnly = DownloadRecord.TYPE_AUDIO_M4A.equals(type);

        if (uriText == null || uriText.trim().isEmpty()) {
            finish();
            return;
        }

        if (title == null || title.trim().isEmpty()) {
            title = audioOnly ? "Downloaded Audio" : "Downloaded Video";
        }

        binding.topTitle.setText(audioOnly ? "Downloaded Audio" : "Downloaded Video");
        binding.videoTitle.setText(title.trim());
        binding.folderPath.setText(path == null || path.trim().isEmpty() ? "" : path);

        // Must run before the media item is set, because it creates the player used below.
        setupPlayerShell();
        setupControls();
        ManageAds.attachBannerAd(this, binding.offlineBannerContainer);
        ManageAds.preloadInterstitial(this);

        Uri uri = Uri.parse(uriText);
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.setPlayWhenReady(true);
        uiHandler.post(timeRunnable);
        showControlsTemporary();
    }

    private void setupPlayerShell() {
        player = new ExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener() {
            @Override public void onPlayerError(PlaybackException error) {
                Toast.makeText(OfflinePlayerActivity.this, "Play error: " + error.getErrorCodeName(), Toast.LENGTH_LONG).show();
            }

            @Override public void onIsPlayingChanged(boolean isPlaying) {
                updatePlayPauseIcon();
            }

            @Override public void onPlaybackStateChanged(int playbackState) {
                // Replaying after the end passes through READY, which re-arms the completion count
                // for the next ending.
                if (playbackState == Player.STATE_READY) completionAdHandled = false;
                if (playbackState == Player.STATE_ENDED && !completionAdHandled) {
                    completionAdHandled = true;
                    maybeShowOfflineCompletionInterstitial();
                }
            }
        });

        binding.playerView.setUseController(false);
        binding.playerView.setPlayer(player);
        // All three listeners return true, so they consume touches and a tap anywhere on the
        // player toggles the controls.
        binding.playerView.setOnTouchListener((v, event) -> handlePlayerTouch(event));
        binding.fullPlayerHolder.setOnTouchListener((v, event) -> handlePlayerTouch(event));
        binding.customControls.setOnTouchListener((v, event) -> handlePlayerTouch(event));

        // Progress is in thousandths of the duration.
        binding.playerSeekBar.setMax(1000);
        binding.playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null && player.getDuration() > 0) {
                    // Maps progress to a position, e.g. progress 250 of a 200000 ms file seeks to
                    // 50000 ms.
                    long seekTo = (player.getDuration() * progress) / 1000L;
                    player.seekTo(seekTo);
                    updateTimeText();
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels auto-hide so the controls stay up while the thumb is dragged.
                userSeeking = true;
                uiHandler.removeCallbacks(hideControlsRunnable);
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                showControlsTemporary();
            }
        });
    }

    private void maybeShowOfflineCompletionInterstitial() {
        SharedPreferences prefs = getSharedPreferences(OFFLINE_AD_PREF, MODE_PRIVATE);
        // e.g. a stored 4 becomes 5, which resets the counter to 0 and shows the ad; a stored 2 is
        // saved as 3.
        int count = prefs.getInt(KEY_OFFLINE_COMPLETE_COUNT, 0) + 1;
        if (count >= 5) {
            prefs.edit().putInt(KEY_OFFLINE_COMPLETE_COUNT, 0).apply();
            // After the ad closes, another interstitial is preloaded for the next fifth ending.
            ManageAds.showInterstitial(this, () -> ManageAds.preloadInterstitial(this));
        } else {
            prefs.edit().putInt(KEY_OFFLINE_COMPLETE_COUNT, count).apply();
        }
    }

    private void setupControls() {
        binding.backButton.setOnClickListener(v -> {
            // In fullscreen, back first leaves fullscreen instead of closing the screen.
            if (fullscreenMode) exitFullscreen();
            else finish();
        });

        binding.playPauseButton.setOnClickListener(v -> {
            togglePlayPause();
            showControlsTemporary();
        });

        binding.fullscreenButton.setOnClickListener(v -> {
            if (fullscreenMode) exitFullscreen();
            else enterFullscreen();
        });
    }

    private boolean handlePlayerTouch(MotionEvent event) {
        // Only ACTION_UP toggles, so one tap toggles once; returning true for the DOWN event is
        // what lets the UP arrive.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            toggleControls();
        }
        return true;
    }

    private void togglePlayPause() {
        if (player == null) return;
        boolean shouldPlay = !player.isPlaying();
        // After the end, play starts again from the beginning.
        if (shouldPlay && player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0);
        player.setPlayWhenReady(shouldPlay);
        updatePlayPauseIcon();
    }

    private void updatePlayPauseIcon() {
        boolean playing = player != null && player.isPlaying();
        binding.playPauseButton.setText(playing ? "Ⅱ" : "▶");
    }

    private void updateTimeText() {
        if (player == null) return;
        long current = Math.max(0, player.getCurrentPosition());
        long duration = player.getDuration();
        // A negative duration, meaning not yet known, shows as 0 and skips the seek bar update.
        if (duration < 0) duration = 0;
        binding.playerTimeText.setText(formatTime(current) + " / " + formatTime(duration));
        if (!userSeeking && duration > 0) {
            // e.g. 30000 ms into a 120000 ms file gives progress 250; the result is clamped to
            // 0..1000.
            int progress = (int) Math.min(1000, Math.max(0, (current * 1000L) / duration));
            binding.playerSeekBar.setProgress(progress);
        }
    }

    private String formatTime(long ms) {
        // e.g. 3725000 ms gives 3725 s and "1:02:05", while 65000 ms gives "01:05" without an hour
        // field.
        long totalSeconds = Math.max(0, ms / 1000L);
        long h = totalSeconds / 3600L;
        long m = (totalSeconds % 3600L) / 60L;
        long s = totalSeconds % 60L;
        return h > 0
                ? String.format("%d:%02d:%02d", h, m, s)
                : String.format("%02d:%02d", m, s);
    }

    private void toggleControls() {
        if (binding.customControls.getVisibility() != View.VISIBLE) showControlsTemporary();
        else {
            binding.customControls.setVisibility(View.GONE);
            uiHandler.removeCallbacks(hideControlsRunnable);
        }
    }

    private void showControlsTemporary() {
        binding.customControls.setVisibility(View.VISIBLE);
        // Removing before posting leaves only one pending hide, so each interaction restarts the
        // 3.5 s delay.
        uiHandler.removeCallbacks(hideControlsRunnable);
        uiHandler.postDelayed(hideControlsRunnable, 3500);
    }

    private void enterFullscreen() {
        if (!playerHolderMovedToRoot) {
            originalPlayerParent = (ViewGroup) binding.fullPlayerHolder.getParent();
            originalPlayerLayoutParams = binding.fullPlayerHolder.getLayoutParams();
            // The index is saved before removal, while the holder is still a child of its parent.
            originalPlayerIndex = originalPlayerParent.indexOfChild(binding.fullPlayerHolder);
            originalPlayerParent.removeView(binding.fullPlayerHolder);

            ViewGroup.LayoutParams fullParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            ((ViewGroup) binding.getRoot()).addView(binding.fullPlayerHolder, fullParams);
            playerHolderMovedToRoot = true;
        }

        fullscreenMode = true;
        binding.videoInfoPanel.setVisibility(View.GONE);
        binding.fullscreenButton.setText("▣");
        // Fullscreen asks for landscape in either direction according to the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        showControlsTemporary();
    }

    private void exitFullscreen() {
        fullscreenMode = false;
        binding.fullscreenButton.setText("⛶");
        binding.videoInfoPanel.setVisibility(View.VISIBLE);
        // Returns orientation to the system default instead of forcing portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The root must release the holder before it can be re-added to its original parent.
        if (playerHolderMovedToRoot && originalPlayerParent != null) {
            ((ViewGroup) binding.getRoot()).removeView(binding.fullPlayerHolder);
            originalPlayerParent.addView(binding.fullPlayerHolder, originalPlayerIndex, originalPlayerLayoutParams);
            playerHolderMovedToRoot = false;
        }

        showControlsTemporary();
    }

    @Override
    public void onBackPressed() {
        if (fullscreenMode) exitFullscreen();
        else super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback pauses when the screen is left, but not when it stops only for a configuration
        // change such as rotation.
        if (player != null && !isChangingConfigurations()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the time loop and any pending hide so neither runs after the views are gone.
        uiHandler.removeCallbacksAndMessages(null);
        if (fullscreenMode) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (player != null) {
            // The view is detached from the player before the player is released.
            binding.playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
