/*
 * Drives YtDlpManager's static methods with FakeYtDlp in place of the program, and removes it
 * after each test. Each test gives FakeYtDlp its replies, which are used in call order, then
 * checks the values returned and the argument lines that calls() recorded. The helper fake waits
 * for the update check from app start and stamps last_yt_dlp_update with the current time. With
 * the stamp in place, the calls a test makes skip their daily update, so the recorded lines hold
 * only what that test triggers.
 */
package com.calvatia.vidmate.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.model.DownloadOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * YtDlpManager's rules: the browser's format list, the format selector, the retry after an
 * outdated-version error, the daily update check that the app's start runs, and the user-facing
 * error messages.
 */
@RunWith(RobolectricTestRunner.class)
public class YtDlpRulesTest {
    /**
     * The application context; its "yt_dlp_manager_pref" preferences hold the last update time
     * that YtDlpManager.init reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, so no FakeYtDlp set up by one test is left behind for the next.
     */
    @After
    public void realYtDlp() {
        FakeYtDlp.remove();
    }

    private FakeYtDlp fake(String... replies) throws Exception {
        // The update check that the app's start ran with the real program finishes first, and
        // the calls below find today's update done.
        Thread.sleep(1000);
        // commit() writes synchronously, so the stamp is stored before the fake takes over.
        // Without it, an update could run during the test and add a "-U" line ahead of the lines
        // whose indexes the tests check.
        app.getSharedPreferences("yt_dlp_manager_pref", Context.MODE_PRIVATE).edit()
                .putLong("last_yt_dlp_update", System.currentTimeMillis()).commit();
        return new FakeYtDlp(replies);
    }

    @Test
    public void browserOptionsKeepFilesWithAudioAndOrderThem() throws Exception {
        // Six formats are given: an m3u8 stream, a video-only stream, an audio-only stream, m360
        // twice and m720. The expected list drops the m3u8 and video-only entries and keeps m360
        // once. It puts files with both tracks in falling height order (720 before 360), then the
        // best-single-file selector, then the audio, labelled 128K from abr 128.0.
        fake("0\n{\"thumbnail\": \"http://site/t.png\", \"formats\": ["
                + "{\"format_id\": \"hls\", \"protocol\": \"m3u8_native\", \"vcodec\": \"avc1\", \"acodec\": \"mp4a\", \"height\": 1080},"
                + "{\"format_id\": \"v1080\", \"vcodec\": \"avc1\", \"acodec\": \"none\", \"height\": 1080},"
                + "{\"format_id\": \"a128\", \"vcodec\": \"none\", \"acodec\": \"mp4a\", \"abr\": 128.0, \"ext\": \"m4a\", \"filesize\": 1000},"
                + "{\"format_id\": \"m360\", \"vcodec\": \"avc1\", \"acodec\": \"mp4a\", \"height\": 360, \"ext\": \"mp4\", \"filesize\": 3000},"
                + "{\"format_id\": \"m360\", \"vcodec\": \"avc1\", \"acodec\": \"mp4a\", \"height\": 360, \"ext\": \"mp4\", \"filesize\": 3000},"
                + "{\"format_id\": \"m720\", \"vcodec\": \"avc1\", \"acodec\": \"mp4a\", \"height\": 720, \"ext\": \"mp4\", \"filesize\": 9000}]}");
        List<String> shown = new ArrayList<>();
        // Label and token are joined per option so one assertion checks both the content and the
        // order.
        for (DownloadOption option : YtDlpManager.getBrowserDownloadOptions(app, "http://site/page.html")) {
            shown.add(option.quality + " " + option.url);
        }
        assertEquals(List.of("720P ytdlp-format:m720", "360P ytdlp-format:m360",
                "Best single file ytdlp-format:best[acodec!=none][vcodec!=none]/best[ext=mp4][acodec!=none]/best",
                "128K ytdlp-format:a128"), shown);
        assertEquals("http://site/t.png", YtDlpManager.getLastResolvedThumbnail());
    }

    @Test
    public void theDownloadGetsTheChosenOrTheDefaultSelector() throws Exception {
        FakeYtDlp fake = fake();
        // The browser-direct download (index 2) is on this host and must carry this cookie; the
        // captured CDN file (index 3) must not.
        android.webkit.CookieManager.getInstance().setCookie("http://site/page.html", "sid=1");
        // Each token pairs with audio[i]: a chosen format id, an empty token with audio requested,
        // a file on the page's own host, and a file captured from another host.
        String[] tokens = {"ytdlp-format:m720", "", "browser-direct:http://site/media/v.mp4", "browser-captured:http://cdn.example/v.mp4"};
        boolean[] audio = {false, true, false, false};
        for (int i = 0; i < tokens.length; i++) {
            // Each call ends in IllegalStateException because no file appears, but the argument
            // line is recorded first, and that line is all this test checks.
            try {
                YtDlpManager.downloadPageToFile(app, "http://site/page.html", "Clip", audio[i], tokens[i]);
            } catch (IllegalStateException noFileWritten) {
                // The fake program writes no file.
            }
        }
        List<String> calls = fake.calls();
        // The trailing space makes the match stop at the selector, so "m720" cannot pass by
        // matching a longer id. The id is the token with its "ytdlp-format:" prefix removed.
        assertTrue(calls.get(0).contains("-f m720 "));
        // An empty token with audio on gets the audio chain: m4a first, then any mp4a codec, then
        // any audio, then best.
        assertTrue(calls.get(1).contains("-f bestaudio[ext=m4a]/bestaudio[acodec^=mp4a]/bestaudio/best "));
        assertTrue(calls.get(2).contains("-f best[acodec!=none]/best "));
        // For a browser-direct token, the file URL replaces the page as the last argument, and the
        // page goes along as referer.
        assertTrue(calls.get(2).endsWith(" http://site/media/v.mp4"));
        assertTrue(calls.get(2).contains("--referer http://site/page.html"));
        // The page's cookies go with a file on its own host only.
        assertTrue(calls.get(2).contains("Cookie:sid=1"));
        assertTrue(calls.get(3).endsWith(" http://cdn.example/v.mp4"));
        assertFalse(calls.get(3).contains("sid=1"));
    }

