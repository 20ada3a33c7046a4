/*
 * Keeps the app's download history as one JSON array in private SharedPreferences and merges it
 * with what DownloadManager and MediaStore report. Writers read the whole list with getAll, change
 * it and write it back with saveAll, all under the class lock so two such cycles cannot
 * interleave. The running and downloaded lists first call refreshStatuses, which copies status and
 * progress from DownloadManager into stored records. The downloaded list also scans MediaStore for
 * video and audio in the app folder, so files on disk appear even without a stored record.
 */
package com.calvatia.vidmate.data;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.calvatia.vidmate.model.DownloadRecord;
import com.calvatia.vidmate.util.DownloadPermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DownloadStore {
    /**
     * Folder relative to the shared storage root; used as the LIKE pattern in the MediaStore scans
     * and, with the prefix below, as the folder text shown for records.
     */
    public static final String APP_DOWNLOAD_FOLDER = "Download/CalvaTia";
    public static final String APP_DOWNLOAD_FOLDER_DISPLAY = "Internal storage/" + APP_DOWNLOAD_FOLDER;

    /**
     * All records live as a single JSON string under KEY in this preference file; every write
     * replaces the whole string.
     */
    private static final String PREF = "download_store";
    private static final String KEY = "items";

    private DownloadStore() {
    }

    /**
     * New records go to the front, so the stored list runs newest first. Nothing here checks for
     * an existing match; update does that.
     */
    public static synchronized void add(Context context, DownloadRecord record) {
        List<DownloadRecord> items = getAll(context);
        items.add(0, record);
        saveAll(context, items);
    }

    public static synchronized void update(Context context, DownloadRecord updated) {
        List<DownloadRecord> items = getAll(context);
        boolean replaced = false;

        for (int i = 0; i < items.size(); i++) {
            DownloadRecord old = items.get(i);

            // A record matches on a positive downloadId, an equal non-empty file name, or an equal
            // non-empty local URI, and only the first match is replaced. With no match the record
            // is inserted at the front, so update also works as add-or-replace.
            if ((updated.downloadId > 0 && old.downloadId == updated.downloadId)
                    || sameText(old.fileName, updated.fileName)
                    || sameText(old.localUri, updated.localUri)) {
                items.set(i, updated);
                replaced = true;
                break;
            }
        }

        if (!replaced) {
            items.add(0, updated);
        }

        saveAll(context, items);
    }

    public static synchronized void remove(Context context, DownloadRecord removed) {
        List<DownloadRecord> records = getAll(context);
        List<DownloadRecord> next = new ArrayList<>();

        for (DownloadRecord record : records) {
            // Same matching rule as update, but every matching record is dropped, not just the
            // first.
            boolean same = (removed.downloadId > 0 && record.downloadId == removed.downloadId)
                    || sameText(record.fileName, removed.fileName)
                    || sameText(record.localUri, removed.localUri);

            if (!same) {
                next.add(record);
            }
        }

        saveAll(context, next);
    }

    /**
     * Missing fields take defaults: mediaType is inferred from the file name and folderPath falls
     * back to the display folder. An unparseable string yields an empty list; a failure partway
     * keeps the records read before it.
     */
    public static synchronized List<DownloadRecord> getAll(Context context) {
        List<DownloadRecord> list = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY, "[]");

        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                DownloadRecord record = new DownloadRecord(
                        object.optLong("downloadId", -1L),
                        object.optString("videoId", ""),
                        object.optString("title", "Video"),
                        object.optString("url", ""),
                        object.optString("fileName", ""),
                        object.optLong("createdAt", 0L),
                        object.optString("status", DownloadRecord.STATUS_RUNNING),
                        object.optInt("progress", 0),
                        object.optString("localUri", ""),
                        object.optString("folderPath", getReadableFolderPath(context)),
                        object.optString("thumbnailUrl", ""),
                        object.optString("mediaType", inferMediaType(object.optString("fileName", "")))
                );

                list.add(record);
            }
        } catch (Exception ignored) {
        }

        return list;
    }

    /**
     * Paused records count as running here; refreshStatuses skips them, so their stored state is
     * what is returned.
     */
    public static synchronized List<DownloadRecord> getRunning(Context context) {
        refreshStatuses(context);

        List<DownloadRecord> result = new ArrayList<>();

        for (DownloadRecord item : getAll(context)) {
            if (DownloadRecord.STATUS_RUNNING.equals(item.status)
                    || DownloadRecord.STATUS_PAUSED.equals(item.status)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * MediaStore rows are added first, so a stored downloaded record is added only if neither its
     * local URI nor its file name is already present. Without media permission only stored records
     * are returned. The result is ordered by createdAt, newest first.
     */
    public static synchronized List<DownloadRecord> getDownloaded(Context context) {
        refreshStatuses(context);

        List<DownloadRecord> result = new ArrayList<>();

        if (DownloadPermissionHelper.hasMediaPermission(context)) {
            result.addAll(scanMediaStore(context));
            result.addAll(scanAudioMediaStore(context));
        }

        for (DownloadRecord item : getAll(context)) {
            boolean downloaded = DownloadRecord.STATUS_DOWNLOADED.equals(item.status);

            if (!downloaded) {
                continue;
            }

            if (!containsUri(result, item.localUri) && !containsFileName(result, item.fileName)) {
                result.add(item);
            }
        }

        Collections.sort(result, new Comparator<DownloadRecord>() {
            @Override
            public int compare(DownloadRecord a, DownloadRecord b) {
                return Long.compare(b.createdAt, a.createdAt);
            }
        });

        return result;
    }

    /**
     * Queries DownloadManager once per record, only for records with a positive downloadId that
     * are neither downloaded nor paused. A record whose id returns no row keeps its stored values,
     * and a failure on one record is ignored so the rest are still updated.
     */
    public static synchronized void refreshStatuses(Context context) {
        List<DownloadRecord> items = getAll(context);

        if (items.isEmpty()) {
            return;
        }

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (manager == null) {
            return;
        }

        boolean changed = false;

        for (DownloadRecord item : items) {
            if (item.downloadId <= 0
                    || DownloadRecord.STATUS_DOWNLOADED.equals(item.status)
                    || DownloadRecord.STATUS_PAUSED.equals(item.status)) {
                continue;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(item.downloadId);

            Cursor cursor = null;

            try {
                cursor = manager.query(query);

                if (cursor != null && cursor.moveToFirst()) {
                    int statusColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    int downloadedColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int totalColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                    int status = cursor.getInt(statusColumn);
                    long downloaded = cursor.getLong(downloadedColumn);
                    long total = cursor.getLong(totalColumn);

                    // Progress is recomputed only when the total size is known; it is the floor
                    // percentage clamped to 0–100. Example: 512 of 2048 bytes gives 25.
                    if (total > 0) {
                        item.progress = Math.max(0, Math.min(100, (int) ((downloaded * 100L) / total)));
                    }

                    // Success forces progress to 100 and takes the final local URI from
                    // DownloadManager, keeping the old one if none is reported.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        item.status = DownloadRecord.STATUS_DOWNLOADED;
                        item.progress = 100;

                        int uriColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                        String localUri = cursor.getString(uriColumn);

                        if (localUri != null) {
                            item.localUri = localUri;
                        }

                        changed = true;
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        item.status = DownloadRecord.STATUS_FAILED;
                        changed = true;
                    } else {
                        // Every other DownloadManager state, including its pending and paused
                        // states, is stored as running.
                        item.status = DownloadRecord.STATUS_RUNNING;
                        changed = true;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // changed is set whenever a row was found, so the list is written back whenever at least
        // one record was queried successfully.
        if (changed) {
            saveAll(context, items);
        }
    }

    /**
     * apply writes to disk in the background, but SharedPreferences returns the new value to the
     * next getAll in this process straight away.
     */
    public static synchronized void saveAll(Context context, List<DownloadRecord> items) {
        JSONArray array = new JSONArray();

        try {
            for (DownloadRecord item : items) {
                JSONObject object = new JSONObject();
                object.put("downloadId", item.downloadId);
                object.put("videoId", item.videoId);
                object.put("title", item.title);
                object.put("url", item.url);
                object.put("fileName", item.fileName);
                object.put("createdAt", item.createdAt);
                object.put("status", item.status);
                object.put("progress", item.progress);
                object.put("localUri", item.localUri);
                object.put("folderPath", item.folderPath);
                object.put("thumbnailUrl", item.thumbnailUrl);
                object.put("mediaType", item.mediaType);
                array.put(object);
            }
        } catch (Exception ignored) {
        }

        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY, array.toString())
                .apply();
    }

    /**
     * Returns the same display folder on every call; the context is not used.
     */
    public static String getReadableFolderPath(Context context) {
        return APP_DOWNLOAD_FOLDER_DISPLAY;
    }

    /**
     * Works only for records with a content URI; the new display name is written through the
     * ContentResolver and the stored record is left as it is. False covers a missing URI, no row
     * updated, or any exception.
     */
    public static boolean rename(Context context, DownloadRecord item, String newName) {
        try {
            Uri uri = getContentUri(item);

            if (uri == null) {
                return false;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);

            int updated = context.getContentResolver().update(uri, values, null, null);
            return updated > 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Deletes through the ContentResolver at the record's content URI; the stored record is not
     * removed here. True only if at least one row was deleted.
     */
    public static boolean delete(Context context, DownloadRecord item) {
        try {
            Uri uri = getContentUri(item);

            if (uri == null) {
                return false;
            }

            int deleted = context.getContentResolver().delete(uri, null, null);
            return deleted > 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static Uri getContentUri(DownloadRecord item) {
        if (item == null) {
            return null;
        }

        if (item.localUri != null && item.localUri.startsWith("content://")) {
            return Uri.parse(item.localUri);
        }

        if (item.url != null && item.url.startsWith("content://")) {
            return Uri.parse(item.url);
        }

        return null;
    }

    /**
     * Builds one downloaded record per video under the app folder, using its content URI as
     * videoId, url, localUri and thumbnail. downloadId is -1, so refreshStatuses never queries
     * these records.
     */
    private static List<DownloadRecord> scanMediaStore(Context context) {
        List<DownloadRecord> result = new ArrayList<>();
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED,
                // Before Android 10 there is no RELATIVE_PATH column; the folder then shows as
                // the app's download folder.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.RELATIVE_PATH : MediaStore.Video.Media.DATA
        };

        String selection;
        String[] selectionArgs;

        // On Android 10 and later RELATIVE_PATH may contain the folder anywhere; older versions
        // match the absolute DATA path with slashes on both sides, so the folder must appear as
        // whole path segments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.Video.Media.RELATIVE_PATH + " LIKE ?";
            selectionArgs = new String[]{"%" + APP_DOWNLOAD_FOLDER + "%"};
        } else {
            selection = MediaStore.Video.Media.DATA + " LIKE ?";
            selectionArgs = new String[]{"%/" + APP_DOWNLOAD_FOLDER + "/%"};
        }

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    collection,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Video.Media.DATE_ADDED + " DESC"
            );

            if (cursor == null) {
                return result;
            }

            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            // Uses the non-throwing lookup because before Android 10 RELATIVE_PATH is not in the
            // projection, and the index is then -1.
            int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.RELATIVE_PATH);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String fileName = cursor.getString(nameColumn);
                // DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds, e.g. 1500
                // becomes 1,500,000.
                long createdAt = cursor.getLong(dateColumn) * 1000L;
                String relativePath = pathColumn < 0 ? null : cursor.getString(pathColumn);

                Uri uri = ContentUris.withAppendedId(collection, id);

                result.add(new DownloadRecord(
                        -1L,
                        uri.toString(),
                        stripExtension(fileName),
                        uri.toString(),
                        fileName,
                        createdAt,
                        DownloadRecord.STATUS_DOWNLOADED,
                        100,
                        uri.toString(),
                        readablePath(relativePath),
                        uri.toString(),
                        DownloadRecord.TYPE_VIDEO
                ));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same scan as scanMediaStore over the audio collection; records get the audio media type and
     * an empty thumbnail URL.
     */
    private static List<DownloadRecord> scanAudioMediaStore(Context context) {
        List<DownloadRecord> result = new ArrayList<>();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_ADDED,
                // Before Android 10 there is no RELATIVE_PATH column; the folder then shows as
                // the app's download folder.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Audio.Media.RELATIVE_PATH : MediaStore.Audio.Media.DATA
        };

        String selection;
        String[] selectionArgs;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.Audio.Media.RELATIVE_PATH + " LIKE ?";
            selectionArgs = new String[]{"%" + APP_DOWNLOAD_FOLDER + "%"};
        } else {
            selection = MediaStore.Audio.Media.DATA + " LIKE ?";
            selectionArgs = new String[]{"%/" + APP_DOWNLOAD_FOLDER + "/%"};
        }

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    collection,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC"
            );

            if (cursor == null) {
                return result;
            }

            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
            int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String fileName = cursor.getString(nameColumn);
                long createdAt = cursor.getLong(dateColumn) * 1000L;
                String relativePath = pathColumn < 0 ? null : cursor.getString(pathColumn);

                Uri uri = ContentUris.withAppendedId(collection, id);

                result.add(new DownloadRecord(
                        -1L,
                        uri.toString(),
                        stripExtension(fileName),
                        uri.toString(),
                        fileName,
                        createdAt,
                        DownloadRecord.STATUS_DOWNLOADED,
                        100,
                        uri.toString(),
                        readablePath(relativePath),
                        "",
                        DownloadRecord.TYPE_AUDIO_M4A
                ));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Checks both localUri and url because scanned records carry the content URI in both; blank
     * input never matches.
     */
    private static boolean containsUri(List<DownloadRecord> list, String uri) {
        if (uri == null || uri.trim().isEmpty()) {
            return false;
        }

        for (DownloadRecord item : list) {
            if (uri.equals(item.localUri) || uri.equals(item.url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exact, case-sensitive comparison; blank names never match, so unnamed records are not
     * treated as duplicates.
     */
    private static boolean containsFileName(List<DownloadRecord> list, String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return false;
        }

        for (DownloadRecord item : list) {
            if (fileName.equals(item.fileName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the extension is checked, case-insensitively. Example: "Song.MP3" lowercases to
     * "song.mp3" and is typed as audio; anything else, null included, is video.
     */
    private static String inferMediaType(String fileName) {
        if (fileName == null) {
            return DownloadRecord.TYPE_VIDEO;
        }

        String lower = fileName.toLowerCase();

        if (lower.endsWith(".m4a") || lower.endsWith(".mp3") || lower.endsWith(".aac")) {
            return DownloadRecord.TYPE_AUDIO_M4A;
        }

        return DownloadRecord.TYPE_VIDEO;
    }

    /**
     * Empty strings never match, so two records that both lack a file name or URI are not taken
     * for the same record.
     */
    private static boolean sameText(String a, String b) {
        return a != null && b != null && !a.isEmpty() && a.equals(b);
    }

    /**
     * Only a dot after the first character counts. Examples: "clip.mp4" gives "clip", "a.b.mp4"
     * gives "a.b", ".nomedia" stays whole; null gives "Video".
     */
    private static String stripExtension(String value) {
        if (value == null) {
            return "Video";
        }

        int dot = value.lastIndexOf('.');

        if (dot > 0) {
            return value.substring(0, dot);
        }

        return value;
    }

    /**
     * A missing or blank path shows the app download folder.
     */
    private static String readablePath(String relativePath) {
        if (relativePath == null || relativePath.trim().isEmpty()) {
            return APP_DOWNLOAD_FOLDER_DISPLAY;
        }

        // Only one trailing slash is stripped: "Download/CalvaTia/" becomes "Internal
        // storage/Download/CalvaTia".
        return "Internal storage/" + relativePath.replaceFirst("/$", "");
    }
}
