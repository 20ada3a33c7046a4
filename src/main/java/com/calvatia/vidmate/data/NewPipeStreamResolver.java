/*
 * Turns a YouTube watch link into playable or downloadable stream URLs, trying NewPipeExtractor
 * first and falling back to yt-dlp through YtDlpManager whenever extraction throws. Playback and
 * download resolution gather progressive streams, and for playback also video-only streams paired
 * with one best audio stream and HLS/DASH manifests, as scored candidates; the highest score wins.
 * Scores favour MP4 and AVC and, on old or 32-bit devices, 480P and 360P. Most stream getters are
 * called by name through reflection, so a missing getter reads as an empty string instead of
 * failing. The shared appContext must be set with init before any yt-dlp fallback can run.
 */
package com.calvatia.vidmate.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calvatia.vidmate.model.DownloadOption;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Resolves YouTube stream URLs with NewPipeExtractor, falling back to yt-dlp.
 */
public final class NewPipeStreamResolver {
    private static final String TAG = "VT_STREAM";
    /**
     * Service index passed to NewPipe.getService on every extraction in this class.
     */
    private static final int YOUTUBE_SERVICE_ID = 0;

    /**
     * Set only by init; while null, resolveWithYtDlp and the audio fallback throw "not ready"
     * instead of resolving. Holding the application context rather than the caller's context
     * avoids keeping an Activity alive through this static field.
     */
    private static Context appContext;

    private NewPipeStreamResolver() {
    }

    /**
     * A null context is ignored and leaves any earlier context in place; otherwise YtDlpManager is
     * initialised with the same application context, and a repeat call replaces both.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            YtDlpManager.init(appContext);
        }
    }

    /**
     * Same result as resolveDownloadUrl, so only progressive streams are considered before the
     * yt-dlp fallback.
     */
    public static String resolvePlayableUrl(String youtubeWatchUrl) throws Exception {
        return resolveDownloadUrl(youtubeWatchUrl);
    }

    /**
     * Uses the full candidate set, including adaptive pairs and manifests. Any Throwable from
     * NewPipe, errors included, is logged and replaced by the yt-dlp result, which itself throws
     * if init was never called.
     */
    public static NativeStream resolveForPlayback(String youtubeWatchUrl) throws Exception {
        if (!isYouTubeUrl(youtubeWatchUrl)) {
            // Not a YouTube link: return the original URL unchanged.
            return NativeStream.direct(youtubeWatchUrl, "Direct", false, false);
        }

        try {
            NativeStream stream = resolveWithNewPipe(youtubeWatchUrl, true, "");
            Log.d(TAG, "NewPipe playback stream selected: " + stream.label);
            return stream;
        } catch (Throwable t) {
            Log.e(TAG, "NewPipe playback resolve failed, trying yt-dlp fallback", t);
            return resolveWithYtDlp(youtubeWatchUrl);
        }
    }

    /**
     * Unlike resolveForPlayback there is no fallback here: extraction failures and an empty
     * candidate list reach the caller as exceptions.
     */
    public static NativeStream resolveWithNewPipeOnlyStream(String youtubeWatchUrl) throws Exception {
        // Adaptive streams and manifests are included as candidates.
        return resolveWithNewPipe(youtubeWatchUrl, true, "");
    }

    /**
     * Lets a caller ask for a different stream after one failed: a progressive or manifest
     * candidate equal to excludedStreamUrl is skipped, and for adaptive pairs only the video URL
     * is compared.
     */
    public static NativeStream resolveNewPipeAlternative(String youtubeWatchUrl, String excludedStreamUrl) throws Exception {
        return resolveWithNewPipe(youtubeWatchUrl, true, excludedStreamUrl);
    }

