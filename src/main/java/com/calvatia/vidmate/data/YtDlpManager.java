/*
 * Wraps the yt-dlp library for three jobs: turning a page URL into one direct stream URL, listing
 * a page's downloadable formats as DownloadOption entries, and downloading a page's media into the
 * public Downloads folder. The resolve, listing and download entry points first call init, which
 * stores the application context and starts the library once. Init also asks for a background
 * update, which runs at most once per 24 hours unless forced, tracked by a timestamp in shared
 * preferences. Resolve and listing calls retry once, after a forced synchronous update, when the
 * error text reads like an outdated-version warning. Listed options carry a "ytdlp-format:" token
 * in their url field, which downloadPageToFile turns back into a -f selector. The thumbnail found
 * by the latest listing is kept in a static field for callers to read.
 */
package com.calvatia.vidmate.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calvatia.vidmate.model.DownloadOption;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLException;
import com.yausername.youtubedl_android.YoutubeDLRequest;
import com.yausername.youtubedl_android.mapper.VideoInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only holder; the private constructor below blocks instances, and all shared state lives
 * in the static fields.
 */
public final class YtDlpManager {

    private static final String TAG = "VT_YTDLP";
    private static final String PREF = "yt_dlp_manager_pref";
    /**
     * Holds the wall-clock millis of the last successful update; a missing value reads as 0, so
     * the first check finds an update due.
     */
    private static final String KEY_LAST_UPDATE = "last_yt_dlp_update";

    /**
     * 24 hours in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long UPDATE_INTERVAL_MS = 24L * 60L * 60L * 1000L;

    /**
     * Set only after the library's init succeeds; volatile so readers outside the class lock see
     * the change without synchronizing.
     */
    private static volatile boolean initialized = false;
    /**
     * Keeps two updates from running at once; it is set only inside a lock on the class and
     * cleared in a finally block, so a failed update still frees it.
     */
    private static volatile boolean updating = false;
    /**
     * Replaced by the application context of each non-null context given to init, so the class
     * keeps no Activity reference.
     */
    private static Context appContext;
    /**
     * Thumbnail URL from the most recent format listing, or empty when no listing has run or none
     * was found.
     */
    private static volatile String lastResolvedThumbnail = "";

    private YtDlpManager() {
    }

    /**
     * Synchronized so two threads cannot both run the library's init. A null context keeps the
     * stored one; with neither, the call returns quietly and initialized stays false. A failed
     * init also returns without scheduling an update, so the next call tries init again.
     */
    public static synchronized void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        if (!initialized) {
            if (appContext == null) {
                return;
            }

            try {
                YoutubeDL.getInstance().init(appContext);
                initialized = true;
                Log.d(TAG, "yt-dlp initialized");
            } catch (YoutubeDLException e) {
                initialized = false;
                Log.e(TAG, "yt-dlp init failed", e);
                return;
            }
        }

        // Runs on every call, not only the first; the 24-hour check inside limits how often an
        // update actually starts.
        updateYoutubeDLInBackground(false);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns at once; the update itself runs on a new thread. Without force it is skipped until
     * 24 hours have passed since the last saved success. The check-and-set of updating sits inside
     * the class lock, so a second caller during a running update just returns and gets no signal.
     */
    public static void updateYoutubeDLInBackground(boolean force) {
        Context context = appContext;
        if (context == null || !initialized) {
            return;
        }

        // The interval check happens outside the lock; only the updating flag needs it.
        if (!force && !shouldUpdate(context)) {
            return;
        }

        synchronized (YtDlpManager.class) {
            if (updating) {
                return;
            }
            updating = true;
        }

        new Thread(() -> {
            try {
                YoutubeDL.getInstance().updateYoutubeDL(context, YoutubeDL.UpdateChannel._STABLE);
                // The time is saved only after the update call returns, so a failed update leaves
                // the old time and the next init tries again.
                saveUpdateTime(context);
                Log.d(TAG, "yt-dlp update checked/finished");
            } catch (Throwable t) {
                Log.e(TAG, "yt-dlp update failed", t);
            } finally {
                synchronized (YtDlpManager.class) {
                    updating = false;
                }
            }
        }).start();
    }

