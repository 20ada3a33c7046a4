/*
 * Opens PlayerActivity for catalogue videos resolved through RepositoryProvider and checks,
 * against the shared SiteServer, what it shows. This covers the ready player with its stream URL
 * and duration, the related list, the details that come later, and the download dialog's options
 * with sizes. It also covers the toast for a video the site does not have. The static open helper
 * is also used by PlayerControlsTest, so both classes build the activity the same way.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.data.RepositoryProvider;
import com.calvatia.vidmate.model.VideoItem;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Watching a catalogue video: PlayerActivity resolves its stream on the site, ExoPlayer gets it
 * ready, the related list fills, the details follow after 4 s, and the download button lists the
 * qualities and the audio with their sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    /**
     * The item comes from the repository for the watch URL, so it carries what the site's
     * catalogue returns for that id. The activity receives it as the EXTRA_VIDEO extra.
     */
    static PlayerActivity open(String videoId) {
        VideoItem item = RepositoryProvider.get().getVideoFromUrl("https://www.youtube.com/watch?v=" + videoId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra(PlayerActivity.EXTRA_VIDEO, item);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void aCatalogueVideoPlaysWithRelatedVideosAndDetails() throws Exception {
        PlayerActivity player = open("ccn001");
        Player exo = Host.readyPlayer(player.findViewById(R.id.playerView));
        // Accepts 100 ms either side of a 2000 ms duration.
        assertTrue(exo.getDuration() >= 1900 && exo.getDuration() <= 2100);
        // The media item's URI must lie under the site's /media/clip_ path, which shows the stream
        // was resolved on the site.
        assertTrue(exo.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(site.baseUrl + "/media/clip_"));
        assertEquals("Cricket match highlights final over", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());

        RecyclerView related = player.findViewById(R.id.relatedList);
        assertTrue(Host.idleUntil(() -> !Host.rowTexts(related, R.id.videoTitle).isEmpty(), 30000));
        // The playing video itself must be left out of its related list.
        assertTrue(!Host.rowTexts(related, R.id.videoTitle).contains("Cricket match highlights final over"));
        assertTrue(Host.rowTexts(related, R.id.videoTitle).contains("Batting practice tips for beginners"));

        // Idling 4.5 s first passes the point where the details arrive. The like count is then
        // polled for up to 10 s more.
        Host.idleFor(Duration.ofMillis(4500));
        // The like count is shown in shortened form.
        assertTrue(Host.idleUntil(() -> ((TextView) player.findViewById(R.id.likeButton)).getText().toString().equals("120.0K"), 10000));
        assertEquals("All the cricket highlights of the final over. Latest match news today.",
                ((TextView) player.findViewById(R.id.description)).getText().toString());
        // The meta line joins the shortened view count and the relative upload time with a bullet.
        assertEquals("3.4M views • 12 hours ago", ((TextView) player.findViewById(R.id.videoMeta)).getText().toString());
    }

    @Test
    public void theDownloadButtonListsTheQualitiesAndTheAudioWithSizes() throws Exception {
        PlayerActivity player = open("dtb005");
        player.findViewById(R.id.downloadButton).performClick();
        // The wait ends only once a dialog is showing and it holds the option container.
        assertTrue(Host.idleUntil(() -> Host.shownDialog() != null && Host.shownDialog().findViewById(R.id.optionContainer) != null, 30000));
        ViewGroup options = Host.shownDialog().findViewById(R.id.optionContainer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView type = options.getChildAt(i).findViewById(R.id.optionType);
            TextView size = options.getChildAt(i).findViewById(R.id.optionSize);
            // Section headers have no type view and are plain TextViews, so their own text is
            // taken. Option rows give type and size joined by a space.
            rows.add(type == null ? ((TextView) options.getChildAt(i)).getText().toString()
                    : type.getText() + " " + size.getText());
        }
        // Expected order: a Video header, then the six qualities from lowest to highest with 720P
        // and 1080P marked HD, then a Music header and the audio. Each size comes from the served
        // file's length.
        assertEquals(List.of("Video", "144P " + size("clip_144.mp4"), "240P " + size("clip_240.mp4"),
                "360P " + size("clip_360.mp4"), "480P " + size("clip_480.mp4"), "720P HD " + size("clip_720.mp4"),
                "1080P HD " + size("clip_1080.mp4"), "Music", "96K " + size("clip.m4a")), rows);
    }

    @Test
    public void whenTheExtractorFailsYtDlpIsTriedAndItsErrorShown() throws Exception {
        // The site has no such video: NewPipe fails, yt-dlp is asked and cannot reach YouTube.
        VideoItem unknown = new VideoItem("nosuch0001", "Gone", "Nobody", "", "", "https://www.youtube.com/watch?v=nosuch0001", "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra(PlayerActivity.EXTRA_VIDEO, unknown);
        Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Polls for any toast, then requires the exact message shown once both extractors have
        // failed.
        assertTrue(Host.idleUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 30000));
        assertEquals("Video stream not available. Try another video.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Formats a file's byte length with DownloadOption.formattedSize, so the expected sizes follow
     * the app's own formatting instead of fixed strings.
     */
    private static String size(String file) {
        long bytes = new java.io.File("stubs/site/media/" + file).length();
        return new com.calvatia.vidmate.model.DownloadOption("video", "", "", "", bytes, 0).formattedSize();
    }
}
