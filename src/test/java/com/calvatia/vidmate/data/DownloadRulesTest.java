/*
 * Exercises DownloadStore, DownloadHelper and DownloadPermissionHelper with the Robolectric
 * application context and the served site's media and page links. The first test builds up
 * DownloadStore state step by step, so each of its assertions depends on the calls before it.
 * Later in that test it registers MediaStoreDouble under the "media" authority and fills its map
 * before listing downloaded records. Permissions are granted on the shadow application before the
 * calls that check them.
 */
package com.calvatia.vidmate.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.MediaStoreDouble;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.model.DownloadRecord;
import com.calvatia.vidmate.util.DownloadHelper;
import com.calvatia.vidmate.util.DownloadPermissionHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules that downloads rest on: how DownloadStore matches records, the downloaded list's
 * de-duplication, DownloadHelper's file names and direct-media test, and the permission checks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    private final Context app = RuntimeEnvironment.getApplication();

    private static DownloadRecord record(long id, String file, String uri, String status) {
        return new DownloadRecord(id, "v" + id, "T" + id, "http://site/" + file, file, id, status, 0, uri, "");
    }

    @Test
    public void theStoreMatchesRecordsByIdFileNameOrUriAndListsEachFileOnce() {
        DownloadStore.add(app, record(11, "a.mp4", "", "running"));
        DownloadStore.add(app, record(12, "b.mp4", "", "running"));
        // Matched by file name: replaced in place, not added.
        DownloadStore.update(app, record(-1, "a.mp4", "file:///x/a.mp4", "paused"));
        List<DownloadRecord> all = DownloadStore.getAll(app);
        assertEquals(2, all.size());
        // The test expects a.mp4 at index 1, after the later-added b.mp4.
        assertEquals("paused", all.get(1).status);
        // Unmatched: prepended.
        DownloadStore.update(app, record(13, "c.mp4", "", "running"));
        assertEquals("c.mp4", DownloadStore.getAll(app).get(0).fileName);
        // Remove drops every match: by id (12) and by URI (a.mp4's).
        DownloadRecord probe = record(12, "none.mp4", "file:///x/a.mp4", "");
        DownloadStore.remove(app, probe);
        assertEquals(List.of("c.mp4"), names(DownloadStore.getAll(app)));

        // A stored record of a file that MediaStore lists is shown once.
        Robolectric.setupContentProvider(MediaStoreDouble.class, "media");
        // The map is static and shared across tests, so it is emptied before rows are added.
        MediaStoreDouble.VIDEOS.clear();
        MediaStoreDouble.VIDEOS.put(7L, "c.mp4");
        DownloadStore.update(app, record(13, "c.mp4", "", "downloaded"));
        DownloadStore.add(app, record(14, "d.mp4", "file:///x/d.mp4", "downloaded"));
        // Both media permissions are granted so that the listing may query the media collections.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        List<DownloadRecord> downloaded = DownloadStore.getDownloaded(app);
        assertEquals(List.of("c.mp4", "d.mp4"), names(downloaded));
        // The stored c.mp4 record is shown once, and its local URI becomes the content URI of
        // MediaStore row 7.
        assertEquals("content://media/external/video/media/7", downloaded.get(0).localUri);

        // Audio files are listed too, and so are both kinds below Android 10, where MediaStore
        // has no relative_path column.
        MediaStoreDouble.VIDEOS.put(8L, "song.m4a");
        // song.m4a comes first; in the double, id 8 has the later date added.
        assertEquals(List.of("song.m4a", "c.mp4", "d.mp4"), names(DownloadStore.getDownloaded(app)));
        int sdk = android.os.Build.VERSION.SDK_INT;
        // SDK_INT is set to 28 by reflection so the double rejects relative_path. The finally
        // block restores it so that later tests do not run as API 28.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        try {
            // Below API 33 the app needs the older storage permission instead of the two media
            // ones.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            assertEquals(List.of("song.m4a", "c.mp4", "d.mp4"), names(DownloadStore.getDownloaded(app)));
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static List<String> names(List<DownloadRecord> records) {
        List<String> names = new ArrayList<>();
        for (DownloadRecord r : records) names.add(r.fileName);
        return names;
    }

    @Test
    public void fileNamesAreMadeSafeAndMediaLinksSkipYtDlp() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The expected name keeps the letters and the inner space, turns the slash and the colon
        // into underscores, and ends with an underscore, digits and .mp4.
        assertTrue(DownloadHelper.downloadVideo(app, " a/b: c*?.. ", site.baseUrl + "/media/clip_240.mp4"));
        String file = DownloadStore.getAll(app).get(0).fileName;
        assertTrue(file, file.matches("a_b_ c_\\d+\\.mp4"));

        // A link that is itself media is enqueued as it is; a page goes through yt-dlp first.
        List<String> enqueued = new ArrayList<>();
        // A success records the URL and a failure its message, so a failure shows up as a
        // mismatched list entry.
        DownloadHelper.DownloadCallback collect = (ok, message, record) -> enqueued.add(ok ? record.url : message);
        DownloadHelper.downloadBrowserUrlAsync(app, "Direct", site.baseUrl + "/media/clip_360.mp4?token=1", false, collect);
        assertTrue(Host.idleUntil(() -> enqueued.size() == 1, 10000));
        DownloadHelper.downloadBrowserUrlAsync(app, "Page", site.baseUrl + "/pages/clip2.html", false, collect);
        // The page has to be resolved before anything is enqueued, hence the longer wait.
        assertTrue(Host.idleUntil(() -> enqueued.size() == 2, 30000));
        assertEquals(List.of(site.baseUrl + "/media/clip_360.mp4?token=1", site.baseUrl + "/media/clip_360.mp4"), enqueued);
        // The newest record is first; its DownloadManager request points at the media URL found
        // for the page.
        assertEquals(Uri.parse(enqueued.get(1)), shadowOf(shadowOf(dm).getRequest(DownloadStore.getAll(app).get(0).downloadId)).getUri());
    }

    @Test
    public void mediaAccessNeedsVideoAndAudioWhileAnyGrantCountsAsAResult() {
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // Any granted entry counts as a grant, while an empty result array counts as none.
        assertTrue(DownloadPermissionHelper.isGrantedResult(new int[]{denied, granted}));
        assertFalse(DownloadPermissionHelper.isGrantedResult(new int[]{denied, denied}));
        assertFalse(DownloadPermissionHelper.isGrantedResult(new int[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Audio access alone is not enough; video access must be granted as well.
        assertFalse(DownloadPermissionHelper.hasMediaPermission(app));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        assertTrue(DownloadPermissionHelper.hasMediaPermission(app));
    }
}
