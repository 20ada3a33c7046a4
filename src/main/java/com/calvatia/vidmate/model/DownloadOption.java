/*
 * Describes one downloadable variant, video or audio, and normalizes its inputs in the constructor
 * so type, quality, format and url are never null. Labels, the extension and the media type all
 * come from isAudio, which is true only for the exact string "audio"; any other type counts as
 * video. mediaType links an option to DownloadRecord's type strings.
 */
package com.calvatia.vidmate.model;

import java.io.Serializable;
import java.util.Locale;

public class DownloadOption implements Serializable {
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";

    public final String type;
    public final String quality;
    public final String format;
    public final String url;
    public final long sizeBytes;
    public final long durationSeconds;

    public DownloadOption(String type, String quality, String format, String url, long sizeBytes, long durationSeconds) {
        // Assigned first because the format default below calls isAudio, which reads this field.
        this.type = type == null ? TYPE_VIDEO : type;
        this.quality = quality == null || quality.trim().isEmpty() ? "Best" : quality.trim();
        // A given format is trimmed and upper-cased, so "webm" becomes "WEBM"; a missing one
        // defaults to M4A for audio or MP4 otherwise.
        this.format = format == null || format.trim().isEmpty() ? (isAudio() ? "M4A" : "MP4") : format.trim().toUpperCase();
        this.url = url == null ? "" : url.trim();
        // Negative values clamp to zero, which formattedSize reports as "Size unknown".
        this.sizeBytes = Math.max(0, sizeBytes);
        this.durationSeconds = Math.max(0, durationSeconds);
    }

    public boolean isAudio() {
        return TYPE_AUDIO.equals(type);
    }

    public String typeLabel() {
        return isAudio() ? "Music" : "Video";
    }

    public String fileExtension() {
        return isAudio() ? "m4a" : "mp4";
    }

    public String mediaType() {
        return isAudio() ? DownloadRecord.TYPE_AUDIO_M4A : DownloadRecord.TYPE_VIDEO;
    }

    public String formattedSize() {
        if (sizeBytes <= 0) {
            return "Size unknown";
        }
        // Uses binary megabytes, e.g. 5,242,880 bytes gives 5.0 MB; below one, kilobytes.
        double mb = sizeBytes / 1024.0 / 1024.0;
        if (mb < 1.0) {
            return String.format(Locale.US, "%.1f KB", sizeBytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", mb);
    }

    public String displayQuality() {
        return quality == null || quality.trim().isEmpty() ? (isAudio() ? "128K" : "Best") : quality.trim();
    }
}
