/*
 * Plays one video from the VideoItem passed in the launching Intent. Setup builds an ExoPlayer
 * with custom overlay controls. The item's streamUrl becomes a NativeStream: YouTube links are
 * resolved by NewPipeStreamResolver on a worker thread, and any other URL is played as is. When
 * playback fails with an HTTP error, the code tries once for another NewPipe stream and then once
 * for a yt-dlp URL; both tries reset each time prepareAndPlay starts again. The same screen also
 * loads metadata after a delay, builds a related list that grows through search and drops
 * duplicates, and runs a download dialog gated by media permission and an ad. Mini and fullscreen
 * layouts work by moving the player views to other parents, and each worker thread posts its
 * result back through runOnUiThread.
 */
package com.calvatia.vidmate.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.adapter.VideoAdapter;
import com.calvatia.vidmate.ads.ManageAds;
import com.calvatia.vidmate.data.DownloadStore;
import com.calvatia.vidmate.data.NativeStream;
import com.calvatia.vidmate.data.NewPipeStreamResolver;
import com.calvatia.vidmate.data.RepositoryProvider;
import com.calvatia.vidmate.data.SubscribedChannelStore;
import com.calvatia.vidmate.data.VideoDetailsLoader;
import com.calvatia.vidmate.data.YtDlpManager;
import com.calvatia.vidmate.databinding.ActivityPlayerBinding;
import com.calvatia.vidmate.model.DownloadOption;
import com.calvatia.vidmate.model.VideoItem;
import com.calvatia.vidmate.player.NewPipeStyleYoutubeHttpDataSource;
import com.calvatia.vidmate.ui.download.DownloadActivity;
import com.calvatia.vidmate.util.DownloadHelper;
import com.calvatia.vidmate.util.DownloadPermissionHelper;
import com.calvatia.vidmate.util.EdgeToEdgeHelper;
import com.calvatia.vidmate.util.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Implements VideoAdapter.Listener so taps in the related list reach onVideoClick and
 * onChannelClick. Opening a related video starts a fresh PlayerActivity and finishes this one, so
 * each video gets its own instance and its own player.
 */
public class PlayerActivity extends AppCompatActivity implements VideoAdapter.Listener {
    /**
     * Intent key for the Serializable VideoItem; onCreate finishes at once when it is missing, and
     * openRelatedVideoNow uses the same key to launch the next video.
     */
    public static final String EXTRA_VIDEO = "video";
    private static final String TAG = "VT_PLAYER";
    /**
     * Sent both as a default request header and through setUserAgent on the plain HTTP factory;
     * the YouTube-style factory does not use it.
     */
    private static final String VIDEO_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36";
    /**
     * Suffixes appended to the current title when loading more related videos, chosen by
     * relatedPage modulo the array length; for example relatedPage 7 gives 7 % 6 = 1, so the query
     * ends in "recommended videos".
     */
    private static final String[] RELATED_QUERIES = {
            "latest videos",
            "recommended videos",
            "popular videos",
            "trending videos",
            "similar videos",
            "new videos today"
    };

    private ActivityPlayerBinding binding;
    private ExoPlayer player;
    private VideoItem currentVideo;
    private VideoAdapter relatedAdapter;

    /**
     * Trimmed input URL; the fallback paths re-resolve it and also use it to check whether the
     * video is a YouTube video at all.
     */
    private String currentPageUrl = "";
    /**
     * URL actually handed to the player for the current stream; it appears in error logs and is
     * passed with the page URL to resolveNewPipeAlternative.
     */
    private String currentDirectUrl = "";

    /**
     * One-shot guards for the two fallbacks, so a fallback stream that also fails cannot start the
     * same fallback again; prepareAndPlay clears them, but playNativeStream does not.
     */
    private boolean triedNewPipeRefreshAfterPlaybackError = false;
    private boolean triedYtDlpAfterPlaybackError = false;

    /**
     * Copies of the dialog choice kept while the media permission prompt is open; a non-null
     * pendingDownloadUrl is what onRequestPermissionsResult checks before resuming.
     */
    private String pendingDownloadTitle;
    private String pendingDownloadUrl;
    private DownloadOption pendingDownloadOption;
    /**
     * Choice that startDownloadAfterAd reads after the ad; set from the dialog button or restored
     * from the pending copies after permission is granted.
     */
    private DownloadOption selectedDownloadOption;
    private boolean pendingAudioDownload = false;
    private boolean selectedAudioDownload = false;
    /**
     * Related video held while the user is away on a direct-link ad; onResume opens it only when
     * both this and the waiting flag are set.
     */
    private VideoItem pendingRelatedVideoAfterDirectAd;
    private boolean waitingRelatedDirectAdReturn = false;

    /**
     * Growing related list that is handed to the adapter; relatedKeys holds the videoKey of every
     * entry so addUniqueRelated can reject duplicates quickly.
     */
    private final List<VideoItem> relatedVideos = new ArrayList<>();
    private final HashSet<String> relatedKeys = new HashSet<>();
    /**
     * Counts query attempts, not results, so each load-more click continues the RELATED_QUERIES
     * rotation where the previous click stopped.
     */
    private int relatedPage = 0;
    /**
     * Guards against a second load-more thread while one is running; it is cleared on the UI
     * thread after the results are merged.
     */
    private boolean loadingMoreRelated = false;

    private boolean miniMode = false;
    private boolean fullscreenMode = false;
    private boolean descriptionExpanded = false;
    private boolean userSeeking = false;

    /**
     * Where fullPlayerHolder sat before enterFullscreen moved it to the root; exitFullscreen puts
     * it back at the same index with the same layout params.
     */
    private ViewGroup originalPlayerParent;
    private int originalPlayerIndex = 0;
    private ViewGroup.LayoutParams originalPlayerLayoutParams;
    private boolean playerHolderMovedToRoot = false;
    /**
     * Raw screen coordinates captured on ACTION_DOWN and compared on ACTION_UP to detect a
     * downward swipe.
     */
    private float swipeStartY = 0f;
    private float swipeStartX = 0f;
    /**
     * Time of the previous tap release, used for the 320 ms double-tap window.
     */
    private long lastTapTime = 0;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Auto-hide for the overlay; it does nothing in mini mode, where enterMiniMode has already
     * hidden the controls.
     */
    private final Runnable hideControlsRunnable = () -> {
        if (!miniMode) binding.customControls.setVisibility(View.GONE);
    };