    /**
     * Returns video options followed by audio options. A non-YouTube link yields one "Best" option
     * with an HTTP-probed size and zero duration. For YouTube, up to six progressive qualities and
     * one audio option are built; any Throwable switches to one yt-dlp video option plus one audio
     * option.
     */
    public static List<DownloadOption> getDownloadOptions(String youtubeWatchUrl) throws Exception {
        List<DownloadOption> options = new ArrayList<>();

        if (!isYouTubeUrl(youtubeWatchUrl)) {
            long size = estimateContentLength(youtubeWatchUrl);
            options.add(new DownloadOption(DownloadOption.TYPE_VIDEO, "Best", "MP4", youtubeWatchUrl, size, 0));
            return options;
        }

        try {
            StreamInfo info = StreamInfo.getInfo(NewPipe.getService(YOUTUBE_SERVICE_ID), youtubeWatchUrl);
            // A missing, negative or unparsable duration becomes 0, which turns off the
            // bitrate-based size estimate in streamSizeBytes.
            long durationSeconds = Math.max(0L, parseLong(invokeString(info, "getDuration")));

            List<DownloadOption> video = new ArrayList<>();
            List<DownloadOption> audio = new ArrayList<>();

            List<VideoStream> progressive = info.getVideoStreams();
            if (progressive != null) {
                // Insertion order survives in the LinkedHashMap, so after the ascending sort the
                // options come out lowest height first and only the first stream seen for each
                // height is kept.
                LinkedHashMap<Integer, DownloadOption> byHeight = new LinkedHashMap<>();
                List<VideoStream> sorted = new ArrayList<>(progressive);
                // Collections.sort is stable, and streams with an unreadable resolution parse as
                // height 0 and therefore sort to the front.
                Collections.sort(sorted, (a, b) -> Integer.compare(
                        parseResolutionHeight(invokeString(a, "getResolution")),
                        parseResolutionHeight(invokeString(b, "getResolution"))
                ));
                for (VideoStream stream : sorted) {
                    String url = safe(stream == null ? "" : stream.getContent());
                    if (url.isEmpty()) continue;
                    int height = parseResolutionHeight(invokeString(stream, "getResolution"));
                    // Only the very first stream without a readable height is treated as 360P;
                    // later ones see a non-empty map and are dropped. Example: resolutions "", "",
                    // "720p" give 360P and 720P, and the second blank one is skipped.
                    if (height <= 0) height = byHeight.size() == 0 ? 360 : 0;
                    if (height <= 0 || byHeight.containsKey(height)) continue;

                    // Example: 1080 gives "1080P HD", 480 gives "480P".
                    String label = height + "P" + (height >= 720 ? " HD" : "");
                    // Passing bitrate 0 makes streamSizeBytes read the stream's own bitrate if it
                    // needs a duration-based estimate.
                    long size = streamSizeBytes(stream, durationSeconds, 0, false);
                    byHeight.put(height, new DownloadOption(DownloadOption.TYPE_VIDEO, label, "MP4", url, size, durationSeconds));
                }
                // At most six video qualities, lowest first.
                int count = 0;
                for (DownloadOption option : byHeight.values()) {
                    // Because the map is ascending, this cap keeps the six lowest heights and
                    // drops the highest ones.
                    if (count >= 6) break;
                    video.add(option);
                    count++;
                }
            }

            List<Object> audioStreams = invokeList(info, "getAudioStreams");
            Object bestAudio = selectBestAudio(audioStreams);
            String audioUrl = contentOf(bestAudio);
            if (!audioUrl.isEmpty()) {
                // Bitrate comes from the average bitrate, else the plain bitrate, else "128"; an
                // unparsable or non-positive value makes the label fall back to getQuality or
                // "128K".
                int bitrate = parseInt(firstNonEmpty(invokeString(bestAudio, "getAverageBitrate"), invokeString(bestAudio, "getBitrate"), "128"));
                String label = bitrate > 0 ? bitrate + "K" : firstNonEmpty(invokeString(bestAudio, "getQuality"), "128K");
                long size = streamSizeBytes(bestAudio, durationSeconds, bitrate, true);
                audio.add(new DownloadOption(DownloadOption.TYPE_AUDIO, label, "M4A", audioUrl, size, durationSeconds));
            } else {
                // Without an audio URL the option points at the watch link itself, with unknown
                // size 0.
                audio.add(new DownloadOption(DownloadOption.TYPE_AUDIO, "Best", "M4A", youtubeWatchUrl, 0, durationSeconds));
            }

            // No usable progressive stream: resolveDownloadUrl runs a second extraction and may
            // end in yt-dlp.
            if (video.isEmpty()) {
                String resolved = resolveDownloadUrl(youtubeWatchUrl);
                video.add(new DownloadOption(DownloadOption.TYPE_VIDEO, "Best", "MP4", resolved, estimateContentLength(resolved), durationSeconds));
            }

            options.addAll(video);
            options.addAll(audio);
            return options;
        } catch (Throwable t) {
            Log.e(TAG, "NewPipe download option list failed, using yt-dlp fallback", t);
            // The yt-dlp video result is required here; if it throws, the whole method throws,
            // whereas the audio lookup below is allowed to fail.
            String videoFallback = resolveWithYtDlp(youtubeWatchUrl).primaryUrl();
            options.add(new DownloadOption(DownloadOption.TYPE_VIDEO, "Best", "MP4", videoFallback, estimateContentLength(videoFallback), 0));
            String audioFallback = "";
            // Audio failures are swallowed so the list still returns; the watch link then serves
            // as the audio option.
            try { audioFallback = YtDlpManager.resolveBestAudioUrl(appContext, youtubeWatchUrl); } catch (Throwable ignored) {}
            if (audioFallback != null && !audioFallback.trim().isEmpty()) {
                options.add(new DownloadOption(DownloadOption.TYPE_AUDIO, "Best", "M4A", audioFallback, estimateContentLength(audioFallback), 0));
            } else {
                options.add(new DownloadOption(DownloadOption.TYPE_AUDIO, "Best", "M4A", youtubeWatchUrl, 0, 0));
            }
            return options;
        }
    }

