/*
 * Starts media downloads from a page link, a chosen DownloadOption or a saved DownloadRecord, and
 * records each one in DownloadStore. YouTube page links, and some other pages, are first turned
 * into direct stream links on a new background thread, by NewPipeStreamResolver or YtDlpManager.
 * The result is posted back to the main thread, where enqueueDownloadRecord hands it to the system
 * DownloadManager and saves a running record. The boolean methods report with toasts, while the
 * Async methods report through a DownloadCallback. One path skips DownloadManager: YtDlpManager
 * writes the file itself and a finished record is saved.
 */
package com.calvatia.vidmate.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calvatia.vidmate.data.DownloadStore;
import com.calvatia.vidmate.data.NewPipeStreamResolver;
import com.calvatia.vidmate.data.YtDlpManager;
import com.calvatia.vidmate.model.DownloadOption;
import com.calvatia.vidmate.model.DownloadRecord;

import java.io.File;
import java.text.Normalizer;
import java.util.Locale;

public final class DownloadHelper {
    /**
     * Receives the outcome: success, a message fit to show the user, and the saved record, which
     * is null whenever success is false.
     */
    public interface DownloadCallback {
        void onResult(boolean success, String message, DownloadRecord record);
    }

    private DownloadHelper() {
    }

    /**
     * Shorthand for the four-argument form with an empty thumbnail URL.
     */
    public static boolean downloadVideo(Context context, String title, String url) {
        return downloadVideo(context, title, url, "");
    }

