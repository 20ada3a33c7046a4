package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.model.VideoItem;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * YouTube links opened in (VIEW) or shared to (SEND) the app open the player; other links do not.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    /** The link that MainActivity hands to the player for the intent, or null when it opens none. */
    private static String opened(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PlayerActivity.class.getName())) {
                return ((VideoItem) next.getSerializableExtra(PlayerActivity.EXTRA_VIDEO)).streamUrl;
            }
        }
        return null;
    }

    private static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void youTubeLinksOpenThePlayer() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=ccn001"));
        String url = opened(view);
        assertEquals("https://www.youtube.com/watch?v=ccn001", url);
        // The player plays the linked catalogue video.
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra(PlayerActivity.EXTRA_VIDEO,
                new VideoItem("ccn001", "Shared YouTube Video", "YouTube", "YouTube", "", url, "", "--:--", ""));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        Host.readyPlayer(player.findViewById(com.calvatia.vidmate.R.id.playerView));

        // Shared text: the link is found among other words and trailing punctuation is dropped.
        assertEquals("https://youtu.be/ccn002?t=5", opened(send("Look at this: https://youtu.be/ccn002?t=5, great catch.")));
        assertEquals("https://m.youtube.com/shorts/ccn004", opened(send("(https://m.youtube.com/shorts/ccn004)")));
        // Other links open nothing: no link, a channel page, another site.
        assertEquals(null, opened(send("no link here")));
        assertEquals(null, opened(send("https://www.youtube.com/channel/UCcitycricket00004")));
        assertEquals(null, opened(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/watch?v=1"))));
    }
}