    /**
     * The non-YouTube check sits outside the try, so that IllegalArgumentException reaches the
     * caller directly, while "No audio stream found" is caught below and sent to yt-dlp.
     */
    public static String resolveAudioDownloadUrl(String youtubeWatchUrl) throws Exception {
        if (!isYouTubeUrl(youtubeWatchUrl)) {
            throw new IllegalArgumentException("Audio download is only supported for YouTube links");
        }
        try {
            StreamInfo info = StreamInfo.getInfo(NewPipe.getService(YOUTUBE_SERVICE_ID), youtubeWatchUrl);
            List<Object> audioStreams = invokeList(info, "getAudioStreams");
            Object best = selectBestAudio(audioStreams);
            String url = contentOf(best);
            if (url.isEmpty()) throw new IllegalStateException("No audio stream found");
            Log.d(TAG, "NewPipe audio M4A stream selected: " + streamDebugName(best));
            return url;
        } catch (Throwable t) {
            Log.e(TAG, "NewPipe audio resolve failed, trying yt-dlp m4a fallback", t);
            if (appContext == null) throw new Exception("Audio stream resolver is not ready");
            return YtDlpManager.resolveBestAudioUrl(appContext, youtubeWatchUrl);
        }
    }

    /**
     * Non-YouTube links are returned unchanged. NewPipe is asked for progressive streams only; a
     * thrown error or an unusable stream both lead to the yt-dlp URL.
     */
    public static String resolveDownloadUrl(String youtubeWatchUrl) throws Exception {
        if (!isYouTubeUrl(youtubeWatchUrl)) return youtubeWatchUrl;

        try {
            NativeStream stream = resolveWithNewPipe(youtubeWatchUrl, false, "");
            if (stream != null && stream.isValid()) {
                Log.d(TAG, "NewPipe download stream selected: " + stream.label);
                return stream.primaryUrl();
            }
        } catch (Throwable t) {
            Log.e(TAG, "NewPipe download resolve failed, trying yt-dlp fallback", t);
        }
        return resolveWithYtDlp(youtubeWatchUrl).primaryUrl();
    }

    /**
     * The yt-dlp result is wrapped as a direct stream flagged with false and true, unlike NewPipe
     * progressive streams, which use true and false.
     */
    private static NativeStream resolveWithYtDlp(String youtubeWatchUrl) throws Exception {
        if (appContext == null) throw new Exception("Video stream resolver is not ready");
        return NativeStream.direct(YtDlpManager.resolveBestUrl(appContext, youtubeWatchUrl), "yt-dlp fallback", false, true);
    }