    /**
     * For a YouTube link this returns true as soon as the resolver thread starts, before any
     * stream link exists, and a later failure shows only as a long toast. Any other link goes
     * straight to DownloadManager, and the return value says whether the enqueue worked.
     */
    public static boolean downloadVideo(Context context, String title, String pageUrl, String thumbnailUrl) {
        // Called before isYouTubeUrl so the resolver is set up before it is checked or asked to
        // resolve.
        NewPipeStreamResolver.init(context);
        if (NewPipeStreamResolver.isYouTubeUrl(pageUrl)) {
            new Thread(() -> {
                try {
                    String streamUrl = NewPipeStreamResolver.resolveDownloadUrl(pageUrl);
                    // Toasts need a thread with a Looper, so the resolved link is posted to the
                    // main Looper through a Handler rather than used on this worker thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> enqueueDownload(context, title, streamUrl, thumbnailUrl, null, DownloadRecord.TYPE_VIDEO));
                } catch (Exception e) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> Toast.makeText(context, YtDlpManager.cleanErrorMessage(e), Toast.LENGTH_LONG).show());
                }
            }).start();
            return true;
        }

        return enqueueDownload(context, title, pageUrl, thumbnailUrl, null, DownloadRecord.TYPE_VIDEO);
    }


    /**
     * Only YouTube links are accepted; anything else gets a toast and false without starting a
     * thread. As with downloadVideo, true means the resolver thread started, not that a download
     * was queued.
     */
    public static boolean downloadAudioM4a(Context context, String title, String pageUrl, String thumbnailUrl) {
        NewPipeStreamResolver.init(context);
        if (NewPipeStreamResolver.isYouTubeUrl(pageUrl)) {
            new Thread(() -> {
                try {
                    String audioUrl = NewPipeStreamResolver.resolveAudioDownloadUrl(pageUrl);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> enqueueDownload(context, title, audioUrl, thumbnailUrl, null, DownloadRecord.TYPE_AUDIO_M4A));
                } catch (Exception e) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> Toast.makeText(context, YtDlpManager.cleanErrorMessage(e), Toast.LENGTH_LONG).show());
                }
            }).start();
            return true;
        }

        Toast.makeText(context, "Audio download is available for YouTube videos", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Null options, null links and blank links are rejected with a short toast. Only audio options
     * on YouTube links are resolved first; every other option, including video on a YouTube link,
     * is enqueued with its link as given and the option's own media type.
     */
    public static boolean downloadOption(Context context, String title, String thumbnailUrl, DownloadOption option) {
        if (option == null || option.url == null || option.url.trim().isEmpty()) {
            Toast.makeText(context, "Download link not available", Toast.LENGTH_SHORT).show();
            return false;
        }

        NewPipeStreamResolver.init(context);
        String originalUrl = option.url.trim();

        if (option.isAudio() && NewPipeStreamResolver.isYouTubeUrl(originalUrl)) {
            new Thread(() -> {
                try {
                    String audioUrl = NewPipeStreamResolver.resolveAudioDownloadUrl(originalUrl);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> enqueueDownload(context, title, audioUrl, thumbnailUrl, null, DownloadRecord.TYPE_AUDIO_M4A));
                } catch (Exception e) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> Toast.makeText(context, YtDlpManager.cleanErrorMessage(e), Toast.LENGTH_LONG).show());
                }
            }).start();
            return true;
        }

        return enqueueDownload(context, title, originalUrl, thumbnailUrl, null, option.mediaType());
    }


    /**
     * Unlike downloadOption, every case goes through the worker thread, and both audio and video
     * YouTube links are resolved, while other links pass through unchanged. Toasts are off, so the
     * callback alone reports the outcome. The callback runs on the main thread, except for the
     * early rejection, which calls it at once on the caller's thread.
     */
    public static void downloadOptionAsync(Context context, String title, String thumbnailUrl, DownloadOption option, DownloadCallback callback) {
        if (option == null || option.url == null || option.url.trim().isEmpty()) {
            if (callback != null) {
                callback.onResult(false, "Download link not available", null);
            }
            return;
        }

        NewPipeStreamResolver.init(context);
        String originalUrl = option.url.trim();
        // Read once here so the worker thread and the message choice use the same value.
        boolean isAudio = option.isAudio();

        new Thread(() -> {
            try {
                String downloadUrl = originalUrl;
                if (isAudio && NewPipeStreamResolver.isYouTubeUrl(originalUrl)) {
                    downloadUrl = NewPipeStreamResolver.resolveAudioDownloadUrl(originalUrl);
                } else if (!isAudio && NewPipeStreamResolver.isYouTubeUrl(originalUrl)) {
                    downloadUrl = NewPipeStreamResolver.resolveDownloadUrl(originalUrl);
                }

                final String finalUrl = downloadUrl;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    DownloadRecord record = enqueueDownloadRecord(context, title, finalUrl, thumbnailUrl, null, option.mediaType(), false);
                    if (callback != null) {
                        callback.onResult(record != null, record != null ? (isAudio ? "Audio download started" : "Download started") : "Download failed", record);
                    }
                });
            } catch (Exception e) {
                final String message = YtDlpManager.cleanErrorMessage(e);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onResult(false, message, null);
                    }
                });
            }
        }).start();
    }



    /**
     * YouTube pages go to NewPipeStreamResolver. Other pages go to YtDlpManager unless the link
     * already looks like a media file and video was asked for. For example, a link containing .mp4
     * with audioOnly false is queued as it is, while the same link with audioOnly true is still
     * sent to resolveBestAudioUrl. No thumbnail is stored.
     */
    public static void downloadBrowserUrlAsync(Context context, String title, String pageUrl, boolean audioOnly, DownloadCallback callback) {
        if (pageUrl == null || pageUrl.trim().isEmpty()) {
            if (callback != null) {
                callback.onResult(false, "Download link not available", null);
            }
            return;
        }

        NewPipeStreamResolver.init(context);
        String originalUrl = pageUrl.trim();

        new Thread(() -> {
            try {
                String lower = originalUrl.toLowerCase(Locale.US);
                // A plain substring check on the lower-cased link, so a match anywhere in the path
                // or query counts.
                boolean directMedia = lower.contains(".mp4") || lower.contains(".m4a") || lower.contains(".m3u8") || lower.contains("videoplayback");
                String downloadUrl = originalUrl;
                if (NewPipeStreamResolver.isYouTubeUrl(originalUrl)) {
                    downloadUrl = audioOnly ? NewPipeStreamResolver.resolveAudioDownloadUrl(originalUrl)
                            : NewPipeStreamResolver.resolveDownloadUrl(originalUrl);
                } else if (!directMedia || audioOnly) {
                    if (audioOnly) {
                        downloadUrl = YtDlpManager.resolveBestAudioUrl(context, originalUrl);
                    } else {
                        downloadUrl = YtDlpManager.resolveBestUrl(context, originalUrl);
                    }
                }

                final String finalUrl = downloadUrl;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    DownloadRecord record = enqueueDownloadRecord(context, title, finalUrl, "", null, audioOnly ? DownloadRecord.TYPE_AUDIO_M4A : DownloadRecord.TYPE_VIDEO, false);
                    if (callback != null) {
                        callback.onResult(record != null, record != null ? (audioOnly ? "Audio download started" : "Download started") : "Download failed", record);
                    }
                });
            } catch (Throwable e) {
                final String message = YtDlpManager.cleanErrorMessage(e);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onResult(false, message, null);
                    }
                });
            }
        }).start();
    }


    /**
     * Builds a best-quality option of the matching type with an empty link, which the other
     * overload passes on as the format id.
     */
    public static void downloadBrowserOriginalWithYtDlpAsync(Context context, String title, String pageUrl, boolean audioOnly,
                                                             String thumbnailUrl, DownloadCallback callback) {
        DownloadOption option = new DownloadOption(audioOnly ? DownloadOption.TYPE_AUDIO : DownloadOption.TYPE_VIDEO, audioOnly ? "Best audio" : "Best video",
                audioOnly ? "M4A" : "MP4", "", 0L, 0L);
        downloadBrowserOriginalWithYtDlpAsync(context, title, pageUrl, option, thumbnailUrl, callback);
    }

    /**
     * YtDlpManager writes the file itself on the worker thread, so DownloadManager is not involved
     * and no running record exists; the thread blocks for the whole download. Once the file is
     * back, a record marked downloaded at 100 percent is saved. It uses the current time as its id
     * and, as text, as its second field, and it stores the file name and a file URI. Its timestamp
     * is the file's modification time when that is positive.
     */
    public static void downloadBrowserOriginalWithYtDlpAsync(Context context, String title, String pageUrl,
                                                             DownloadOption option, String thumbnailUrl, DownloadCallback callback) {
        if (pageUrl == null || pageUrl.trim().isEmpty()) {
            if (callback != null) {
                callback.onResult(false, "Open a video page first", null);
            }
            return;
        }

        new Thread(() -> {
            try {
                boolean audioOnly = option != null && option.isAudio();
                // The option's url field is reused as the format id; a null option gives an empty
                // id and a video download.
                String formatId = option == null ? "" : option.url;
                File file = YtDlpManager.downloadPageToFile(context, pageUrl.trim(), title, audioOnly, formatId);
                long now = System.currentTimeMillis();
                DownloadRecord record = new DownloadRecord(
                        now,
                        String.valueOf(now),
                        title == null || title.trim().isEmpty() ? (audioOnly ? "Audio" : "Video") : title.trim(),
                        pageUrl.trim(),
                        file.getName(),
                        file.lastModified() > 0 ? file.lastModified() : System.currentTimeMillis(),
                        DownloadRecord.STATUS_DOWNLOADED,
                        100,
                        Uri.fromFile(file).toString(),
                        DownloadStore.APP_DOWNLOAD_FOLDER_DISPLAY,
                        thumbnailUrl == null ? "" : thumbnailUrl,
                        audioOnly ? DownloadRecord.TYPE_AUDIO_M4A : DownloadRecord.TYPE_VIDEO
                );
                // Saved on the worker thread before the callback is posted, so the store already
                // holds the record when the caller receives it.
                DownloadStore.add(context, record);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onResult(true, audioOnly ? "Audio downloaded" : "Video downloaded", record);
                    }
                });
            } catch (Throwable e) {
                final String message = YtDlpManager.cleanErrorMessage(e);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onResult(false, message, null);
                    }
                });
            }
        }).start();
    }

    /**
     * Re-queues a saved record with its stored link. enqueueDownload then updates that record
     * rather than adding a new one, keeping its file name, creation time and thumbnail. Returns
     * false for null.
     */
    public static boolean resumeDownload(Context context, DownloadRecord record) {
        if (record == null) {
            return false;
        }
        String type = record.isAudio() ? DownloadRecord.TYPE_AUDIO_M4A : DownloadRecord.TYPE_VIDEO;
        return enqueueDownload(context, record.title, record.url, record.thumbnailUrl, record, type);
    }

    /**
     * Toast-reporting wrapper used by the synchronous and resume paths; true means a record was
     * saved.
     */
    private static boolean enqueueDownload(Context context, String title, String url, String thumbnailUrl, DownloadRecord existingRecord, String localType) {
        return enqueueDownloadRecord(context, title, url, thumbnailUrl, existingRecord, localType, true) != null;
    }

    /**
     * Builds the DownloadManager request, enqueues it and writes the matching record to
     * DownloadStore. Returns that record, or null when no DownloadManager service exists or any
     * step throws. With showToast false those failures make no toast, and only the null return
     * shows them.
     */
    private static DownloadRecord enqueueDownloadRecord(Context context, String title, String url, String thumbnailUrl, DownloadRecord existingRecord, String localType, boolean showToast) {
        try {
            boolean audio = DownloadRecord.TYPE_AUDIO_M4A.equals(localType);
            String safeTitle = title == null || title.trim().isEmpty() ? (audio ? "Audio" : "Video") : title.trim();
            // A resumed record keeps its stored file name so the download lands at the same
            // destination path; otherwise a fresh timestamped name is made.
            String fileName = existingRecord != null && existingRecord.fileName != null && !existingRecord.fileName.isEmpty()
                    ? existingRecord.fileName
                    : createFileName(safeTitle, audio ? "m4a" : "mp4");

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Sends a desktop browser User-Agent with the request.
            request.addRequestHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36");
            request.setTitle(safeTitle);
            request.setMimeType(audio ? "audio/mp4" : "video/mp4");
            request.setDescription(audio ? "Downloading audio" : "Downloading video");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Every file goes to Download/CalvaTia in public storage, matching the display
            // path stored in the records below.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "CalvaTia/" + fileName);

            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
                // The id DownloadManager returns becomes the record's id; for new records it is
                // also stored as text in the second field.
                long downloadId = manager.enqueue(request);
                DownloadRecord record;
                if (existingRecord == null) {
                    record = new DownloadRecord(
                            downloadId,
                            String.valueOf(downloadId),
                            safeTitle,
                            url,
                            fileName,
                            System.currentTimeMillis(),
                            DownloadRecord.STATUS_RUNNING,
                            0,
                            "",
                            DownloadStore.APP_DOWNLOAD_FOLDER_DISPLAY,
                            thumbnailUrl,
                            audio ? DownloadRecord.TYPE_AUDIO_M4A : DownloadRecord.TYPE_VIDEO
                    );
                } else {
                    // A resumed record takes the new download id but keeps the old title, link,
                    // file name, creation time and thumbnail. Its progress is clamped to at least
                    // 0 and its local URI is cleared.
                    record = new DownloadRecord(
                            downloadId,
                            existingRecord.videoId,
                            existingRecord.title,
                            existingRecord.url,
                            existingRecord.fileName,
                            existingRecord.createdAt,
                            DownloadRecord.STATUS_RUNNING,
                            Math.max(0, existingRecord.progress),
                            "",
                            DownloadStore.APP_DOWNLOAD_FOLDER_DISPLAY,
                            existingRecord.thumbnailUrl,
                            existingRecord.isAudio() ? DownloadRecord.TYPE_AUDIO_M4A : DownloadRecord.TYPE_VIDEO
                    );
                }
                // New downloads are added, while resumed ones go through update instead of add.
                if (existingRecord == null) {
                    DownloadStore.add(context, record);
                } else {
                    DownloadStore.update(context, record);
                }
                if (showToast) {
                    Toast.makeText(context, existingRecord == null ? (audio ? "Audio download started" : "Download started") : "Download resumed", Toast.LENGTH_SHORT).show();
                }
                return record;
            } else if (showToast) {
                Toast.makeText(context, "Download manager not available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (showToast) {
                Toast.makeText(context, "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return null;
    }

    /**
     * Joins the cleaned title, the current time in milliseconds and the extension with its dots
     * stripped. For example, title Clip with extension .m4a gives Clip_, then the millisecond
     * count, then .m4a. The timestamp makes it unlikely that repeated downloads of one title share
     * a name.
     */
    private static String createFileName(String title, String extension) {
        String safeTitle = safeFileName(title);
        if (safeTitle.isEmpty()) {
            safeTitle = "video";
        }
        String safeExtension = extension == null || extension.trim().isEmpty() ? "mp4" : extension.trim().replace(".", "");
        return safeTitle + "_" + System.currentTimeMillis() + "." + safeExtension;
    }

    /**
     * Characters outside letters, marks, digits, space, dot, underscore, parentheses, brackets and
     * hyphen become underscores. Runs of spaces and of underscores then collapse, and dots,
     * underscores and hyphens are cut from both ends. For example, My: Video?.. becomes My_
     * Video_.. after replacement, then My_ Video once the tail is trimmed. Null, blank or fully
     * stripped input gives video.
     */
    private static String safeFileName(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "video";
        }

        String fixed = value.trim();
        // Normalised to NFC first so a letter and its combining accent merge into one character
        // before the filters run.
        fixed = Normalizer.normalize(fixed, Normalizer.Form.NFC);
        fixed = fixed.replaceAll("[\\\\/?:*\\\"<>|]", "_");
        fixed = fixed.replaceAll("[\\p{Cntrl}]", "_");
        fixed = fixed.replaceAll("[^\\p{L}\\p{M}\\p{N} ._()\\[\\]\\-]", "_");
        fixed = fixed.replaceAll("\\s+", " ").trim();
        fixed = fixed.replaceAll("_+", "_");
        while (fixed.startsWith(".") || fixed.startsWith("_") || fixed.startsWith("-")) {
            fixed = fixed.substring(1).trim();
        }
        while (fixed.endsWith(".") || fixed.endsWith("_") || fixed.endsWith("-")) {
            fixed = fixed.substring(0, fixed.length() - 1).trim();
        }
        // Capped at 90 characters, then trimmed again in case the cut ends on a space.
        if (fixed.length() > 90) {
            fixed = fixed.substring(0, 90).trim();
        }
        return fixed.isEmpty() ? "video" : fixed;
    }
}