    /**
     * Ticker that refreshes the time text and seek bar every 500 ms by posting itself again;
     * onDestroy stops it by clearing every handler callback.
     */
    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeText();
            uiHandler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.apply(this, binding.getRoot());

        // Extra read as Serializable and cast; without it nothing can play, so the activity closes
        // before any setup.
        currentVideo = (VideoItem) getIntent().getSerializableExtra(EXTRA_VIDEO);
        if (currentVideo == null) {
            finish();
            return;
        }

        // Resolver gets the context before prepareAndPlay, the download dialog or the fallbacks
        // call into it.
        NewPipeStreamResolver.init(this);

        // The player must exist before setupUi wires the play and seek controls, and before
        // prepareAndPlay starts a stream.
        setupPlayerShell();
        setupUi();
        setupLists();
        prepareAndPlay(currentVideo.streamUrl);
        // Details load is delayed 4 s; if the activity is destroyed first, onDestroy's
        // removeCallbacksAndMessages drops it.
        uiHandler.postDelayed(this::loadRealVideoDetails, 4000);
    }

    private void setupPlayerShell() {
        // This factory serves MediaItems set without a MediaSource; playNativeStream normally
        // supplies its own source built with a per-stream data source.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(
                new DefaultDataSource.Factory(this, buildHttpDataSourceFactory())
        );

        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(mediaSourceFactory)
                .build();

        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                handlePlaybackError(error);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updatePlayPauseIcon();
            }
        });

        // The built-in controller is off because the layout's customControls overlay and the touch
        // handler replace it.
        binding.playerView.setUseController(false);
        binding.playerView.setPlayer(player);

        // The same handler is attached to the video, its holder and the overlay, so a gesture
        // behaves the same wherever the finger lands.
        View.OnTouchListener playerTouchListener = (v, event) -> handlePlayerTouch(v, event);
        binding.playerView.setOnTouchListener(playerTouchListener);
        binding.fullPlayerHolder.setOnTouchListener(playerTouchListener);
        binding.customControls.setOnTouchListener(playerTouchListener);

        // Seek bar works in thousandths of the duration; with a 200000 ms video, progress 250
        // seeks to 200000 * 250 / 1000 = 50000 ms.
        binding.playerSeekBar.setMax(1000);
        binding.playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser keeps the setProgress calls from updateTimeText from causing seeks, and
                // the duration check skips seeks while the length is still unknown.
                if (fromUser && player != null && player.getDuration() > 0) {
                    long target = player.getDuration() * progress / 1000;
                    player.seekTo(target);
                    updateTimeText();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, userSeeking stops updateTimeText from moving the thumb, and the
                // auto-hide timer is cancelled so the overlay stays up.
                userSeeking = true;
                uiHandler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                showControlsTemporary();
            }
        });
    }

    /**
     * Headers for plain streams: Accept-Encoding identity asks for unencoded bodies, and the
     * timeouts are 20 s to connect and 30 s to read.
     */
    private DefaultHttpDataSource.Factory buildHttpDataSourceFactory() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", VIDEO_USER_AGENT);
        headers.put("Accept", "*/*");
        headers.put("Accept-Language", "en-US,en;q=0.9");
        headers.put("Accept-Encoding", "identity");

        return new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(headers)
                .setUserAgent(VIDEO_USER_AGENT)
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(20000)
                .setReadTimeoutMs(30000);
    }

    private DataSource.Factory buildDefaultMediaDataSourceFactory() {
        return new DefaultDataSource.Factory(this, buildHttpDataSourceFactory());
    }

    /**
     * Stream kind decides two flags on the YouTube-style source: the range parameter is on only
     * for DASH, and the rn parameter is on for every kind except HLS.
     */
    private DataSource.Factory buildNewPipeStyleYoutubeDataSourceFactory(@Nullable NativeStream stream) {
        boolean clientDash = stream != null && stream.kind == NativeStream.Kind.DASH;
        boolean clientHls = stream != null && stream.kind == NativeStream.Kind.HLS;

        NewPipeStyleYoutubeHttpDataSource.Factory factory =
                new NewPipeStyleYoutubeHttpDataSource.Factory()
                        .setAllowCrossProtocolRedirects(true)
                        .setConnectTimeoutMs(20000)
                        .setReadTimeoutMs(30000)
                        .setRangeParameterEnabled(clientDash)
                        .setRnParameterEnabled(!clientHls);

        return new DefaultDataSource.Factory(this, factory);
    }

    private DataSource.Factory buildMediaDataSourceFactory(@Nullable NativeStream stream) {
        // Streams from NewPipe or yt-dlp, or whose primary URL is a YouTube media URL, use the
        // YouTube-style data source; every other stream, and a null one, uses the plain HTTP
        // stack.
        if (stream != null && (stream.fromNewPipe || stream.fromYtDlp || NewPipeStreamResolver.isYouTubeMediaUrl(stream.primaryUrl()))) {
            return buildNewPipeStyleYoutubeDataSourceFactory(stream);
        }
        return buildDefaultMediaDataSourceFactory();
    }

    /**
     * Returns true for every event so this view keeps the whole gesture; returning true on
     * ACTION_DOWN is what makes Android deliver the matching ACTION_UP.
     */
    private boolean handlePlayerTouch(@NonNull View view, @NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            swipeStartY = event.getRawY();
            swipeStartX = event.getRawX();
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A mostly vertical downward swipe shrinks the player into mini mode.
            float deltaY = event.getRawY() - swipeStartY;
            float deltaX = Math.abs(event.getRawX() - swipeStartX);
            // A swipe counts when the finger moved more than 90 px down and more down than
            // sideways, outside fullscreen; down at y 300 and up at y 420 with 40 px drift gives
            // 120 > 90 and 120 > 40, so mini mode starts.
            if (deltaY > 90 && deltaY > deltaX && !fullscreenMode) {
                enterMiniMode();
                return true;
            }

            // Two releases within 320 ms form a double tap. The first tap of the pair has already
            // toggled the controls, and because lastTapTime updates on every release, a third
            // quick tap seeks again.
            long now = System.currentTimeMillis();
            boolean doubleTap = now - lastTapTime < 320;
            lastTapTime = now;
            if (doubleTap) {
                // getX is relative to the touched view, so the left half seeks back 10 s and the
                // right half forward 10 s.
                if (event.getX() < view.getWidth() / 2f) {
                    seekBy(-10000);
                    Toast.makeText(this, "Back 10s", Toast.LENGTH_SHORT).show();
                } else {
                    seekBy(10000);
                    Toast.makeText(this, "Forward 10s", Toast.LENGTH_SHORT).show();
                }
                showControlsTemporary();
                return true;
            }

            toggleControls();
            return true;
        }
        return true;
    }

    private void prepareAndPlay(String inputUrl) {
        // Fallback guards are cleared here so each new page URL gets a fresh NewPipe try and a
        // fresh yt-dlp try.
        currentPageUrl = inputUrl == null ? "" : inputUrl.trim();
        currentDirectUrl = "";
        triedNewPipeRefreshAfterPlaybackError = false;
        triedYtDlpAfterPlaybackError = false;

        if (NewPipeStreamResolver.isYouTubeUrl(inputUrl)) {
            // Resolving involves network work, so it runs off the main thread; the result comes
            // back through runOnUiThread, and playNativeStream ignores it if the activity is
            // already closing.
            new Thread(() -> {
                try {
                    NativeStream stream = NewPipeStreamResolver.resolveForPlayback(inputUrl);
                    runOnUiThread(() -> playNativeStream(stream));
                } catch (Exception error) {
                    Log.e(TAG, "Initial YouTube stream resolve failed", error);
                    runOnUiThread(() -> Toast.makeText(this, YtDlpManager.cleanErrorMessage(error), Toast.LENGTH_LONG).show());
                }
            }).start();
            return;
        }

        // Any non-YouTube input is wrapped as a single direct stream labelled "Direct" and played
        // at once on the UI thread.
        playNativeStream(NativeStream.direct(inputUrl, "Direct", false, false));
    }

    private void playNativeStream(NativeStream stream) {
        if (isFinishing() || isDestroyed()) {
            Log.w(TAG, "Ignoring stream because PlayerActivity is already closing");
            return;
        }

        // If the player is missing when a stream arrives, setupPlayerShell builds it again and the
        // view is rebound; the second null check only shows a toast.
        if (player == null) {
            Log.w(TAG, "Player was null when stream became ready; recreating player safely");
            setupPlayerShell();
            if (binding != null && binding.playerView != null) {
                binding.playerView.setPlayer(player);
            }
        }

        if (player == null) {
            Toast.makeText(this, "Player is not ready", Toast.LENGTH_LONG).show();
            return;
        }

        // A null or invalid stream from any resolver ends here with a toast and leaves the current
        // playback untouched.
        if (stream == null || !stream.isValid()) {
            Toast.makeText(this, "Video stream not available", Toast.LENGTH_LONG).show();
            return;
        }

        // Stored before preparing so a later error log and the NewPipe alternative lookup refer to
        // the stream that failed.
        currentDirectUrl = stream.primaryUrl();
        Log.d(TAG, "Playing " + stream.kind + " stream: " + stream.label + " url=" + safeLogUrl(currentDirectUrl));
        // Stopping and clearing first makes a fallback replace the failing item instead of adding
        // to the playlist.
        player.stop();
        player.clearMediaItems();
        try {
            MediaSource mediaSource = buildMediaSource(stream);
            if (mediaSource != null) {
                player.setMediaSource(mediaSource);
            } else {
                player.setMediaItem(MediaItem.fromUri(currentDirectUrl));
            }
            player.prepare();
            player.setPlayWhenReady(true);
            // Starts the 500 ms ticker and shows the overlay for its usual timeout.
            uiHandler.post(timeRunnable);
            showControlsTemporary();
        } catch (Throwable t) {
            Log.e(TAG, "Failed to prepare native stream", t);
            Toast.makeText(this, "Video stream not available", Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    private MediaSource buildMediaSource(@NonNull NativeStream stream) {
        DataSource.Factory rawFactory = buildMediaDataSourceFactory(stream);

        // videoUrl serves as the manifest for HLS and DASH, and as the video-only stream for
        // merged playback; stream kinds that match none of the branches are played as progressive
        // files.
        MediaItem videoItem = MediaItem.fromUri(stream.videoUrl);
        if (stream.kind == NativeStream.Kind.HLS) {
            return new HlsMediaSource.Factory(rawFactory).createMediaSource(videoItem);
        }
        if (stream.kind == NativeStream.Kind.DASH) {
            return new DashMediaSource.Factory(rawFactory).createMediaSource(videoItem);
        }
        if (stream.kind == NativeStream.Kind.MERGED_VIDEO_AUDIO) {
            // Separate video-only and audio-only progressive streams played together.
            ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(rawFactory);
            MediaSource videoSource = progressiveFactory.createMediaSource(videoItem);
            MediaSource audioSource = progressiveFactory.createMediaSource(MediaItem.fromUri(stream.audioUrl));
            // MergingMediaSource exposes the tracks of both sources as one timeline, so separate
            // video and audio URLs play in sync.
            return new MergingMediaSource(videoSource, audioSource);
        }
        return new ProgressiveMediaSource.Factory(rawFactory).createMediaSource(videoItem);
    }

    private void handlePlaybackError(@NonNull PlaybackException error) {
        // The status is -1 when no InvalidResponseCodeException appears anywhere in the cause
        // chain.
        int httpStatus = extractHttpStatusCode(error);
        Log.e(TAG, "Playback error " + error.getErrorCodeName() + " httpStatus=" + httpStatus + " for " + safeLogUrl(currentDirectUrl), error);
        // An error counts as HTTP when the code is bad HTTP status or any cause carries a status
        // of 400 or more; a 403 therefore qualifies, while decoder errors skip both fallbacks.
        boolean httpFailure = error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS || httpStatus >= 400;

        // The NewPipe attempt returns true as soon as its thread starts. yt-dlp is reached here
        // only when that attempt was already used; if the NewPipe alternative later fails to play,
        // its new error arrives here and goes on to yt-dlp.
        if (httpFailure && tryNewPipeAlternativeAfterPlaybackError()) return;
        if (httpFailure && tryYtDlpFallbackAfterPlaybackError()) return;

        if (httpFailure) {
            Toast.makeText(this, "Video stream was blocked. Try another quality/video.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Play error: " + error.getErrorCodeName(), Toast.LENGTH_LONG).show();
        }
    }

    private boolean tryNewPipeAlternativeAfterPlaybackError() {
        // Only YouTube page URLs have an alternative to fetch; the flag is set before the thread
        // starts, so a second error during resolution cannot start a second lookup.
        if (triedNewPipeRefreshAfterPlaybackError || !NewPipeStreamResolver.isYouTubeUrl(currentPageUrl)) return false;
        triedNewPipeRefreshAfterPlaybackError = true;
        Toast.makeText(this, "Trying another NewPipe stream...", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            try {
                NativeStream alternative = NewPipeStreamResolver.resolveNewPipeAlternative(currentPageUrl, currentDirectUrl);
                runOnUiThread(() -> playNativeStream(alternative));
            } catch (Throwable error) {
                Log.e(TAG, "NewPipe alternative after playback error failed", error);
                runOnUiThread(() -> {
                    // If resolving the alternative throws, yt-dlp is tried straight away; the
                    // blocked toast appears only when yt-dlp was already used.
                    if (!tryYtDlpFallbackAfterPlaybackError()) {
                        Toast.makeText(this, "NewPipe stream was blocked. Try another video.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
        return true;
    }

    private boolean tryYtDlpFallbackAfterPlaybackError() {
        if (triedYtDlpAfterPlaybackError || !NewPipeStreamResolver.isYouTubeUrl(currentPageUrl)) return false;
        triedYtDlpAfterPlaybackError = true;
        Toast.makeText(this, "Trying yt-dlp fallback stream...", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            try {
                // yt-dlp resolves the original page URL, not the failed stream, and its result
                // plays as a single direct stream.
                String directUrl = YtDlpManager.resolveBestUrl(this, currentPageUrl);
                NativeStream fallback = NativeStream.direct(directUrl, "yt-dlp fallback", false, true);
                runOnUiThread(() -> playNativeStream(fallback));
            } catch (Exception error) {
                Log.e(TAG, "yt-dlp playback fallback failed", error);
                runOnUiThread(() -> Toast.makeText(this, YtDlpManager.cleanErrorMessage(error), Toast.LENGTH_LONG).show());
            }
        }).start();
        return true;
    }

    /**
     * Walks the cause chain because Media3 wraps the HTTP exception inside the PlaybackException.
     */
    private static int extractHttpStatusCode(@Nullable Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            if (current instanceof HttpDataSource.InvalidResponseCodeException) {
                return ((HttpDataSource.InvalidResponseCodeException) current).responseCode;
            }
            current = current.getCause();
        }
        return -1;
    }

    /**
     * Keeps long stream URLs readable in logs; a 300-character URL becomes its first 140
     * characters plus "...", and null becomes an empty string.
     */
    private static String safeLogUrl(@Nullable String url) {
        if (url == null || url.length() < 140) return url == null ? "" : url;
        return url.substring(0, 140) + "...";
    }

    private void setupUi() {
        binding.miniModeButton.setOnClickListener(v -> enterMiniMode());
        binding.fullscreenButton.setOnClickListener(v -> {
            if (fullscreenMode) exitFullscreen();
            else enterFullscreen();
        });
        binding.settingsButton.setOnClickListener(v -> { });
        binding.playPauseButton.setOnClickListener(v -> {
            togglePlayPause();
            showControlsTemporary();
        });

        binding.miniPlayerCard.setOnClickListener(v -> expandFromMiniMode());
        binding.miniExpandButton.setOnClickListener(v -> expandFromMiniMode());
        binding.miniCloseButton.setOnClickListener(v -> closeVideo());
        binding.miniPlayButton.setOnClickListener(v -> togglePlayPause());

        // Header text comes from the Intent's VideoItem; loadRealVideoDetails may replace the
        // description, meta and like text later.
        binding.videoTitle.setText(currentVideo.title);
        binding.miniTitle.setText(currentVideo.title);
        binding.channelName.setText(currentVideo.channelName);
        binding.videoMeta.setText(buildMetaText(currentVideo));
        updateSubscribeButton();
        bindPlayerChannelAvatar(currentVideo.channelAvatarUrl, currentVideo.channelName);

        String description = currentVideo.description == null || currentVideo.description.trim().isEmpty()
                ? "No description available" : currentVideo.description.trim();
        binding.description.setText(description);
        binding.descriptionCard.setOnClickListener(v -> toggleDescription());
        binding.channelRow.setOnClickListener(v -> openChannel(currentVideo));
        binding.channelName.setOnClickListener(v -> openChannel(currentVideo));
        binding.subscribeButton.setOnClickListener(v -> {
            // toggle returns the new state, which picks the toast; updateSubscribeButton then
            // reads the store again for the labels.
            boolean subscribed = SubscribedChannelStore.toggle(this, currentVideo);
            updateSubscribeButton();
            Toast.makeText(this, subscribed ? "Subscribed" : "Unsubscribed", Toast.LENGTH_SHORT).show();
        });
        binding.likeButton.setOnClickListener(v -> Toast.makeText(this, "Liked", Toast.LENGTH_SHORT).show());
        // Shares the item's streamUrl, which is the input URL and not the resolved direct stream.
        binding.shareButton.setOnClickListener(v -> ShareHelper.shareText(this, currentVideo.title, currentVideo.streamUrl));
        binding.downloadButton.setOnClickListener(v -> showDownloadTypeDialog());
    }


    private void bindPlayerChannelAvatar(@Nullable String imageUrl, @Nullable String channelName) {
        if (binding == null) return;

        String safeChannelName = channelName == null ? "" : channelName.trim();
        // The fallback avatar shows the first character of the trimmed name in upper case, so
        // "music hub" shows "M"; an empty name shows the play symbol.
        String fallbackText = safeChannelName.isEmpty()
                ? "▶"
                : safeChannelName.substring(0, 1).toUpperCase();
        binding.channelAvatarText.setText(fallbackText);

        // With a usable URL the image view shows a circle-cropped Glide load with a placeholder.
        // Without one, the pending Glide request is cleared so an earlier load cannot appear
        // later, and the letter view is shown.
        if (imageUrl != null && !imageUrl.trim().isEmpty()) {
            binding.channelAvatarImage.setVisibility(View.VISIBLE);
            binding.channelAvatarText.setVisibility(View.GONE);
            Glide.with(binding.channelAvatarImage.getContext())
                    .load(imageUrl.trim())
                    .placeholder(R.drawable.channel_avatar_bg)
                    .error(R.drawable.channel_avatar_bg)
                    .circleCrop()
                    .into(binding.channelAvatarImage);
        } else {
            Glide.with(binding.channelAvatarImage.getContext()).clear(binding.channelAvatarImage);
            binding.channelAvatarImage.setVisibility(View.GONE);
            binding.channelAvatarText.setVisibility(View.VISIBLE);
        }
    }
    private void updateSubscribeButton() {
        if (binding == null || currentVideo == null) return;
        boolean subscribed = SubscribedChannelStore.isSubscribed(this, currentVideo);
        binding.subscribeButton.setText(subscribed ? "Subscribed" : "Subscribe");
        binding.channelSubText.setText(subscribed ? "Subscribed • videos may appear on home" : "Tap to view channel videos");
    }

    private void showDownloadTypeDialog() {
        // Loading dialog stays up until the option list arrives or fails; it can be cancelled, but
        // the worker thread still runs.
        AlertDialog loadingDialog = new AlertDialog.Builder(this)
                .setTitle("Preparing download formats")
                .setMessage("Loading video/audio quality, size and duration...")
                .setCancelable(true)
                .show();

        new Thread(() -> {
            try {
                // Runs off the UI thread. If it throws, the dialog still opens with one "Best" MP4
                // video option that points at the item's streamUrl.
                List<DownloadOption> options = NewPipeStreamResolver.getDownloadOptions(currentVideo.streamUrl);
                runOnUiThread(() -> {
                    // Once the activity is finishing, neither the loading dialog nor the option
                    // dialog is touched.
                    if (isFinishing()) return;
                    loadingDialog.dismiss();
                    showProfessionalDownloadDialog(options);
                });
            } catch (Throwable error) {
                Log.e(TAG, "Download option list failed", error);
                runOnUiThread(() -> {
                    if (isFinishing()) return;
                    loadingDialog.dismiss();
                    List<DownloadOption> fallback = new ArrayList<>();
                    fallback.add(new DownloadOption(DownloadOption.TYPE_VIDEO, "Best", "MP4", currentVideo.streamUrl, 0, 0));
                    showProfessionalDownloadDialog(fallback);
                });
            }
        }).start();
    }

    private void showProfessionalDownloadDialog(@Nullable List<DownloadOption> options) {
        // An empty or null list, including one returned normally by getDownloadOptions, stops here
        // with a toast.
        if (options == null || options.isEmpty()) {
            Toast.makeText(this, "No download format available", Toast.LENGTH_LONG).show();
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_options, null, false);
        ImageView dialogThumb = view.findViewById(R.id.dialogThumb);
        ImageView dialogSmallThumb = view.findViewById(R.id.dialogSmallThumb);
        TextView dialogTitle = view.findViewById(R.id.dialogTitle);
        TextView dialogDuration = view.findViewById(R.id.dialogDuration);
        TextView dialogPath = view.findViewById(R.id.dialogPath);
        TextView dialogClose = view.findViewById(R.id.dialogClose);
        TextView downloadActionButton = view.findViewById(R.id.downloadActionButton);
        LinearLayout optionContainer = view.findViewById(R.id.optionContainer);

        dialogTitle.setText(currentVideo.title == null || currentVideo.title.trim().isEmpty() ? "Untitled video" : currentVideo.title.trim());
        dialogDuration.setText(currentVideo.durationText == null || currentVideo.durationText.trim().isEmpty() ? "Duration unavailable" : currentVideo.durationText.trim());
        dialogPath.setText("Path: " + DownloadStore.getReadableFolderPath(this));

        Glide.with(this)
                .load(currentVideo.thumbnailUrl)
                .placeholder(R.drawable.video_placeholder_solid)
                .error(R.drawable.video_placeholder_solid)
                .centerCrop()
                .into(dialogThumb);

        Glide.with(this)
                .load(currentVideo.thumbnailUrl)
                .placeholder(R.drawable.video_placeholder_solid)
                .error(R.drawable.video_placeholder_solid)
                .centerCrop()
                .into(dialogSmallThumb);

        // Null entries are dropped, and video options are listed before audio options, matching
        // the order of the section headers below.
        List<DownloadOption> videoOptions = new ArrayList<>();
        List<DownloadOption> audioOptions = new ArrayList<>();
        for (DownloadOption option : options) {
            if (option != null && option.isAudio()) audioOptions.add(option);
            else if (option != null) videoOptions.add(option);
        }

        List<DownloadOption> orderedOptions = new ArrayList<>();
        orderedOptions.addAll(videoOptions);
        orderedOptions.addAll(audioOptions);
        // Single-element holder so the row click listeners can update the current choice.
        DownloadOption[] selectedRef = new DownloadOption[]{orderedOptions.isEmpty() ? options.get(0) : orderedOptions.get(0)};
        final List<View> optionRows = new ArrayList<>();
        final ArrayList<RadioButton> optionRadios = new ArrayList<>();

        if (!videoOptions.isEmpty()) {
            optionContainer.addView(buildDownloadSectionHeader("Video"));
            for (DownloadOption option : videoOptions) {
                addDownloadOptionRow(optionContainer, option, selectedRef, optionRows, optionRadios);
            }
        }
        if (!audioOptions.isEmpty()) {
            optionContainer.addView(buildDownloadSectionHeader("Music"));
            for (DownloadOption option : audioOptions) {
                addDownloadOptionRow(optionContainer, option, selectedRef, optionRows, optionRadios);
            }
        }

        // Clicking the first row applies the selected background and radio state, which only the
        // row listener sets.
        if (!optionRows.isEmpty()) {
            optionRows.get(0).performClick();
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        dialogClose.setOnClickListener(v -> dialog.dismiss());
        // Copies the dialog choice into fields that startDownloadAfterAd reads. Without media
        // permission the choice is parked in the pending fields and the request is shown;
        // onRequestPermissionsResult resumes the download after the user grants it.
        downloadActionButton.setOnClickListener(v -> {
            DownloadOption option = selectedRef[0];
            selectedDownloadOption = option;
            selectedAudioDownload = option != null && option.isAudio();

            if (!DownloadPermissionHelper.hasMediaPermission(this)) {
                pendingDownloadTitle = currentVideo.title;
                pendingDownloadUrl = currentVideo.streamUrl;
                pendingDownloadOption = selectedDownloadOption;
                pendingAudioDownload = selectedAudioDownload;
                dialog.dismiss();
                DownloadPermissionHelper.forceRequestMediaPermission(this);
                return;
            }
            dialog.dismiss();
            startDownloadAndShowDialog();
        });

        dialog.show();
        // The window exists only after show, so the transparent background is applied afterwards.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Rows and radios are added to their lists together, so index i in optionRows always matches
     * index i in optionRadios, which the selection loop relies on.
     */
    static void addDownloadOptionRow(@NonNull LinearLayout optionContainer,
                                     @NonNull DownloadOption option,
                                     @NonNull DownloadOption[] selectedRef,
                                     @NonNull List<View> optionRows,
                                     @NonNull List<RadioButton> optionRadios) {
        View row = LayoutInflater.from(optionContainer.getContext()).inflate(R.layout.item_download_option, optionContainer, false);
        RadioButton radio = row.findViewById(R.id.optionRadio);
        TextView optionIcon = row.findViewById(R.id.optionIcon);
        TextView optionType = row.findViewById(R.id.optionType);
        TextView optionSub = row.findViewById(R.id.optionSub);
        TextView optionSize = row.findViewById(R.id.optionSize);

        optionIcon.setText(option.isAudio() ? "♪" : "▶");
        optionIcon.setBackgroundResource(option.isAudio() ? R.drawable.download_audio_badge_bg : R.drawable.download_video_badge_bg);
        optionType.setText(option.displayQuality());
        optionSub.setText(option.format);
        optionSize.setText(option.formattedSize());

        // Selecting writes the option into the shared holder and restyles every row, comparing by
        // identity so exactly one row and one radio end up checked.
        View.OnClickListener selectRow = v -> {
            selectedRef[0] = option;
            for (int i = 0; i < optionRows.size(); i++) {
                boolean isSelectedRow = optionRows.get(i) == row;
                optionRows.get(i).setBackgroundResource(isSelectedRow ? R.drawable.download_option_selected_bg : R.drawable.download_option_bg);
                optionRadios.get(i).setChecked(isSelectedRow);
            }
        };
        row.setOnClickListener(selectRow);
        radio.setOnClickListener(selectRow);

        optionRows.add(row);
        optionRadios.add(radio);
        optionContainer.addView(row);
    }

    /**
     * Plain TextView header used between the video and music groups; the padding values are in
     * pixels.
     */
    private TextView buildDownloadSectionHeader(@NonNull String title) {
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.text_primary));
        textView.setTextSize(16f);
        textView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        textView.setPadding(2, 12, 2, 4);
        return textView;
    }

    private void startDownloadAndShowDialog() {
        // The download does not start here; ManageAds runs startDownloadAfterAd as its completion
        // callback.
        ManageAds.showVideoThenInterstitial(this, this::startDownloadAfterAd);
    }

    private void startDownloadAfterAd() {
        // When no option was chosen, a "Best" option is built from the stream URL: M4A if
        // selectedAudioDownload is set, MP4 otherwise.
        boolean audioDownload = selectedDownloadOption != null ? selectedDownloadOption.isAudio() : selectedAudioDownload;
        DownloadOption option = selectedDownloadOption != null
                ? selectedDownloadOption
                : new DownloadOption(audioDownload ? DownloadOption.TYPE_AUDIO : DownloadOption.TYPE_VIDEO, "Best", audioDownload ? "M4A" : "MP4", currentVideo.streamUrl, 0, 0);

        // Failure shows the helper's message or a generic one; success opens the downloads screen
        // unless this activity is finishing.
        DownloadHelper.downloadOptionAsync(this, currentVideo.title, currentVideo.thumbnailUrl, option, (success, message, record) -> {
            if (!success) {
                Toast.makeText(this, message == null ? "Download failed" : message, Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(this, audioDownload ? "Audio download started" : "Download started", Toast.LENGTH_SHORT).show();
            if (!isFinishing()) {
                startActivity(new Intent(this, DownloadActivity.class));
            }
        });
    }

    /**
     * Blank parts get defaults, so views "1.2K views" with no published text gives "1.2K views •
     * recently".
     */
    private String buildMetaText(VideoItem video) {
        String views = video.viewsText == null || video.viewsText.trim().isEmpty()
                ? "Views unavailable" : video.viewsText.trim();
        String date = video.publishedText == null || video.publishedText.trim().isEmpty()
                ? "recently" : video.publishedText.trim();
        return views + " • " + date;
    }

    /**
     * Each non-blank field from the loader replaces what is shown; blank fields fall back to the
     * item's own values, and the meta line is rewritten only when at least one value is present.
     */
    private void loadRealVideoDetails() {
        new Thread(() -> {
            VideoDetailsLoader.Details details = VideoDetailsLoader.load(currentVideo);
            runOnUiThread(() -> {
                if (details.description != null && !details.description.trim().isEmpty()) {
                    binding.description.setText(details.description.trim());
                }

                String views = details.viewsText == null || details.viewsText.trim().isEmpty()
                        ? currentVideo.viewsText : details.viewsText.trim();
                String date = details.publishedText == null || details.publishedText.trim().isEmpty()
                        ? currentVideo.publishedText : details.publishedText.trim();
                if ((views != null && !views.trim().isEmpty()) || (date != null && !date.trim().isEmpty())) {
                    String cleanViews = views == null || views.trim().isEmpty() ? "Views unavailable" : views.trim();
                    String cleanDate = date == null || date.trim().isEmpty() ? "recently" : date.trim();
                    binding.videoMeta.setText(cleanViews + " • " + cleanDate);
                }

                if (details.likeText != null && !details.likeText.trim().isEmpty()) {
                    binding.likeButton.setText(details.likeText.trim());
                }
            });
        }).start();
    }

    private void toggleDescription() {
        descriptionExpanded = !descriptionExpanded;
        // Collapsed descriptions show two lines; expanded ones have no line limit.
        binding.description.setMaxLines(descriptionExpanded ? Integer.MAX_VALUE : 2);
        binding.descriptionHeader.setText(descriptionExpanded ? "Description  ▴" : "Description  ▾");
    }

    private void setupLists() {
        relatedAdapter = new VideoAdapter(this);
        // Enables native ads in the related list, with the top slot and spacing taken from
        // ManageAds settings.
        relatedAdapter.configureNativeAds(true, ManageAds.RECOMMENDED_TOP_NATIVE_ENABLED, ManageAds.RECOMMENDED_NATIVE_EVERY);
        relatedAdapter.setShowLoadMore(true);
        relatedAdapter.setOnLoadMoreClickListener(this::loadMoreRelatedVideos);
        binding.relatedList.setLayoutManager(new LinearLayoutManager(this));
        binding.relatedList.setNestedScrollingEnabled(false);
        binding.relatedList.setFocusable(false);
        binding.relatedList.setAdapter(relatedAdapter);

        new Thread(() -> {
            // Initial related batch is fetched off the UI thread; merging through addUniqueRelated
            // drops duplicates and the current video.
            List<VideoItem> related = RepositoryProvider.get().getRelatedVideos(currentVideo.id);
            runOnUiThread(() -> {
                addUniqueRelated(related);
                relatedAdapter.submitList(relatedVideos);
                relatedAdapter.setShowLoadMore(true);
            });
        }).start();
    }

    private void loadMoreRelatedVideos() {
        // Returns at once while a load is in flight, so repeated clicks do not start parallel
        // searches.
        if (loadingMoreRelated) return;
        loadingMoreRelated = true;
        relatedAdapter.setLoadingMore(true);
        new Thread(() -> {
            List<VideoItem> more = new ArrayList<>();
            int safety = 0;
            // Try up to four query variants until one yields videos not already listed.
            while (more.isEmpty() && safety < 4) {
                String query = currentVideo.title + " " + RELATED_QUERIES[relatedPage % RELATED_QUERIES.length];
                relatedPage++;
                safety++;
                List<VideoItem> part = RepositoryProvider.get().searchVideos(query);
                // A null result still uses up one of the four attempts and advances relatedPage.
                if (part == null) continue;
                for (VideoItem item : part) {
                    String key = videoKey(item);
                    // Filters out already-listed items and the current video; addUniqueRelated
                    // checks again and also removes repeats within this batch.
                    if (!key.isEmpty() && !relatedKeys.contains(key) && !key.equals(videoKey(currentVideo))) {
                        more.add(item);
                    }
                }
            }

            runOnUiThread(() -> {
                // Runs even when nothing new was found, so the loading indicator and the guard are
                // always reset.
                addUniqueRelated(more);
                relatedAdapter.submitList(relatedVideos);
                relatedAdapter.setShowLoadMore(true);
                relatedAdapter.setLoadingMore(false);
                loadingMoreRelated = false;
            });
        }).start();
    }

    /**
     * Accepts an item only if its key is non-blank, unseen and not the current video's key; a null
     * list is ignored.
     */
    private void addUniqueRelated(List<VideoItem> videos) {
        if (videos == null) return;
        for (VideoItem item : videos) {
            String key = videoKey(item);
            if (key.isEmpty() || relatedKeys.contains(key) || key.equals(videoKey(currentVideo))) continue;
            relatedKeys.add(key);
            relatedVideos.add(item);
        }
    }

    /**
     * Key priority is id, then streamUrl, then title, all trimmed; an item with a blank id but a
     * stream URL is keyed by the URL, and a null item gives an empty key, which callers reject.
     */
    private String videoKey(VideoItem item) {
        if (item == null) return "";
        if (item.id != null && !item.id.trim().isEmpty()) return item.id.trim();
        if (item.streamUrl != null && !item.streamUrl.trim().isEmpty()) return item.streamUrl.trim();
        return item.title == null ? "" : item.title.trim();
    }

    private void togglePlayPause() {
        if (player == null) return;
        // isPlaying is false while buffering, so a tap during buffering requests playback rather
        // than pausing.
        boolean shouldPlay = !player.isPlaying();
        // After the end, play starts again from the beginning.
        if (shouldPlay && player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0);
        player.setPlayWhenReady(shouldPlay);
        updatePlayPauseIcon();
    }

    private void updatePlayPauseIcon() {
        // Both the overlay button and the mini-player button show the pause glyph only while audio
        // is actually playing.
        boolean playing = player != null && player.isPlaying();
        String icon = playing ? "Ⅱ" : "▶";
        binding.playPauseButton.setText(icon);
        binding.miniPlayButton.setText(playing ? "Ⅱ" : "▶");
    }

    /**
     * Clamps the target to the video: at 5000 ms, -10000 gives 0, and at 55000 ms of 60000, +10000
     * gives 60000; with an unknown duration only the lower bound applies.
     */
    private void seekBy(long deltaMs) {
        if (player == null) return;
        long duration = player.getDuration();
        long target = player.getCurrentPosition() + deltaMs;
        if (duration > 0) target = Math.min(duration, target);
        target = Math.max(0, target);
        player.seekTo(target);
        updateTimeText();
    }

    private void updateTimeText() {
        if (player == null) return;
        // Negative position or duration values show as zero. Progress is in thousandths, so 45000
        // ms of 180000 ms gives 250.
        long position = Math.max(0, player.getCurrentPosition());
        long duration = Math.max(0, player.getDuration());
        binding.playerTimeText.setText(formatTime(position) + " / " + formatTime(duration));
        if (!userSeeking && duration > 0) {
            int progress = (int) Math.min(1000, Math.max(0, position * 1000 / duration));
            binding.playerSeekBar.setProgress(progress);
        }
    }

    /**
     * Hours appear only when needed: 3725000 ms gives 1:02:05, and 65000 ms gives 01:05.
     */
    private String formatTime(long ms) {
        long totalSeconds = Math.max(0, ms / 1000);
        long h = totalSeconds / 3600;
        long m = (totalSeconds % 3600) / 60;
        long s = totalSeconds % 60;
        if (h > 0) return String.format("%d:%02d:%02d", h, m, s);
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Hiding also cancels the pending auto-hide; showing starts a fresh timeout.
     */
    private void toggleControls() {
        if (binding.customControls.getVisibility() == View.VISIBLE) {
            binding.customControls.setVisibility(View.GONE);
            uiHandler.removeCallbacks(hideControlsRunnable);
        } else {
            showControlsTemporary();
        }
    }

    /**
     * Every call restarts the 3.5 s hide timer, so repeated interaction keeps the overlay visible.
     */
    private void showControlsTemporary() {
        binding.customControls.setVisibility(View.VISIBLE);
        uiHandler.removeCallbacks(hideControlsRunnable);
        uiHandler.postDelayed(hideControlsRunnable, 3500);
    }

    private void enterFullscreen() {
        // Mini mode moved playerView out of fullPlayerHolder, so it is expanded first; otherwise
        // the fullscreen holder would be empty.
        if (miniMode) {
            expandFromMiniMode();
        }
        // Move the player holder to the root layout so it can cover the whole screen.
        if (!playerHolderMovedToRoot) {
            // Parent, layout params and index are saved before removal, because exitFullscreen
            // needs all three to restore the original layout.
            originalPlayerParent = (ViewGroup) binding.fullPlayerHolder.getParent();
            originalPlayerLayoutParams = binding.fullPlayerHolder.getLayoutParams();
            originalPlayerIndex = originalPlayerParent.indexOfChild(binding.fullPlayerHolder);
            originalPlayerParent.removeView(binding.fullPlayerHolder);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            binding.getRoot().addView(binding.fullPlayerHolder, params);
            playerHolderMovedToRoot = true;
        }
        fullscreenMode = true;
        // Landscape follows the sensor in either direction; exitFullscreen sets the orientation
        // back to unspecified.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        binding.fullPlayerHolder.setPadding(0, 0, 18, 0);
        binding.fullscreenButton.setText("▣");
        showControlsTemporary();
    }

    private void exitFullscreen() {
        fullscreenMode = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        binding.fullPlayerHolder.setPadding(0, 0, 0, 0);
        binding.fullscreenButton.setText("⛶");

        // The holder is restored only if it was actually moved, re-inserted at its saved index
        // with its saved params.
        if (playerHolderMovedToRoot && originalPlayerParent != null) {
            binding.getRoot().removeView(binding.fullPlayerHolder);
            originalPlayerParent.addView(binding.fullPlayerHolder, originalPlayerIndex, originalPlayerLayoutParams);
            playerHolderMovedToRoot = false;
        }
        showControlsTemporary();
    }

    /**
     * Leaves fullscreen first so the holder is back in place, then moves playerView into the mini
     * holder at index 0, below that holder's other children.
     */
    private void enterMiniMode() {
        if (miniMode) return;
        if (fullscreenMode) exitFullscreen();
        miniMode = true;
        binding.fullPlayerHolder.removeView(binding.playerView);
        binding.miniPlayerHolder.addView(binding.playerView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        binding.fullPlayerHolder.setVisibility(View.GONE);
        binding.miniPlayerCard.setVisibility(View.VISIBLE);
        binding.customControls.setVisibility(View.GONE);
    }

    /**
     * Reverse of enterMiniMode; the page scrolls back to the top so the full player is visible
     * again.
     */
    private void expandFromMiniMode() {
        if (!miniMode) return;
        miniMode = false;
        binding.miniPlayerHolder.removeView(binding.playerView);
        binding.fullPlayerHolder.addView(binding.playerView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        binding.fullPlayerHolder.setVisibility(View.VISIBLE);
        binding.miniPlayerCard.setVisibility(View.GONE);
        binding.mainScroll.smoothScrollTo(0, 0);
        showControlsTemporary();
    }

    /**
     * Stopping here ends playback at once; onDestroy releases the player.
     */
    private void closeVideo() {
        if (player != null) player.stop();
        finish();
    }


    /**
     * Passes channel id, name and avatar URL; any of them may be null, as taken from the
     * VideoItem.
     */
    private void openChannel(VideoItem video) {
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_ID, video.channelId);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_NAME, video.channelName);
        intent.putExtra(ChannelActivity.EXTRA_CHANNEL_AVATAR, video.channelAvatarUrl);
        startActivity(intent);
    }

    @Override
    public void onVideoClick(VideoItem video) {
        openRelatedVideoWithDirectLinkCheck(video);
    }

    @Override
    public void onChannelClick(VideoItem video) {
        openChannel(video);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (DownloadPermissionHelper.isPermissionRequest(requestCode) && DownloadPermissionHelper.isGrantedResult(grantResults) && pendingDownloadUrl != null) {
            selectedAudioDownload = pendingAudioDownload;
            selectedDownloadOption = pendingDownloadOption;
            startDownloadAndShowDialog();
            pendingDownloadTitle = null;
            pendingDownloadUrl = null;
            pendingDownloadOption = null;
            pendingAudioDownload = false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This is where a related video held back for a direct-link ad opens once the user comes
        // back.
        maybeOpenPendingRelatedVideoAfterDirectAd();
    }

    private void openRelatedVideoWithDirectLinkCheck(@Nullable VideoItem item) {
        if (item == null) return;
        // ManageAds returns one of three paths: a direct-link redirect (the video opens on
        // return), an interstitial (the video opens in its callback), or anything else (the video
        // opens now); a redirect whose link fails to open clears its flags and opens the video
        // straight away.
        String action = ManageAds.consumeVideoPlayGateAction(this);
        if (ManageAds.VIDEO_GATE_REDIRECT.equals(action)) {
            // The video is opened from onResume once the user returns from the direct link.
            pendingRelatedVideoAfterDirectAd = item;
            waitingRelatedDirectAdReturn = true;
            boolean opened = ManageAds.openDirectLinkAndResetCount(this);
            if (opened) return;
            waitingRelatedDirectAdReturn = false;
            pendingRelatedVideoAfterDirectAd = null;
        } else if (ManageAds.VIDEO_GATE_INTERSTITIAL.equals(action)) {
            ManageAds.showInterstitial(this, () -> openRelatedVideoNow(item));
            return;
        }
        openRelatedVideoNow(item);
    }

    private void maybeOpenPendingRelatedVideoAfterDirectAd() {
        // Both fields must be set, and both are cleared before opening, so later resumes do not
        // open the same video again.
        if (!waitingRelatedDirectAdReturn || pendingRelatedVideoAfterDirectAd == null) return;
        VideoItem item = pendingRelatedVideoAfterDirectAd;
        pendingRelatedVideoAfterDirectAd = null;
        waitingRelatedDirectAdReturn = false;
        openRelatedVideoNow(item);
    }

    /**
     * Finishing after the launch means the new activity replaces this one, and this activity's
     * onDestroy releases its player.
     */
    private void openRelatedVideoNow(@NonNull VideoItem item) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO, item);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback pauses when the screen is left, but not when the stop is part of a
        // configuration change.
        if (player != null && !isChangingConfigurations()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the ticker, the hide timer and the delayed details load, so none of them touch
        // views after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        // Restores free orientation if the activity is destroyed while still in fullscreen.
        if (fullscreenMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (player != null) {
            // The view is detached before release, and the field is set to null so later code sees
            // that no player exists.
            binding.playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