    /**
     * Fetches StreamInfo once, gathers candidates, then sorts by descending score; ties keep
     * insertion order, so progressive streams beat equal-scoring adaptive or manifest ones. Throws
     * when nothing qualifies, so callers never receive null from here.
     */
    private static NativeStream resolveWithNewPipe(String youtubeWatchUrl, boolean includeAdaptive, String excludedStreamUrl) throws Exception {
        Log.d(TAG, "Resolving with NewPipeExtractor: " + youtubeWatchUrl);
        StreamInfo info = StreamInfo.getInfo(NewPipe.getService(YOUTUBE_SERVICE_ID), youtubeWatchUrl);
        List<Candidate> candidates = new ArrayList<>();

        addProgressiveCandidates(candidates, info.getVideoStreams(), excludedStreamUrl);
        if (includeAdaptive) {
            addAdaptiveCandidates(candidates, info, excludedStreamUrl);
            addManifestCandidates(candidates, info, excludedStreamUrl);
        }

        if (candidates.isEmpty()) {
            throw new IllegalStateException("No NewPipe stream candidate found");
        }

        Collections.sort(candidates, (left, right) -> Integer.compare(right.score, left.score));
        Candidate best = candidates.get(0);
        if (best.stream == null || !best.stream.isValid()) {
            throw new IllegalStateException("Selected NewPipe stream is empty");
        }
        Log.d(TAG, "NewPipe candidates=" + candidates.size() + ", selected=" + best.stream.label);
        return best.stream;
    }

    /**
     * Null entries and streams with blank content are skipped, as is the excluded URL.
     */
    private static void addProgressiveCandidates(List<Candidate> out, List<VideoStream> streams, String excludedStreamUrl) {
        if (streams == null) return;
        for (VideoStream stream : streams) {
            String url = safe(stream == null ? "" : stream.getContent());
            if (url.isEmpty() || sameUrl(url, excludedStreamUrl)) continue;
            int score = scoreVideoLikeStream(stream, true);
            String label = "NewPipe progressive " + streamDebugName(stream);
            out.add(new Candidate(NativeStream.direct(url, label, true, false), score));
        }
    }

    /**
     * Every video-only stream is paired with the same single best audio stream; if no audio stream
     * has a URL, no adaptive candidate is added at all.
     */
    private static void addAdaptiveCandidates(List<Candidate> out, StreamInfo info, String excludedStreamUrl) {
        // invokeList gives an empty list when the getter is missing, so the loop simply does
        // nothing.
        List<Object> videoOnly = invokeList(info, "getVideoOnlyStreams");
        List<Object> audioStreams = invokeList(info, "getAudioStreams");
        Object audio = selectBestAudio(audioStreams);
        String audioUrl = contentOf(audio);
        if (audioUrl.isEmpty()) return;

        for (Object video : videoOnly) {
            String videoUrl = contentOf(video);
            if (videoUrl.isEmpty() || sameUrl(videoUrl, excludedStreamUrl)) continue;
            int score = scoreVideoLikeStream(video, false) + scoreAudioStream(audio);
            // Small penalty because video and audio have to be merged.
            String label = "NewPipe adaptive " + streamDebugName(video) + " + " + streamDebugName(audio);
            // The 750 penalty keeps a progressive stream ahead of an adaptive pair of similar
            // quality. Example on a newer device: 720P MP4/AVC progressive scores
            // 30000+720+12000+8000+3000 = 53720, while 1080P MP4/AVC plus 128 kbps M4A scores
            // 22000+1080+12000+8000+3000+6128-750 = 51458.
            out.add(new Candidate(NativeStream.merged(videoUrl, audioUrl, label), score - 750));
        }
    }

