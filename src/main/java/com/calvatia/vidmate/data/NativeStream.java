/*
 * Immutable description of one playable stream: its kind, a video URL, an audio URL used by merged
 * streams, a label and two source flags. The factories set the flags, and the HLS, DASH and merged
 * factories always set fromNewPipe. Null strings become empty and all strings are trimmed, so
 * callers can test emptiness directly.
 */
package com.calvatia.vidmate.data;

public final class NativeStream {
    public enum Kind {
        DIRECT,
        HLS,
        DASH,
        MERGED_VIDEO_AUDIO
    }

    public final Kind kind;
    public final String videoUrl;
    public final String audioUrl;
    public final String label;
    public final boolean fromNewPipe;
    public final boolean fromYtDlp;

    private NativeStream(Kind kind, String videoUrl, String audioUrl, String label, boolean fromNewPipe, boolean fromYtDlp) {
        this.kind = kind == null ? Kind.DIRECT : kind;
        this.videoUrl = safe(videoUrl);
        this.audioUrl = safe(audioUrl);
        this.label = safe(label);
        this.fromNewPipe = fromNewPipe;
        this.fromYtDlp = fromYtDlp;
    }

    public static NativeStream direct(String url, String label, boolean fromNewPipe, boolean fromYtDlp) {
        return new NativeStream(Kind.DIRECT, url, "", label, fromNewPipe, fromYtDlp);
    }

    public static NativeStream hls(String url, String label) {
        return new NativeStream(Kind.HLS, url, "", label, true, false);
    }

    public static NativeStream dash(String url, String label) {
        return new NativeStream(Kind.DASH, url, "", label, true, false);
    }

    public static NativeStream merged(String videoUrl, String audioUrl, String label) {
        return new NativeStream(Kind.MERGED_VIDEO_AUDIO, videoUrl, audioUrl, label, true, false);
    }

    public String primaryUrl() {
        return videoUrl;
    }

    /**
     * A merged stream also needs an audio URL; every other kind needs only the video URL.
     */
    public boolean isValid() {
        return !videoUrl.isEmpty() && (kind != Kind.MERGED_VIDEO_AUDIO || !audioUrl.isEmpty());
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
