/*
 * An in-memory content provider that answers MediaStore calls from one static map of row id to
 * display name. Query, update and delete all read or change that map, so a test fills VIDEOS
 * before the code under test runs. The map is shared by every instance and every test in the JVM,
 * so a test must also clear it.
 */
package com.calvatia.vidmate;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's MediaStore for the tests (Robolectric has none): video rows (and audio rows, named
 * .m4a) in the app's download folder, which the app lists, renames and deletes through its content
 * URIs. Below Android 10, as there, it has no relative_path column.
 */
public class MediaStoreDouble extends ContentProvider {
    /**
     * Insertion order is kept, so query returns rows in the order they were put.
     */
    public static final Map<Long, String> VIDEOS = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Below API 29 this throws the platform's error for a requested relative_path column, so
        // code that asks for it there fails the same way.
        if (android.os.Build.VERSION.SDK_INT < 29 && java.util.Arrays.asList(projection).contains("relative_path")) {
            throw new IllegalArgumentException("no such column: relative_path");
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        boolean audio = uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString());
        // A URI outside the audio and video collections gets an empty cursor that still has the
        // requested columns.
        if (!audio && !uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) return cursor;
        for (Map.Entry<Long, String> row : VIDEOS.entrySet()) {
            // A row is returned only when its .m4a ending matches the collection: "song.m4a"
            // appears only under audio and "c.mp4" only under video.
            if (audio != row.getValue().endsWith(".m4a")) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID: values[i] = row.getKey(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: values[i] = row.getValue(); break;
                    // The date grows with the id, so id 8 gets 1700000008 and counts as added
                    // after id 7.
                    case MediaStore.MediaColumns.DATE_ADDED: values[i] = 1_700_000_000L + row.getKey(); break;
                    // Any other requested column, relative_path included, gets the fixed download
                    // folder.
                    default: values[i] = "Download/CalvaTia/";
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        long id = ContentUris.parseId(uri);
        // An id that is not in the map changes nothing and reports zero rows.
        if (!VIDEOS.containsKey(id)) return 0;
        VIDEOS.put(id, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return VIDEOS.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }
}