    @Test
    public void anOutdatedVersionIsUpdatedAndTriedOnceMore() throws Exception {
        // The replies answer, in order: a "-J" that fails with the outdated-version text, a "-U"
        // that succeeds, and a second "-J" whose JSON carries the url.
        FakeYtDlp fake = fake("1\nERROR: This version of yt-dlp is too old, please update", "0\n",
                "0\n{\"url\": \"http://site/media/v.mp4\"}");
        assertEquals("http://site/media/v.mp4", YtDlpManager.resolveBestUrl(app, "https://www.youtube.com/watch?v=x"));
        List<String> calls = fake.calls();
        // Exactly three calls: one update and one retry, with no further attempts.
        assertEquals(3, calls.size());
        assertTrue(calls.get(0).startsWith("-J "));
        assertEquals("-U", calls.get(1));
        assertTrue(calls.get(2).startsWith("-J "));
    }

    @Test
    public void theStartChecksForAnUpdateOnceADayAndAgainAfterAFailure() throws Exception {
        // VideoTubeApp's start initialised yt-dlp.
        assertTrue(YtDlpManager.isInitialized());
        SharedPreferences prefs = app.getSharedPreferences("yt_dlp_manager_pref", Context.MODE_PRIVATE);
        // The first "-U" reply fails and the second succeeds.
        FakeYtDlp fake = fake("1\nERROR: Unable to obtain version info", "0\n");

        // A failed update leaves no time, so the next start tries again.
        prefs.edit().putLong("last_yt_dlp_update", System.currentTimeMillis() - 25L * 3600_000L).commit();
        YtDlpManager.init(app);
        // The update runs off the calling thread, so the wait holds for both the recorded "-U" and
        // the updating flag to clear. Otherwise the stamp could be read before a write.
        assertTrue(Host.idleUntil(() -> fake.calls().size() == 1 && !updating(), 5000));
        // After the failed update the stamp is still over 24 hours old, which lets the next init
        // try again.
        long stale = prefs.getLong("last_yt_dlp_update", 0);
        assertTrue(System.currentTimeMillis() - stale > 24L * 3600_000L);

        YtDlpManager.init(app);
        // The second "-U" succeeds and writes a stamp newer than the stale one.
        assertTrue(Host.idleUntil(() -> prefs.getLong("last_yt_dlp_update", 0) > stale, 5000));
        assertEquals(List.of("-U", "-U"), fake.calls());

        // A finished update holds the next one back for 24 hours.
        YtDlpManager.init(app);
        // An update that must not happen has nothing to wait for, so a fixed half second gives one
        // that started time to be recorded.
        Thread.sleep(500);
        assertEquals(2, fake.calls().size());
    }

    /**
     * Reads YtDlpManager's private static "updating" flag by reflection; a missing or inaccessible
     * field becomes an IllegalStateException that fails the test.
     */
    private static boolean updating() {
        try {
            java.lang.reflect.Field field = YtDlpManager.class.getDeclaredField("updating");
            field.setAccessible(true);
            return field.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void errorsReachTheUserAsPlainMessages() {
        // Each pair gives raw error text and the message expected. Matching goes by phrase: "too
        // old" and "Please update" both give the updater message, and "Sign in to confirm your
        // age" and "Private video" both give the restricted message.
        String[][] cases = {
                {"ERROR: This version is too old", "Video stream updater is refreshing. Try again in a few seconds."},
                {"Please update yt-dlp", "Video stream updater is refreshing. Try again in a few seconds."},
                {"Sign in to confirm your age", "This video may be restricted or private."},
                {"ERROR: Private video", "This video may be restricted or private."},
                {"Video unavailable", "This video is unavailable."},
                {"blocked on copyright grounds", "This video is blocked by copyright or region restrictions."},
                {"ERROR: Unsupported URL", "Video stream not available. Try another video."},
        };
        // The raw text doubles as the assertion message, so a failure names its case.
        for (String[] c : cases) assertEquals(c[0], c[1], YtDlpManager.cleanErrorMessage(new Exception(c[0])));
        // A null error gets the same generic message as an unrecognised one such as "Unsupported
        // URL".
        assertEquals("Video stream not available. Try another video.", YtDlpManager.cleanErrorMessage(null));
    }
}
