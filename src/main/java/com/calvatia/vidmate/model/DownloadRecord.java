/*
 * Tracks one download: its identity fields are fixed at creation, while status, progress, file
 * location, thumbnail and media type stay mutable as the download proceeds. The three shorter
 * constructors each delegate to the full one, filling missing strings with empty text and the
 * media type with video. The full constructor turns null location and thumbnail strings into empty
 * ones and a blank media type into video, so readers of those fields need not null-check.
 */
package com.calvatia.vidmate.model;

import java.io.Serializable;

public class DownloadRecord implements Serializable {
    public static final String STATUS_RUNNING = "running";
    public static final String STATUS_DOWNLOADED = "downloaded";
    public static final String STATUS_PAUSED = "paused";
    public static final String STATUS_FAILED = "failed";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO_M4A = "audio_m4a";

    /**
     * Not final, unlike the other identity fields, so it can be set after the record is created.
     */
    public long downloadId;
    public final String videoId;
    public final String title;
    public final String url;
    public final String fileName;
    public final long createdAt;
    /**
     * Plain text, not checked against the STATUS constants here, so comparisons match only when
     * callers store those exact values.
     */
    public String status;
    /**
     * No range is enforced here; whatever the caller passes is kept.
     */
    public int progress;
    public String localUri;
    public String folderPath;
    public String thumbnailUrl;
    public String mediaType;

    public DownloadRecord(long downloadId, String videoId, String title, String url, String fileName, long createdAt, String status, int progress) {
        this(downloadId, videoId, title, url, fileName, createdAt, status, progress, "", "", "", TYPE_VIDEO);
    }

    public DownloadRecord(long downloadId, String videoId, String title, String url, String fileName, long createdAt, String status, int progress, String localUri, String folderPath) {
        this(downloadId, videoId, title, url, fileName, createdAt, status, progress, localUri, folderPath, "", TYPE_VIDEO);
    }

    public DownloadRecord(long downloadId, String videoId, String title, String url, String fileName, long createdAt, String status, int progress, String localUri, String folderPath, String thumbnailUrl) {
        this(downloadId, videoId, title, url, fileName, createdAt, status, progress, localUri, folderPath, thumbnailUrl, TYPE_VIDEO);
    }

    public DownloadRecord(long downloadId, String videoId, String title, String url, String fileName, long createdAt, String status, int progress, String localUri, String folderPath, String thumbnailUrl, String mediaType) {
        this.downloadId = downloadId;
        this.videoId = videoId;
        this.title = title;
        this.url = url;
        this.fileName = fileName;
        this.createdAt = createdAt;
        this.status = status;
        this.progress = progress;
        this.localUri = localUri == null ? "" : localUri;
        this.folderPath = folderPath == null ? "" : folderPath;
        this.thumbnailUrl = thumbnailUrl == null ? "" : thumbnailUrl;
        // Trimmed, so a padded " audio_m4a " still counts as audio in isAudio.
        this.mediaType = mediaType == null || mediaType.trim().isEmpty() ? TYPE_VIDEO : mediaType.trim();
    }

    public boolean isAudio() {
        // Matches only the exact audio_m4a value, which DownloadOption.mediaType produces for
        // audio options.
        return TYPE_AUDIO_M4A.equals(mediaType);
    }

    public String typeLabel() {
        return isAudio() ? "AUDIO M4A" : "VIDEO MP4";
    }
}