    /**
     * Each manifest is looked up under two getter names. The fixed scores of 12000/10000, or
     * 2500/1500 on old devices, sit far below the 30000 and 22000 bases, so manifests win mainly
     * when other candidates are missing or heavily penalised.
     */
    private static void addManifestCandidates(List<Candidate> out, StreamInfo info, String excludedStreamUrl) {
        String hls = firstNonEmpty(invokeString(info, "getHlsUrl"), invokeString(info, "getHlsManifestUrl"));
        if (!hls.isEmpty() && !sameUrl(hls, excludedStreamUrl)) {
            out.add(new Candidate(NativeStream.hls(hls, "NewPipe HLS manifest"), isOldOrLowEndDevice() ? 2500 : 12000));
        }
        String dash = firstNonEmpty(invokeString(info, "getDashMpdUrl"), invokeString(info, "getDashMpd"));
        if (!dash.isEmpty() && !sameUrl(dash, excludedStreamUrl)) {
            out.add(new Candidate(NativeStream.dash(dash, "NewPipe DASH manifest"), isOldOrLowEndDevice() ? 1500 : 10000));
        }
    }

    /**
     * Adds height to a base of 30000 for progressive or 22000 otherwise, then format and codec
     * bonuses detected from getters or from substrings of the lowercased URL, then a height bonus.
     * Example on an old device, MP4/AVC progressive: 480P gives 30000+480+12000+8000+5000 = 55480,
     * while 1080P gives 30000+1080+12000+8000-20000 = 31080.
     */
    private static int scoreVideoLikeStream(Object stream, boolean progressive) {
        int score = progressive ? 30000 : 22000;
        int height = parseResolutionHeight(invokeString(stream, "getResolution"));
        score += height;

        String format = invokeString(stream, "getFormat");
        String url = contentOf(stream).toLowerCase(Locale.US);
        String lowerFormat = format.toLowerCase(Locale.US);
        String codec = firstNonEmpty(invokeString(stream, "getCodec"), invokeString(stream, "getCodecShortName"), invokeString(stream, "getVideoCodec")).toLowerCase(Locale.US);
        boolean mp4 = lowerFormat.contains("mp4") || url.contains("mime=video%2fmp4") || url.contains("mime=video/mp4");
        boolean webm = lowerFormat.contains("webm") || url.contains("mime=video%2fwebm") || url.contains("mime=video/webm");
        boolean h264 = codec.contains("avc") || codec.contains("h264") || url.contains("avc1") || url.contains("codecs%3d%22avc") || url.contains("codecs=\"avc");
        boolean vp9orAv1 = codec.contains("vp9") || codec.contains("av01") || codec.contains("av1") || codec.contains("hevc") || codec.contains("h265") ||
                url.contains("vp9") || url.contains("av01") || url.contains("hevc") || url.contains("h265");

        // Prefer MP4/AVC; WebM and VP9/AV1/HEVC are penalised, more so on old devices.
        if (mp4) score += 12000;
        if (webm) score -= isOldOrLowEndDevice() ? 15000 : 3500;
        if (h264) score += 8000;
        if (vp9orAv1) score -= isOldOrLowEndDevice() ? 16000 : 2500;

        if (isOldOrLowEndDevice()) {
            // Old devices: 480P first, then 360P, then 720P; higher resolutions
            // are heavily penalised.
            if (height <= 0) score -= 500;
            else if (height <= 360) score += 3500;
            else if (height <= 480) score += 5000;
            else if (height <= 720) score += 2200;
            else if (height > 720) score -= 20000;
        } else {
            // Newer devices get a bonus for 720P to 1080P and a smaller one above that; heights
            // under 720 receive nothing here.
            if (height >= 720 && height <= 1080) score += 3000;
            else if (height > 1080) score += 1500;
        }
        return score;
    }

