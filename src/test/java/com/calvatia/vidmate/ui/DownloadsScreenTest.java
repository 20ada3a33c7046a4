/*
 * Covers the player's download flow and DownloadActivity's two tabs, using SiteServer,
 * Robolectric's DownloadManager and MediaStoreDouble. The first test goes from PlayerActivity's
 * download button, through the media-access dialog and the permission result, to a running
 * DownloadManager job, which it then pauses, resumes and cancels from the Running tab. The second
 * test checks the Downloaded tab's access prompts, its list of MediaStoreDouble videos with banner
 * rows, and the row menu's rename, share and delete. Each test begins with Host.freshProcessState,
 * and the helpers tab, confirm and menu drive the pager, dialogs and popup menus.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.MediaStoreDouble;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.data.DownloadStore;
import com.calvatia.vidmate.model.DownloadRecord;
import com.calvatia.vidmate.remote.RemoteConfig;
import com.calvatia.vidmate.remote.RemoteConfigManager;
import com.calvatia.vidmate.ui.download.DownloadActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * Downloading from the player (media permission first, then DownloadManager and the stored
 * record) and the Downloads screen's two tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Turns the pager to the given tab and waits up to 10 seconds for its list. A null title
     * accepts any list; otherwise the list must show that title.
     */
    private static RecyclerView tab(DownloadActivity screen, int position, String title) throws Exception {
        ((ViewPager2) screen.findViewById(R.id.downloadPager)).setCurrentItem(position, false);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Host.idleUntil(() -> (list[0] = Host.downloadList(screen, position)) != null
                && (title == null || Host.rowTexts(list[0], R.id.downloadTitle).contains(title)), 10000));
        return list[0];
    }

    /**
     * The screens build both framework and AppCompat alert dialogs, so both kinds are handled.
     * Idling then runs the work the click posted.
     */
    private static void confirm() {
        android.app.Dialog dialog = Host.shownDialog();
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlayerDownloadAsksForAccessThenRunsAndIsPausedResumedAndCancelled() throws Exception {
        Host.freshProcessState();
        // Robolectric's DownloadManager numbers its jobs from 0, Android's from 1: job 0 is taken
        // here, as the app takes only positive ids for DownloadManager jobs.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A job enqueued and removed at once uses up id 0.
        dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse(site.baseUrl + "/media/clip.m4a"))));
        PlayerActivity player = PlayerActivityTest.open("grk001");
        player.findViewById(R.id.downloadButton).performClick();
        // The player's options dialog must show before its action button can be tapped.
        assertTrue(Host.idleUntil(() -> Host.shownDialog() != null && Host.shownDialog().findViewById(R.id.optionContainer) != null, 30000));
        Host.shownDialog().findViewById(R.id.downloadActionButton).performClick();

        // No media access yet: the intro dialog, then the system request; the download is parked.
        assertTrue(Host.idleUntil(() -> Host.dialogText(android.R.id.message).startsWith("Media access is required"), 5000));
        // Accepting the intro leads to the system request, made with the helper's request code.
        confirm();
        assertEquals(com.calvatia.vidmate.util.DownloadPermissionHelper.REQUEST_MEDIA_PERMISSION,
                shadowOf(player).getLastRequestedPermission().requestCode);
        String[] media = {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        // Robolectric does not answer the request, so the grant is applied and the result passed
        // to the activity by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        player.onRequestPermissionsResult(7201, media, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The ad flow answers no fill, then DownloadManager gets the lowest quality's file.
        Intent[] next = new Intent[1];
        // Starts for other activities are consumed and skipped until DownloadActivity starts.
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(player).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(DownloadActivity.class.getName()), 20000));
        DownloadRecord record = DownloadStore.getRunning(app).get(0);
        assertEquals("running", record.status);
        assertEquals("Easy vegetable curry recipe", record.title);
        DownloadManager.Request request = shadowOf(dm).getRequest(record.downloadId);
        // The job fetches the lowest quality, clip_240.mp4, into Download/CalvaTia under the title
        // plus "_".
        assertEquals(Uri.parse(site.baseUrl + "/media/clip_240.mp4"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().toString().contains("Download/CalvaTia/Easy vegetable curry recipe_"));

        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, next[0]).setup().get();
        RecyclerView running = tab(screen, 0, record.title);
        // Pausing removes the DownloadManager job and stores the record as paused with downloadId
        // -1.
        Host.tapRow(running, 0, R.id.actionPauseResume);
        DownloadRecord paused = DownloadStore.getAll(app).get(0);
        assertEquals("paused", paused.status);
        assertEquals(-1, paused.downloadId);
        // A query by the old id finds no rows, so the job is gone rather than just paused.
        try (android.database.Cursor job = dm.query(new DownloadManager.Query().setFilterById(record.downloadId))) {
            assertEquals(0, job.getCount());
        }

        // Resuming queues a new job with a higher id but keeps the same file name.
        Host.tapRow(running, 0, R.id.actionPauseResume);
        DownloadRecord resumed = DownloadStore.getAll(app).get(0);
        assertEquals("running", resumed.status);
        assertTrue(resumed.downloadId > record.downloadId);
        assertEquals(record.fileName, resumed.fileName);

        // Cancel asks first; once confirmed, the store holds no records.
        Host.tapRow(running, 0, R.id.actionCancel);
        confirm();
        assertTrue(DownloadStore.getAll(app).isEmpty());
    }

    @Test
    public void theDownloadedTabListsRenamesSharesAndDeletesWithBannerRows() throws Exception {
        Host.freshProcessState();
        // Applying the site config sets downloaded_banner_every to 3, which the banner rows below
        // depend on.
        RemoteConfigManager.apply(app, RemoteConfig.fromJson(site.read("api/app-config.json")));
        // VIDEOS is static, so it is cleared before ids 1 to 5 are added.
        Robolectric.setupContentProvider(MediaStoreDouble.class, "media");
        MediaStoreDouble.VIDEOS.clear();
        for (long id = 1; id <= 5; id++) MediaStoreDouble.VIDEOS.put(id, "Clip " + id + ".mp4");

        // Without media access the screen asks for it; a screen destroyed with that dialog open
        // (a rotation) leaves the next one free to ask again.
        org.robolectric.android.controller.ActivityController<DownloadActivity> rotated = Robolectric.buildActivity(DownloadActivity.class).setup();
        android.app.Dialog asked = Host.shownDialog();
        assertTrue(Host.dialogText(android.R.id.message).startsWith("Allow media access"));
        // The first screen is destroyed with its dialog still open.
        rotated.pause().stop().destroy();
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The new screen shows a new dialog of its own, not the first screen's.
        assertNotSame(asked, Host.shownDialog());
        assertTrue(Host.dialogText(android.R.id.message).startsWith("Allow media access"));
        Host.shownDialog().dismiss();

        // The tab offers folder access, which asks for it.
        RecyclerView list = tab(screen, 1, null);
        // The access button sits in the tab's layout, three parents above the list.
        View access = ((View) list.getParent().getParent().getParent()).findViewById(R.id.folderAccessButton);
        assertEquals(View.VISIBLE, access.getVisibility());
        Host.freshProcessState();
        access.performClick();
        assertTrue(Host.dialogText(android.R.id.message).startsWith("Media access is required"));
        Host.shownDialog().dismiss();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        list = tab(screen, 1, "Clip 5");
        // Newest first, with a banner row after every 3 items (downloaded_banner_every).
        assertEquals(List.of("Clip 5", "Clip 4", "Clip 3", "Clip 2", "Clip 1"), Host.rowTexts(list, R.id.downloadTitle));
        // Five clips and one banner after the third make 6 items; view type 3 is the banner row.
        assertEquals(6, list.getAdapter().getItemCount());
        assertNotNull(list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(3)).itemView.findViewById(R.id.bannerContainer));

        menu(list, 0, "Rename");
        findEdit().setText("Best clip");
        confirm();
        // The rename writes to MediaStoreDouble, keeping the ".mp4" extension.
        assertEquals("Best clip.mp4", MediaStoreDouble.VIDEOS.get(5L));
        // A final copy of list for use in the lambdas below.
        RecyclerView renamed = list;
        assertTrue(Host.idleUntil(() -> Host.rowTexts(renamed, R.id.downloadTitle).contains("Best clip"), 5000));

        menu(list, Host.positionOf(list, R.id.downloadTitle, "Clip 4"), "Share");
        // Share starts a chooser wrapping the send intent, whose stream is the video's content
        // URI, id 4.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://media/external/video/media/4", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        menu(list, Host.positionOf(list, R.id.downloadTitle, "Clip 4"), "Delete");
        confirm();
        // Delete removes id 4 from MediaStoreDouble, and the row then drops out of the list.
        assertFalse(MediaStoreDouble.VIDEOS.containsKey(4L));
        assertTrue(Host.idleUntil(() -> !Host.rowTexts(renamed, R.id.downloadTitle).contains("Clip 4"), 5000));
    }

    /**
     * Looks for the text field in the shown dialog's view tree.
     */
    private static EditText findEdit() {
        return findEdit(Host.shownDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText found, or null if the tree holds none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The popup's items cannot be tapped here, so the listener is called directly for each item
     * whose title matches; no match means nothing happens.
     */
    private static void menu(RecyclerView list, int row, String item) throws Exception {
        Host.tapRow(list, row, R.id.actionMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (item.contentEquals(menu.getItem(i).getTitle())) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
        }
    }
}
