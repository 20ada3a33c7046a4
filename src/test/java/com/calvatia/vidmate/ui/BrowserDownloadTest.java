/*
 * Runs the browser download from page to player against SiteServer. browserOn loads a page and
 * taps the download button, and each test then waits up to a minute for the options dialog. The
 * first test downloads the dialog's default choice, checks the file against the site's
 * clip_240.mp4, and follows the started DownloadActivity to the Downloaded tab. It then opens the
 * file in OfflinePlayerActivity. The second test shows a page with no video getting only the
 * best-file entries and ending in a toast.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.data.DownloadStore;
import com.calvatia.vidmate.model.DownloadRecord;
import com.calvatia.vidmate.ui.download.DownloadActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser's download: yt-dlp lists the formats of a page with a video, downloads the chosen
 * one into the app's folder, the Downloaded tab lists it and the offline player plays it. A page
 * with no video ends in a message.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserDownloadTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    /**
     * The URL, go and download taps run in one go; the options appear later, so callers wait for
     * them.
     */
    private static BrowserActivity browserOn(String page) {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ((EditText) browser.findViewById(R.id.urlBox)).setText(site.baseUrl + page);
        browser.findViewById(R.id.goButton).performClick();
        browser.findViewById(R.id.downloadFab).performClick();
        return browser;
    }

    @Test
    public void aPageVideoIsDownloadedWithYtDlpListedAndPlayed() throws Exception {
        // Media access is granted up front, so the download goes ahead with no access dialog in
        // between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        BrowserActivity browser = browserOn("/pages/clip.html");
        // The wait holds for a dialog that has an optionContainer, not just any dialog.
        assertTrue(Host.idleUntil(() -> Host.shownDialog() != null && Host.shownDialog().findViewById(R.id.optionContainer) != null, 60000));
        ViewGroup options = Host.shownDialog().findViewById(R.id.optionContainer);
        List<String> rows = new ArrayList<>();
        // The option rows are printed for the test log only and not asserted.
        for (int i = 0; i < options.getChildCount(); i++) {
            rows.add(((TextView) options.getChildAt(i).findViewById(R.id.optionType)).getText() + "|"
                    + ((TextView) options.getChildAt(i).findViewById(R.id.optionSub)).getText());
        }
        System.out.println("Browser options: " + rows);

        // The action button downloads the dialog's current choice; the size check below shows the
        // file is the site's clip_240.mp4.
        Host.shownDialog().findViewById(R.id.downloadActionButton).performClick();
        assertTrue(Host.idleUntil(() -> !DownloadStore.getDownloaded(browser).isEmpty(), 60000));
        DownloadRecord record = DownloadStore.getDownloaded(browser).get(0);
        // localUri is a file URI whose path leads to the written file.
        File file = new File(android.net.Uri.parse(record.localUri).getPath());
        System.out.println("Downloaded " + file + " (" + file.length() + " bytes), record: " + record.title + ", " + record.status);
        assertEquals("downloaded", record.status);
        assertEquals(new File("stubs/site/media/clip_240.mp4").length(), file.length());
        Intent[] downloads = new Intent[1];
        // Once the download finishes, the browser starts DownloadActivity; its intent is used to
        // build the screen that follows.
        assertTrue(Host.idleUntil(() -> (downloads[0] = shadowOf(browser).getNextStartedActivity()) != null, 10000));
        assertEquals(DownloadActivity.class.getName(), downloads[0].getComponent().getClassName());

        // The Downloaded tab lists it, and a tap plays the file offline.
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, downloads[0]).setup().get();
        ViewPager2 pager = screen.findViewById(R.id.downloadPager);
        // Page 1 is the Downloaded tab; false switches to it without the scroll animation.
        pager.setCurrentItem(1, false);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Host.idleUntil(() -> (list[0] = Host.downloadList(screen, 1)) != null
                && Host.rowTexts(list[0], R.id.downloadTitle).contains(record.title), 10000));
        // A tap on the row starts OfflinePlayerActivity, built here from the same intent.
        Host.tapRow(list[0], Host.positionOf(list[0], R.id.downloadTitle, record.title), 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(OfflinePlayerActivity.class.getName(), play.getComponent().getClassName());
        OfflinePlayerActivity offline = Robolectric.buildActivity(OfflinePlayerActivity.class, play).setup().get();
        Host.readyPlayer(offline.findViewById(R.id.playerView));
    }

    @Test
    public void aPageWithoutVideoEndsInAMessage() throws Exception {
        BrowserActivity browser = browserOn("/pages/blog.html");
        // yt-dlp finds no format; only the best-file entries are offered, and yt-dlp's refusal
        // reaches the user as YtDlpManager's message.
        assertTrue(Host.idleUntil(() -> Host.shownDialog() != null && Host.shownDialog().findViewById(R.id.optionContainer) != null, 60000));
        // With no format found, the dialog holds just the two best-file entries.
        assertEquals(2, ((ViewGroup) Host.shownDialog().findViewById(R.id.optionContainer)).getChildCount());
        Host.shownDialog().findViewById(R.id.downloadActionButton).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60000));
        // The download's failure reaches the user as YtDlpManager's generic message, and nothing
        // is stored as downloaded.
        assertEquals("Video stream not available. Try another video.", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadStore.getDownloaded(browser).isEmpty());
    }
}