    /**
     * Blocking twin of the background update, used by the retry paths. Returns true only when an
     * update ran and finished; false when init failed, the interval says no and force is off,
     * another update is running, or the update threw. Callers ignore the result and retry anyway.
     */
    private static boolean updateYoutubeDLSync(Context context, boolean force) {
        init(context);

        if (appContext == null || !initialized) {
            return false;
        }

        if (!force && !shouldUpdate(appContext)) {
            return false;
        }

        synchronized (YtDlpManager.class) {
            // While a background update is in progress this returns false at once instead of
            // waiting, so the caller's retry can still run against the version it had.
            if (updating) {
                return false;
            }
            updating = true;
        }

        try {
            YoutubeDL.getInstance().updateYoutubeDL(appContext, YoutubeDL.UpdateChannel._STABLE);
            saveUpdateTime(appContext);
            Log.d(TAG, "yt-dlp sync update finished");
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "yt-dlp sync update failed", t);
            return false;
        } finally {
            synchronized (YtDlpManager.class) {
                updating = false;
            }
        }
    }

    /**
     * Due when more than 24 hours have passed. Example: last saved at 1,000 ms and now at
     * 86,401,001 ms gives a gap of 86,400,001, just over the interval, so true. Any failure
     * reading preferences also counts as due.
     */
    private static boolean shouldUpdate(Context context) {
        try {
            SharedPreferences p = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            long last = p.getLong(KEY_LAST_UPDATE, 0L);
            return System.currentTimeMillis() - last > UPDATE_INTERVAL_MS;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * apply queues the write instead of waiting for it; errors are swallowed because a missed
     * timestamp only causes an earlier recheck.
     */
    private static void saveUpdateTime(Context context) {
        try {
            context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                    .edit()
                    .putLong(KEY_LAST_UPDATE, System.currentTimeMillis())
                    .apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns one playable URL chosen by the format ladder in getInfoUrl. Throws
     * IllegalStateException when init failed. Other errors are rewrapped with a user-facing text
     * from cleanErrorMessage, with the original kept as cause; only an outdated-version message
     * earns one forced sync update and one retry.
     */
    public static String resolveBestUrl(Context context, String youtubeUrl) throws Exception {
        init(context);

        if (!initialized) {
            throw new IllegalStateException("yt-dlp is not initialized");
        }

        try {
            return getInfoUrl(youtubeUrl);
        } catch (Exception e) {
            if (!isOldVersionWarning(e)) {
                throw new Exception(cleanErrorMessage(e), e);
            }

            Log.w(TAG, "yt-dlp old-version warning detected; updating and retrying once");

            updateYoutubeDLSync(context, true);

            try {
                return getInfoUrl(youtubeUrl);
            } catch (Exception retryError) {
                throw new Exception(cleanErrorMessage(retryError), retryError);
            }
        }
    }

    /**
     * Same flow as resolveBestUrl, but through the audio-first selector in getAudioInfoUrl.
     */
    public static String resolveBestAudioUrl(Context context, String youtubeUrl) throws Exception {
        init(context);

        if (!initialized) {
            throw new IllegalStateException("yt-dlp is not initialized");
        }

        try {
            return getAudioInfoUrl(youtubeUrl);
        } catch (Exception e) {
            if (!isOldVersionWarning(e)) {
                throw new Exception(cleanErrorMessage(e), e);
            }

            Log.w(TAG, "yt-dlp old-version warning detected for audio; updating and retrying once");

            updateYoutubeDLSync(context, true);

            try {
                return getAudioInfoUrl(youtubeUrl);
            } catch (Exception retryError) {
                throw new Exception(cleanErrorMessage(retryError), retryError);
            }
        }
    }

    /**
     * Never returns null; empty means no thumbnail has been found yet.
     */
    public static String getLastResolvedThumbnail() {
        return lastResolvedThumbnail == null ? "" : lastResolvedThumbnail;
    }

    /**
     * Lists download choices for a page, already sorted by sortBrowserOptions. A null or blank URL
     * throws IllegalArgumentException before any network work. Any Throwable from the first try is
     * logged. An outdated-version message triggers a forced sync update and one retry; other
     * exceptions are rethrown as they are, and errors are wrapped in Exception.
     */
    public static List<DownloadOption> getBrowserDownloadOptions(Context context, String url) throws Exception {
        init(context);

        if (!initialized) {
            throw new IllegalStateException("yt-dlp is not initialized");
        }

        String cleanUrl = url == null ? "" : url.trim();
        if (cleanUrl.isEmpty()) {
            throw new IllegalArgumentException("Empty URL");
        }

        Log.d("VT_BROWSER_YTDLP", "get formats for page=" + cleanUrl);

        try {
            return getBrowserDownloadOptionsInternal(cleanUrl);
        } catch (Throwable e) {
            Log.e("VT_BROWSER_YTDLP", "format resolve failed first try", e);

            if (isOldVersionWarning(e)) {
                updateYoutubeDLSync(context, true);
                // The retry is not wrapped, so a second failure reaches the caller with its raw
                // message.
                return getBrowserDownloadOptionsInternal(cleanUrl);
            }

            if (e instanceof Exception) {
                throw (Exception) e;
            }

            throw new Exception(e);
        }
    }

        /**
         * Tries the -J dump first and uses the VideoInfo mapper only when that produced nothing.
         * Generic "best" video and audio entries are then appended when missing, so the returned
         * list is never empty even if both lookups failed, unless the mapper's error says yt-dlp is
         * outdated.
         */
        private static List<DownloadOption> getBrowserDownloadOptionsInternal(String url) throws Exception {
        // The JSON listing swallows its own errors and returns an empty list, which sends control
        // to the mapper fallback below.
        List<DownloadOption> options = getBrowserDownloadOptionsFromJson(url);

        if (options.isEmpty()) {
            try {
                VideoInfo info = getBrowserInfo(url);
                // Reflection tries each getter name in turn and keeps the first non-empty result;
                // no match stores an empty string.
                lastResolvedThumbnail = extractString(info, "getThumbnail", "getThumbnailUrl", "getThumbnailURL");

                Object formatsObject = extractObject(info, "getFormats", "getRequestedFormats", "getEntries");
                Set<String> seen = new HashSet<>();

                // Anything other than an Iterable, including null when no getter matched, skips
                // the listing and leaves only the generic entries added below.
                if (formatsObject instanceof Iterable) {
                    int index = 0;
                    for (Object format : (Iterable<?>) formatsObject) {
                        // The index starts at 1 and also counts skipped formats; it becomes the
                        // fallback format id when a format exposes none.
                        index++;
                        DownloadOption option = buildOptionFromFormat(format, index);
                        if (option == null) continue;

                        // Duplicates are keyed on token, quality and container, so the same format
                        // id with the same label is listed once.
                        String key = option.url + "|" + option.quality + "|" + option.format;
                        if (!seen.add(key)) continue;

                        options.add(option);
                        Log.d("VT_BROWSER_YTDLP", "mapper format option: type=" + option.type
                                + " quality=" + option.quality
                                + " format=" + option.format
                                + " size=" + option.sizeBytes
                                + " url=" + option.url);

                        // Capped at 30 options here, against 40 on the JSON path.
                        if (options.size() >= 30) break;
                    }
                } else {
                    Log.d("VT_BROWSER_YTDLP", "formats list not exposed by mapper");
                }
            } catch (Throwable e) {
                Log.d("VT_BROWSER_YTDLP", "mapper fallback failed: " + e.getMessage());
                // An outdated yt-dlp goes to the caller, which updates it and tries once more.
                if (isOldVersionWarning(e)) throw e instanceof Exception ? (Exception) e : new Exception(e);
            }
        }

        // Only tokens starting with ytdlp-format:best count; listing tokens carry a format id
        // after the prefix, so they match only when that id begins with best.
        boolean hasBestVideo = false;
        for (DownloadOption option : options) {
            if (option != null && option.url != null && option.url.startsWith("ytdlp-format:best")) {
                hasBestVideo = true;
                break;
            }
        }
        if (!hasBestVideo) {
            // The generic selector falls back from a file with both tracks to any MP4 with audio
            // to plain best; size 0 means unknown.
            options.add(new DownloadOption(
                    DownloadOption.TYPE_VIDEO,
                    "Best single file",
                    "MP4",
                    "ytdlp-format:best[acodec!=none][vcodec!=none]/best[ext=mp4][acodec!=none]/best",
                    0L,
                    0L
            ));
        }

        // Any audio option already listed suppresses the generic audio entry, unlike the video
        // check, which looks for the best token.
        boolean hasBestAudio = false;
        for (DownloadOption option : options) {
            if (option != null && option.isAudio()) {
                hasBestAudio = true;
                break;
            }
        }
        if (!hasBestAudio) {
            // The audio fallback prefers M4A, then any MP4A codec, then whatever best audio
            // exists.
            options.add(new DownloadOption(
                    DownloadOption.TYPE_AUDIO,
                    "Best audio file",
                    "M4A",
                    "ytdlp-format:bestaudio[ext=m4a]/bestaudio[acodec^=mp4a]/bestaudio",
                    0L,
                    0L
            ));
        }

        sortBrowserOptions(options);
        return options;
    }

    /**
     * Runs yt-dlp with -J to get the info JSON on stdout and turns each entry of its formats array
     * into an option. It does not throw: empty output, bad JSON or a failed run all end with the
     * list built so far, possibly empty. A successful parse also replaces lastResolvedThumbnail
     * with the JSON's thumbnail or empty.
     */
    private static List<DownloadOption> getBrowserDownloadOptionsFromJson(String url) {
        List<DownloadOption> options = new ArrayList<>();

        try {
            YoutubeDLRequest request = new YoutubeDLRequest(url);
            request.addOption("-J");
            request.addOption("--no-playlist");
            request.addOption("--geo-bypass");
            request.addOption("--force-ipv4");
            request.addOption("--no-warnings");
            request.addOption("--user-agent", browserUserAgentFor(url));
            request.addOption("--add-header", "Accept:*/*");
            // The page URL serves as both source and referer here.
            addBrowserHeaders(request, url, url);

            com.yausername.youtubedl_android.YoutubeDLResponse response = YoutubeDL.getInstance().execute(request);
            // The response's output getter is found by reflection under three names; no match
            // gives empty and the early return below.
            String out = extractString(response, "getOut", "getOutput", "getStdout");
            if (out == null || out.trim().isEmpty()) {
                Log.d("VT_BROWSER_YTDLP", "json output empty");
                return options;
            }

            // Trimmed before parsing; output that is not a single JSON object makes JSONObject
            // throw, and the catch below returns what was built.
            JSONObject root = new JSONObject(out.trim());
            lastResolvedThumbnail = root.optString("thumbnail", "");

            JSONArray formats = root.optJSONArray("formats");
            Set<String> seen = new HashSet<>();

            if (formats != null) {
                for (int i = 0; i < formats.length(); i++) {
                    DownloadOption option = buildOptionFromJson(formats.optJSONObject(i));
                    if (option == null) continue;

                    String key = option.url + "|" + option.quality + "|" + option.format;
                    if (!seen.add(key)) continue;

                    options.add(option);
                    Log.d("VT_BROWSER_YTDLP", "json format option: type=" + option.type
                            + " quality=" + option.quality
                            + " format=" + option.format
                            + " size=" + option.sizeBytes
                            + " token=" + option.url);

                    // Stops after 40 kept options, whatever the formats array still holds.
                    if (options.size() >= 40) break;
                }
            }

            Log.d("VT_BROWSER_YTDLP", "json options count=" + options.size());
        } catch (Throwable e) {
            Log.d("VT_BROWSER_YTDLP", "json format parse failed: " + e.getMessage());
        }

        return options;
    }

    /**
     * Maps one format JSON object to an option, or null when it should not be offered. Rejected
     * are entries without format_id, streaming manifests or fragment URLs, and video-only entries;
     * only files with audio, alone or with video, are kept. The token is ytdlp-format: plus the
     * id, which downloadPageToFile later passes to -f.
     */
    private static DownloadOption buildOptionFromJson(JSONObject format) {
        if (format == null) return null;

        String formatId = format.optString("format_id", "").trim();
        if (formatId.isEmpty()) return null;

        String url = format.optString("url", "").trim();
        // Container in upper case, MP4 when ext is absent; e.g. ext webm gives WEBM.
        String ext = firstNonEmpty(format.optString("ext", ""), "MP4").toUpperCase(Locale.US);
        String protocol = format.optString("protocol", "").toLowerCase(Locale.US);
        String vcodec = format.optString("vcodec", "").toLowerCase(Locale.US);
        String acodec = format.optString("acodec", "").toLowerCase(Locale.US);

        // Anything served as HLS or DASH, detected by URL pattern, protocol or extension, is
        // dropped.
        if (isPlaylistOrFragmentUrl(url)
                || protocol.contains("m3u8")
                || protocol.contains("dash")
                || ext.matches("M3U8|MPD|M4S")) {
            return null;
        }

        // A codec of none or an absent field both mean the track is missing.
        boolean hasVideo = !vcodec.isEmpty() && !"none".equals(vcodec);
        boolean hasAudio = !acodec.isEmpty() && !"none".equals(acodec);
        boolean audioOnly = !hasVideo && hasAudio;

        // Keeps audio-only and audio-plus-video entries. Example: vcodec avc1 with acodec none
        // gives hasVideo true, hasAudio false, so null.
        if (!audioOnly && !(hasVideo && hasAudio)) {
            return null;
        }

        // Size falls back from exact to approximate to NewPipeStreamResolver.estimateContentLength
        // for the URL; 0 means unknown.
        long size = firstPositive(
                format.optLong("filesize", 0L),
                format.optLong("filesize_approx", 0L),
                NewPipeStreamResolver.estimateContentLength(url)
        );

        int height = format.optInt("height", 0);
        String abr = format.optString("abr", "");
        String note = format.optString("format_note", "");

        String quality;
        if (audioOnly) {
            // Audio quality comes from abr: 128.0 becomes 128K. Android's org.json optString
            // yields the text null for a JSON null, so that case also gives Audio.
            quality = abr == null || abr.trim().isEmpty() || "null".equalsIgnoreCase(abr)
                    ? "Audio"
                    : abr.replace(".0", "") + "K";
        } else if (height > 0) {
            // Video quality is the height, e.g. 720 gives 720P; without a height the format note
            // or Video file is used.
            quality = height + "P";
        } else {
            quality = note == null || note.trim().isEmpty() ? "Video file" : note.trim();
        }

        String type = audioOnly ? DownloadOption.TYPE_AUDIO : DownloadOption.TYPE_VIDEO;
        String token = "ytdlp-format:" + formatId;

        return new DownloadOption(
                type,
                quality,
                ext,
                token,
                size,
                0L
        );
    }

    /**
     * Request for the mapper fallback: the same network options as the JSON path plus extractor
     * args asking for the android and web player clients, but no referer or cookie headers.
     */
    private static VideoInfo getBrowserInfo(String url) throws Exception {
        YoutubeDLRequest request = new YoutubeDLRequest(url);
        request.addOption("--no-playlist");
        request.addOption("--geo-bypass");
        request.addOption("--force-ipv4");
        request.addOption("--no-warnings");
        request.addOption("--user-agent", browserUserAgentFor(url));
        request.addOption("--add-header", "Accept:*/*");
        request.addOption("--extractor-args", "youtube:player_client=android,web");
        return YoutubeDL.getInstance().getInfo(request);
    }

    /**
     * Reflection-based twin of buildOptionFromJson for the mapper's format objects, with looser
     * rules since every value arrives as a string. A missing id falls back to the list index, e.g.
     * the third format becomes ytdlp-format:3.
     */
    private static DownloadOption buildOptionFromFormat(Object format, int index) {
        if (format == null) return null;

        String formatId = firstNonEmpty(
                extractString(format, "getFormatId", "getFormatID", "getId"),
                String.valueOf(index)
        );

        String url = extractString(format, "getUrl", "getURL");
        String ext = firstNonEmpty(extractString(format, "getExt", "getExtension"), "MP4").toUpperCase(Locale.US);
        String height = extractString(format, "getHeight");
        String width = extractString(format, "getWidth");
        String note = extractString(format, "getFormatNote", "getFormat", "getResolution");
        String vcodec = extractString(format, "getVcodec", "getVideoCodec").toLowerCase(Locale.US);
        String acodec = extractString(format, "getAcodec", "getAudioCodec").toLowerCase(Locale.US);
        String abr = extractString(format, "getAbr", "getAudioBitrate");
        long size = extractLong(format, "getFilesize", "getFileSize", "getFilesizeApprox", "getSize");
        long realSize = firstPositive(size, NewPipeStreamResolver.estimateContentLength(url));
        String protocol = extractString(format, "getProtocol").toLowerCase(Locale.US);

        // Same manifest and fragment filter as the JSON path.
        if (isPlaylistOrFragmentUrl(url)
                || protocol.contains("m3u8")
                || protocol.contains("dash")
                || ext.matches("M3U8|MPD|M4S")) {
            return null;
        }

        // Audio-only when vcodec is none, or a bitrate exists without a height, as long as acodec
        // is not none. Example: vcodec none with acodec mp4a.40.2 gives audio-only; an empty
        // acodec also passes, since only none excludes.
        boolean audioOnly = (vcodec.contains("none") || !abr.isEmpty() && height.isEmpty())
                && !acodec.contains("none");

        // Video needs neither codec to be none, plus a height or a known video container; empty
        // codec strings pass these checks.
        boolean hasVideo = !audioOnly
                && !vcodec.contains("none")
                && !acodec.contains("none")
                && (!height.isEmpty() || ext.matches("MP4|WEBM|MOV|MKV|FLV|3GP"));

        if (!audioOnly && !hasVideo) return null;

        String quality;
        if (audioOnly) {
            quality = abr == null || abr.trim().isEmpty() ? "Audio" : abr.replace(".0", "") + "K";
        } else if (height != null && !height.trim().isEmpty() && !"0".equals(height.trim())) {
            quality = height.trim() + "P";
        } else if (width != null && !width.trim().isEmpty()) {
            quality = width.trim() + "W";
        } else {
            quality = note == null || note.trim().isEmpty() ? "Video" : note.trim();
        }

        String token = "ytdlp-format:" + formatId.trim();
        return new DownloadOption(
                audioOnly ? DownloadOption.TYPE_AUDIO : DownloadOption.TYPE_VIDEO,
                quality,
                ext,
                token,
                realSize,
                0L
        );
    }

    /**
     * Orders video before audio, then by the digits in quality, descending, then by size,
     * descending; nulls go last. Example: 720P, 128K audio and 1080P sort as 1080P, 720P, 128K.
     * The generic entries parse to 0, so they sort after numbered entries of their type.
     */
    private static void sortBrowserOptions(List<DownloadOption> options) {
        if (options == null) return;

        options.sort((a, b) -> {
            if (a == null && b == null) return 0;
            if (a == null) return 1;
            if (b == null) return -1;

            boolean aa = a.isAudio();
            boolean ba = b.isAudio();
            if (aa != ba) return aa ? 1 : -1;

            int ah = parseQualityHeight(a.quality);
            int bh = parseQualityHeight(b.quality);
            if (ah != bh) return Integer.compare(bh, ah);

            return Long.compare(b.sizeBytes, a.sizeBytes);
        });
    }

    /**
     * Keeps only digits, so 720P gives 720 and 128K gives 128; text without digits gives 0, as
     * does a digit run too long for an int.
     */
    private static int parseQualityHeight(String quality) {
        if (quality == null) return 0;
        String cleaned = quality.replaceAll("[^0-9]", "");
        if (cleaned.isEmpty()) return 0;
        try {
            return Integer.parseInt(cleaned);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static VideoInfo getInfo(String youtubeUrl, boolean audioOnly) throws Exception {
        YoutubeDLRequest request = new YoutubeDLRequest(youtubeUrl);

        String format;
        if (audioOnly) {
            format = "bestaudio[ext=m4a]/bestaudio[acodec^=mp4a]/bestaudio/best";
        } else if (isOldOrLowEndDevice()) {
            format = "best[height<=480][ext=mp4][acodec!=none]"
                    + "/18/best[height<=720][ext=mp4][acodec!=none]"
                    + "/22/best[ext=mp4][acodec!=none]/best";
        } else {
            format = "best[ext=mp4][acodec!=none]/best[ext=mp4]/best";
        }

        request.addOption("-f", format);
        request.addOption("--no-playlist");
        request.addOption("--geo-bypass");
        request.addOption("--force-ipv4");
        request.addOption("--no-warnings");
        request.addOption("--user-agent", browserUserAgentFor(youtubeUrl));
        request.addOption("--add-header", "Accept:*/*");
        request.addOption("--extractor-args", "youtube:player_client=android,web");

        return YoutubeDL.getInstance().getInfo(request);
    }

    /**
     * Audio-first ladder: M4A, then MP4A codec, then any best audio, then best overall. getInfo
     * runs a full extraction and the chosen stream's URL is read from the result; an empty or
     * missing URL throws, so the caller's retry and error mapping apply.
     */
    private static String getAudioInfoUrl(String youtubeUrl) throws Exception {
        YoutubeDLRequest request = new YoutubeDLRequest(youtubeUrl);
        request.addOption("-f", "bestaudio[ext=m4a]/bestaudio[acodec^=mp4a]/bestaudio/best");

        request.addOption("--no-playlist");
        request.addOption("--geo-bypass");
        request.addOption("--force-ipv4");
        request.addOption("--no-warnings");
        request.addOption("--extractor-args", "youtube:player_client=android,web");
        request.addOption("--user-agent", browserUserAgentFor(youtubeUrl));
        request.addOption("--add-header", "Accept:*/*");

        VideoInfo info = YoutubeDL.getInstance().getInfo(request);
        String url = info == null ? "" : info.getUrl();

        if (url == null || url.trim().isEmpty()) {
            throw new IllegalStateException("yt-dlp returned empty audio URL");
        }

        Log.d(TAG, "yt-dlp audio stream resolved");
        return url.trim();
    }

    /**
     * The video ladder depends on the device check: limited devices try 480p MP4 with audio,
     * format id 18, 720p MP4 with audio, format id 22, any MP4 with audio, then best; others start
     * at any MP4 with audio.
     */
    private static String getInfoUrl(String youtubeUrl) throws Exception {
        YoutubeDLRequest request = new YoutubeDLRequest(youtubeUrl);

        if (isOldOrLowEndDevice()) {
            request.addOption("-f",
                    "best[height<=480][ext=mp4][acodec!=none]"
                            + "/18/best[height<=720][ext=mp4][acodec!=none]"
                            + "/22/best[ext=mp4][acodec!=none]/best");
        } else {
            request.addOption("-f",
                    "best[ext=mp4][acodec!=none]/best[ext=mp4]/best");
        }

        request.addOption("--no-playlist");
        request.addOption("--geo-bypass");
        request.addOption("--force-ipv4");
        request.addOption("--no-warnings");
        request.addOption("--extractor-args", "youtube:player_client=android,web");
        request.addOption("--user-agent", browserUserAgentFor(youtubeUrl));
        request.addOption("--add-header", "Accept:*/*");

        VideoInfo info = YoutubeDL.getInstance().getInfo(request);
        String url = info == null ? "" : info.getUrl();

        if (url == null || url.trim().isEmpty()) {
            throw new IllegalStateException("yt-dlp returned empty stream URL");
        }

        Log.d(TAG, "yt-dlp stream resolved");
        return url.trim();
    }

    /**
     * Overload with no format choice, so the defaults in normalizeFormatSelector apply.
     */
    public static File downloadPageToFile(
            Context context,
            String youtubeUrl,
            String safeTitle,
            boolean audioOnly
    ) throws Exception {
        return downloadPageToFile(context, youtubeUrl, safeTitle, audioOnly, "");
    }

        /**
         * Downloads one item into a fixed subfolder of the public Downloads directory and returns
         * the file. The token may be a ytdlp-format: selector from a listing, or a browser-direct:
         * or browser-captured: token carrying a media URL, which then replaces the page as the
         * source. The result is not read from the response; it is found by scanning the folder for
         * the newest file modified since just before the run.
         */
        public static File downloadPageToFile(
            Context context,
            String youtubeUrl,
            String safeTitle,
            boolean audioOnly,
            String formatId
    ) throws Exception {
        init(context);

        if (!initialized) {
            throw new IllegalStateException("yt-dlp is not initialized");
        }

        String sourceUrl = youtubeUrl == null ? "" : youtubeUrl.trim();
        String formatToken = formatId == null ? "" : formatId.trim();

        if (formatToken.startsWith("browser-direct:") || formatToken.startsWith("browser-captured:")) {
            String prefix = formatToken.startsWith("browser-direct:") ? "browser-direct:" : "browser-captured:";
            String playableUrl = formatToken.substring(prefix.length()).trim();

            if (!playableUrl.isEmpty()) {
                Log.d("VT_BROWSER_YTDLP", "download using direct captured original candidate: " + playableUrl);

                sourceUrl = playableUrl;
                formatToken = "ytdlp-format:best[acodec!=none]/best";
            }
        }

        // Checked after the token swap, so a blank page URL still works when the token carries the
        // media URL.
        if (sourceUrl.isEmpty()) {
            throw new IllegalArgumentException("Empty URL");
        }

        // A folder that is missing and cannot be created stops the call before yt-dlp runs.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CalvaTia");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Download folder not available");
        }

        // Backdated two seconds, so files stamped up to two seconds before this call still count
        // as results.
        long before = System.currentTimeMillis() - 2000L;
        String cleanTitle = safeFileName(safeTitle == null || safeTitle.trim().isEmpty() ? (audioOnly ? "Audio" : "Video") : safeTitle.trim());
        // yt-dlp fills the %(id)s and %(ext)s fields, e.g. title Clip with id abc and ext mp4
        // gives Clip_abc.mp4.
        File output = new File(dir, cleanTitle + "_%(id)s.%(ext)s");

        YoutubeDLRequest request = new YoutubeDLRequest(sourceUrl);
        request.addOption("-o", output.getAbsolutePath());

        String selectedFormat = normalizeFormatSelector(formatToken, audioOnly);
        Log.d("VT_BROWSER_YTDLP", "download page=" + sourceUrl + " format=" + selectedFormat + " audio=" + audioOnly);
        request.addOption("-f", selectedFormat);

        request.addOption("--no-playlist");
        request.addOption("--geo-bypass");
        request.addOption("--force-ipv4");
        request.addOption("--no-warnings");
        request.addOption("--user-agent", browserUserAgentFor(sourceUrl));
        request.addOption("--add-header", "Accept:*/*");
        // The media URL is the source and the original page is the referer, so cookies come from
        // the page's site when the hosts match.
        addBrowserHeaders(request, sourceUrl, youtubeUrl == null ? "" : youtubeUrl.trim());
        // --no-mtime leaves the modification time at write time; a server-supplied time could fall
        // before the cutoff and hide the file from the scan.
        request.addOption("--no-mtime");
        // --no-part writes straight to the final name; the scan skips .part files.
        request.addOption("--no-part");
        // A file of the same name from an earlier download is written again, so the scan below
        // finds it.
        request.addOption("--force-overwrites");
        request.addOption("--newline");
        request.addOption("--verbose");

        Log.d("VT_BROWSER_YTDLP", "execute yt-dlp url=" + sourceUrl + " output=" + output.getAbsolutePath());
        // Blocks until yt-dlp finishes; its output is not inspected, and the folder scan decides
        // success.
        YoutubeDL.getInstance().execute(request);

        File newest = findNewestFileAfter(dir, before);
        // No new file, or an empty one, counts as failure.
        if (newest == null || !newest.exists() || newest.length() <= 0) {
            throw new IllegalStateException("Original media download failed");
        }

        Log.d(TAG, "browser yt-dlp original downloaded: " + newest.getName() + " size=" + newest.length());
        return newest;
    }

    /**
     * Turns a ytdlp-format: token into its selector, e.g. ytdlp-format:22 gives 22. Blank tokens,
     * tokens without the prefix and tokens empty after it fall back to the audio ladder, or to a
     * video ladder preferring files with both tracks, then MP4 with audio, then WebM with audio,
     * then best.
     */
    private static String normalizeFormatSelector(String formatId, boolean audioOnly) {
        String id = formatId == null ? "" : formatId.trim();

        if (id.startsWith("ytdlp-format:")) {
            String selector = id.substring("ytdlp-format:".length()).trim();
            if (!selector.isEmpty()) return selector;
        }

        if (audioOnly) {
            return "bestaudio[ext=m4a]/bestaudio[acodec^=mp4a]/bestaudio/best";
        }

        return "best[acodec!=none][vcodec!=none]/best[ext=mp4][acodec!=none]/best[ext=webm][acodec!=none]/best";
    }

    /**
     * Calls the first named public no-argument getter that exists and returns non-null; missing
     * methods and invocation errors are skipped, and null means nothing matched.
     */
    private static Object extractObject(Object source, String... methodNames) {
        if (source == null || methodNames == null) return null;

        for (String name : methodNames) {
            try {
                Method method = source.getClass().getMethod(name);
                Object value = method.invoke(source);
                if (value != null) return value;
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * A mobile Chrome user agent for a few social video hosts matched by substring, a desktop
     * Chrome one for everything else; a null URL gets the desktop one.
     */
    private static String browserUserAgentFor(String url) {
        String lower = url == null ? "" : url.toLowerCase(Locale.US);

        if (lower.contains("facebook.com")
                || lower.contains("fb.watch")
                || lower.contains("tiktok.com")
                || lower.contains("instagram.com")) {
            return "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Mobile Safari/537.36";
        }

        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36";
    }

    /**
     * The referer prefers the original page URL and is only sent when it starts with "http".
     * Cookies come from the WebView store for the referer when it is on the source's host, or
     * else the source. All failures are swallowed, so these headers are best effort.
     */
    private static void addBrowserHeaders(YoutubeDLRequest request, String sourceUrl, String originalUrl) {
        try {
            String referer = originalUrl == null || originalUrl.trim().isEmpty() ? sourceUrl : originalUrl.trim();
            if (referer != null && referer.startsWith("http")) {
                request.addOption("--referer", referer);
                request.addOption("--add-header", "Referer:" + referer);
            }

            String cookie = "";
            try {
                android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                String refererHost = android.net.Uri.parse(referer).getHost();
                boolean sameHost = refererHost != null && refererHost.equalsIgnoreCase(android.net.Uri.parse(sourceUrl).getHost());
                String refererCookie = cookieManager == null || !sameHost ? "" : cookieManager.getCookie(referer);
                String sourceCookie = cookieManager == null ? "" : cookieManager.getCookie(sourceUrl);
                cookie = firstNonEmpty(refererCookie, sourceCookie);
            } catch (Throwable ignored) {
            }

            if (cookie != null && !cookie.trim().isEmpty()) {
                request.addOption("--add-header", "Cookie:" + cookie.trim());
                Log.d("VT_BROWSER_YTDLP", "attached browser cookies length=" + cookie.length());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Substring checks on the lowercased URL for manifests, fragment extensions, init- segments
     * and seg numbering. Example: /video_seg-12.ts matches the last pattern through _seg-. A null
     * URL is not treated as a fragment.
     */
    private static boolean isPlaylistOrFragmentUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase(Locale.US);
        return lower.contains(".m3u8")
                || lower.contains(".mpd")
                || lower.contains(".m4s")
                || lower.contains(".cmfa")
                || lower.contains(".cmfv")
                || lower.contains("init-")
                || lower.matches(".*[/_-]seg[-_0-9].*");
    }

    /**
     * Returns the most recently modified regular file stamped at or after the cutoff, skipping
     * .part, .tmp and .ytdl leftovers; null when the folder is empty, unreadable or has no such
     * file. Only the top level of the folder is searched.
     */
    private static File findNewestFileAfter(File dir, long afterMillis) {
        File best = null;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || files.length == 0) return null;

        for (File f : files) {
            if (f == null || !f.isFile()) continue;
            String name = f.getName().toLowerCase(Locale.US);
            if (name.endsWith(".part") || name.endsWith(".tmp") || name.endsWith(".ytdl")) continue;
            if (f.lastModified() < afterMillis) continue;

            if (best == null || f.lastModified() > best.lastModified()) {
                best = f;
            }
        }

        return best;
    }

    /**
     * Makes a title usable as a file name: NFC-normalizes, replaces path characters, control
     * characters and any other symbol outside letters, marks, digits, space and ._()[]- with
     * underscores, collapses whitespace and underscore runs, strips leading and trailing dots,
     * underscores and dashes, then cuts to 80 characters. Example: a/b: c? becomes a_b_ c_, and
     * the trailing underscore is stripped to a_b_ c. An empty result gives video.
     */
    private static String safeFileName(String input) {
        String text = input == null ? "video" : input.trim();
        text = Normalizer.normalize(text, Normalizer.Form.NFC);
        text = text.replaceAll("[\\\\/?:*\"<>|]", "_");
        text = text.replaceAll("[\\p{Cntrl}]", "_");
        text = text.replaceAll("[^\\p{L}\\p{M}\\p{N} ._()\\[\\]\\-]", "_");
        text = text.replaceAll("\\s+", " ");
        text = text.replaceAll("_+", "_");
        text = text.trim();

        while (text.startsWith(".") || text.startsWith("_") || text.startsWith("-")) {
            text = text.substring(1).trim();
        }
        while (text.endsWith(".") || text.endsWith("_") || text.endsWith("-")) {
            text = text.substring(0, text.length() - 1).trim();
        }

        if (text.length() > 80) {
            text = text.substring(0, 80).trim();
        }

        return text.isEmpty() ? "video" : text;
    }

    private static String safe(String input) {
        return input == null ? "" : input.trim();
    }

    /**
     * Returns the first value that is neither null nor blank, trimmed; otherwise empty.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) return "";
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) return value.trim();
        }
        return "";
    }

    /**
     * First value above zero, else 0; e.g. 0, 0, 5000 gives 5000.
     */
    private static long firstPositive(long... values) {
        if (values == null) return 0L;
        for (long value : values) {
            if (value > 0L) return value;
        }
        return 0L;
    }

    /**
     * Same lookup as extractObject, but the value is converted with toString, trimmed, and skipped
     * when blank; returns empty rather than null.
     */
    private static String extractString(Object source, String... methodNames) {
        if (source == null || methodNames == null) return "";

        for (String name : methodNames) {
            try {
                Method method = source.getClass().getMethod(name);
                Object value = method.invoke(source);
                if (value != null && !value.toString().trim().isEmpty()) {
                    return value.toString().trim();
                }
            } catch (Throwable ignored) {
            }
        }

        return "";
    }

    /**
     * Text with a dot is parsed as a double and truncated, e.g. 1234.9 gives 1234; missing or
     * unparsable text gives 0.
     */
    private static long extractLong(Object source, String... methodNames) {
        String value = extractString(source, methodNames);
        if (value == null || value.trim().isEmpty()) return 0L;

        try {
            if (value.contains(".")) {
                return (long) Double.parseDouble(value.trim());
            }
            return Long.parseLong(value.trim());
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Limited means SDK level at or below Android 10 (Q), or no 64-bit ABI; any error while
     * checking also counts as limited.
     */
    private static boolean isOldOrLowEndDevice() {
        try {
            boolean oldAndroid = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
            boolean only32Bit = Build.SUPPORTED_64_BIT_ABIS == null
                    || Build.SUPPORTED_64_BIT_ABIS.length == 0;

            return oldAndroid || only32Bit;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Matches on lowercased message text only. Java binds && tighter than ||, so the first clause
     * needs both version and old, while any one of the update phrases matches alone.
     */
    private static boolean isOldVersionWarning(Throwable error) {
        String message = error == null || error.getMessage() == null
                ? ""
                : error.getMessage().toLowerCase();

        return message.contains("version")
                && (message.contains("old"))
                || message.contains("update to a newer version")
                || message.contains("update yt-dlp")
                || message.contains("please update");
    }

    public static String cleanErrorMessage(Throwable error) {
        String message = error == null || error.getMessage() == null
                ? ""
                : error.getMessage().toLowerCase();

        if (message.contains("version")
                && (message.contains("old"))
                || message.contains("update to a newer version")
                || message.contains("please update")) {
            return "Video stream updater is refreshing. Try again in a few seconds.";
        }

        if (message.contains("sign in")
                || message.contains("login")
                || message.contains("private")) {
            return "This video may be restricted or private.";
        }

        if (message.contains("unavailable")) {
            return "This video is unavailable.";
        }

        if (message.contains("copyright")) {
            return "This video is blocked by copyright or region restrictions.";
        }

        return "Video stream not available. Try another video.";
    }
}