    /**
     * Strict comparison keeps the first of equally scored streams. Returns null for an empty list
     * or when no stream has a URL; contentOf(null) then yields "", which callers treat as "no
     * audio".
     */
    private static Object selectBestAudio(List<Object> streams) {
        Object best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Object stream : streams) {
            String url = contentOf(stream);
            if (url.isEmpty()) continue;
            int score = scoreAudioStream(stream);
            if (score > bestScore) {
                bestScore = score;
                best = stream;
            }
        }
        return best;
    }

    private static int scoreAudioStream(Object stream) {
        String format = invokeString(stream, "getFormat").toLowerCase(Locale.US);
        String url = contentOf(stream).toLowerCase(Locale.US);
        int bitrate = Math.max(0, parseInt(firstNonEmpty(invokeString(stream, "getAverageBitrate"), invokeString(stream, "getBitrate"))));
        // Bitrate is capped at 320, so the 6000 M4A/MP4 bonus always outweighs any bitrate
        // difference; on newer devices WebM gets only 1000.
        int score = Math.min(320, bitrate);
        // m4a/mp4 audio is preferred.
        if (format.contains("m4a") || format.contains("mp4") || url.contains("mime=audio%2fmp4")) score += 6000;
        if (format.contains("webm") || url.contains("mime=audio%2fwebm")) score += isOldOrLowEndDevice() ? -2500 : 1000;
        return score;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> invokeList(Object target, String methodName) {
        Object value = invokeObject(target, methodName);
        // The result is copied into a fresh ArrayList; anything that is not a List, including
        // null, becomes an empty list.
        if (value instanceof List) return new ArrayList<>((List<?>) value);
        return new ArrayList<>();
    }

    /**
     * Tries getContent, getUrl, then getURL; a null stream gives "".
     */
    private static String contentOf(Object stream) {
        return firstNonEmpty(invokeString(stream, "getContent"), invokeString(stream, "getUrl"), invokeString(stream, "getURL"));
    }

    private static boolean sameUrl(String a, String b) {
        // An empty first URL never matches, so passing "" as the exclusion excludes nothing.
        return !safe(a).isEmpty() && safe(a).equals(safe(b));
    }

    /**
     * Old or low-end means an SDK level at or below Q or no 64-bit ABI; any failure reading Build
     * is treated as old. It is re-evaluated on every call rather than cached.
     */
    private static boolean isOldOrLowEndDevice() {
        try {
            boolean oldAndroid = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
            boolean missing64Bit = Build.SUPPORTED_64_BIT_ABIS == null || Build.SUPPORTED_64_BIT_ABIS.length == 0;
            return oldAndroid || missing64Bit;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Keeps the first run of digits only. Examples: "720p60" gives 720, "1080p" gives 1080, "hd"
     * gives 0, and a run too long for int also gives 0.
     */
    private static int parseResolutionHeight(String resolution) {
        if (resolution == null || resolution.trim().isEmpty()) return 0;
        String value = resolution.toLowerCase(Locale.US).trim();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch >= '0' && ch <= '9') digits.append(ch);
            else if (digits.length() > 0) break;
        }
        try { return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString()); } catch (Exception ignored) { return 0; }
    }

    /**
     * Tries reported length fields first, then an HTTP probe of the stream URL, then duration
     * times bitrate in kbps. Example: 180 s at 128 kbps gives 180*128*1000/8 = 2880000 bytes.
     * Returns 0 when none works.
     */
    private static long streamSizeBytes(Object stream, long durationSeconds, int bitrateKbps, boolean audioOnly) {
        long contentLength = parseLong(firstNonEmpty(
                invokeString(stream, "getContentLength"),
                invokeString(stream, "getSize"),
                invokeString(stream, "getSizeInBytes"),
                "0"));
        if (contentLength > 0L) return contentLength;

        long httpLength = estimateContentLength(contentOf(stream));
        if (httpLength > 0L) return httpLength;

        int bitrate = bitrateKbps > 0 ? bitrateKbps : parseInt(firstNonEmpty(invokeString(stream, "getAverageBitrate"), invokeString(stream, "getBitrate"), "0"));
        if (durationSeconds > 0L && bitrate > 0) {
            return Math.max(0L, (durationSeconds * bitrate * 1000L) / 8L);
        }
        return 0L;
    }

    /**
     * Watch pages and blank URLs return 0 without any request. Otherwise a HEAD request is tried,
     * then a one-byte range GET; this is blocking network I/O taking up to two requests with
     * 7-second timeouts each.
     */
    public static long estimateContentLength(String url) {
        if (url == null || url.trim().isEmpty() || url.toLowerCase(Locale.US).contains("youtube.com/watch")) return 0L;
        long size = queryContentLength(url, false);
        return size > 0L ? size : queryContentLength(url, true);
    }

    /**
     * Returns the total size or 0. Any exception, including a malformed URL, returns 0 rather than
     * throwing.
     */
    private static long queryContentLength(String url, boolean rangeProbe) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36");
            // Asking for identity encoding keeps the reported length from being the size of a
            // compressed body.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (rangeProbe) {
                // A range request answered with 206 carries "Content-Range: bytes 0-0/TOTAL" and a
                // Content-Length of 1, which is why Content-Range is checked before
                // Content-Length.
                connection.setRequestProperty("Range", "bytes=0-0");
            } else {
                connection.setRequestMethod("HEAD");
            }
            int code = connection.getResponseCode();
            long contentRange = parseContentRangeTotal(connection.getHeaderField("Content-Range"));
            if (contentRange > 0L) return contentRange;
            long length = connection.getContentLengthLong();
            // Content-Length counts only for 2xx and 3xx responses, while a Content-Range total is
            // accepted whatever the status code.
            return length > 0L && code >= 200 && code < 400 ? length : 0L;
        } catch (Throwable ignored) {
            return 0L;
        } finally {
            try { if (connection != null) connection.disconnect(); } catch (Throwable ignored) {}
        }
    }

    private static long parseContentRangeTotal(String contentRange) {
        if (contentRange == null) return 0L;
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0 || slash + 1 >= contentRange.length()) return 0L;
        return parseLong(contentRange.substring(slash + 1));
    }

    /**
     * Trims before parsing; null, blank or unparsable input gives 0.
     */
    private static long parseLong(String value) {
        try { return value == null || value.trim().isEmpty() ? 0L : Long.parseLong(value.trim()); }
        catch (Exception ignored) { return 0L; }
    }

    /**
     * Same rules as parseLong, so overflow also gives 0.
     */
    private static int parseInt(String value) {
        try { return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim()); }
        catch (Exception ignored) { return 0; }
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included; a missing method,
     * or an exception thrown by the getter itself, returns null.
     */
    private static Object invokeObject(Object target, String methodName) {
        if (target == null || methodName == null) return null;
        try { return target.getClass().getMethod(methodName).invoke(target); }
        catch (Throwable ignored) { return null; }
    }

    private static String invokeString(Object target, String methodName) {
        Object value = invokeObject(target, methodName);
        // Non-string results are turned into text with toString and trimmed; null becomes "".
        return value == null ? "" : value.toString().trim();
    }

    /**
     * Builds a log label from resolution or quality, format and codec; blank parts leave extra
     * spaces.
     */
    private static String streamDebugName(Object stream) {
        if (stream == null) return "unknown";
        return firstNonEmpty(invokeString(stream, "getResolution"), invokeString(stream, "getQuality"), "")
                + " " + invokeString(stream, "getFormat")
                + " " + firstNonEmpty(invokeString(stream, "getCodec"), invokeString(stream, "getCodecShortName"));
    }

    private static String firstNonEmpty(String... values) {
        if (values == null) return "";
        // Returns the first value that is not blank, trimmed, or "" if every value is null or
        // blank.
        for (String value : values) if (value != null && !value.trim().isEmpty()) return value.trim();
        return "";
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Plain substring match, so any URL containing either host text anywhere, even in its query,
     * counts as YouTube.
     */
    public static boolean isYouTubeUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase(Locale.US);
        return lower.contains("youtube.com") || lower.contains("youtu.be");
    }

    public static boolean isYouTubeMediaUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase(Locale.US);
        // Matches media-host and path markers, which separates direct media URLs from watch links.
        return lower.contains("googlevideo.com") || lower.contains("/videoplayback") || lower.contains("youtube.com/api/manifest") || lower.contains("youtube.com/get_video_info");
    }

    /**
     * Pairs a candidate stream with the score used by the descending sort in resolveWithNewPipe.
     */
    private static final class Candidate {
        final NativeStream stream;
        final int score;
        Candidate(NativeStream stream, int score) {
            this.stream = stream;
            this.score = score;
        }
    }
}
