/*
 * Exercises PlayerActivity's controls through clicks, synthetic touches and direct listener calls,
 * on the ccn001 video opened with PlayerActivityTest.open. A further test checks the HTTP data
 * source on its own. The layout test runs play/pause, seek, double taps, fullscreen and the mini
 * player in sequence, each step relying on the position or view parent the last one left. The last
 * test subscribes, likes, shares and pages related videos, then opens MainActivity, where the
 * subscription made in PlayerActivity must be listed, open its channel and be removable.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.player.NewPipeStyleYoutubeHttpDataSource;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * PlayerActivity's controls and actions: play/pause, the seek bar, double taps, fullscreen, the
 * mini player, subscribe (then the subscription list), like, share and the related "Load more";
 * and its stream source read from a given position.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
    /**
     * Shared server. Its baseUrl also serves as the URL that is not a YouTube one in the range
     * test.
     */
    @ClassRule
    public static SiteServer site = new SiteServer();

    /**
     * A down and an up 30 ms apart at the given x, with y fixed at 20, make one tap. Two calls in
     * a row make the double tap the player view reacts to.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, 20, 0));
    }

    @Test
    public void aStreamOpenedAtAPositionStartsAtThatByte() throws Exception {
        // As for a DASH stream, with the range parameter on, on a URL that is not a YouTube one.
        byte[] file = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/site/media/clip_360.mp4"));
        // With the range parameter enabled, opening at position 1000 must still start the data at
        // byte 1000 of the file.
        DataSource source = new NewPipeStyleYoutubeHttpDataSource.Factory().setRangeParameterEnabled(true).createDataSource();
        source.open(new DataSpec(Uri.parse(site.baseUrl + "/media/clip_360.mp4"), 1000, C.LENGTH_UNSET));
        // The 16 bytes read after the open must equal the file's bytes at offsets 1000 to 1015.
        assertArrayEquals(java.util.Arrays.copyOfRange(file, 1000, 1016), DataSourceUtil.readExactly(source, 16));
        source.close();
    }

    @Test
    public void theControlsPlaySeekAndChangeTheLayout() throws Exception {
        PlayerActivity activity = PlayerActivityTest.open("ccn001");
        PlayerView view = activity.findViewById(R.id.playerView);
        Player player = Host.readyPlayer(view);

        activity.findViewById(R.id.playPauseButton).performClick();
        assertFalse(player.getPlayWhenReady());
        SeekBar seek = activity.findViewById(R.id.playerSeekBar);
        // Progress 500 is expected to seek to 1000 ms, within 50 ms, half of the 1500 ms that 750
        // gives in the offline player test.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        Host.idleFor(java.time.Duration.ofMillis(200));
        assertEquals(1000, player.getCurrentPosition(), 50);

        // Two taps near the right edge make a forward double tap. On this roughly two-second clip
        // the 10 s jump is expected to stop at the duration.
        tap(view, view.getWidth() - 10);
        tap(view, view.getWidth() - 10);
        assertEquals("Forward 10s", ShadowToast.getTextOfLatestToast());
        assertEquals(player.getDuration(), player.getCurrentPosition(), 50);
        // Two taps near the left edge go back 10 s, stopping at 0 from the end.
        tap(view, 10);
        tap(view, 10);
        assertEquals("Back 10s", ShadowToast.getTextOfLatestToast());
        assertEquals(0, player.getCurrentPosition(), 50);
        activity.findViewById(R.id.playPauseButton).performClick();
        assertTrue(player.getPlayWhenReady());

        View holder = activity.findViewById(R.id.fullPlayerHolder);
        activity.findViewById(R.id.fullscreenButton).performClick();
        // Fullscreen moves the holder beside the content root. A second fullscreen click puts it
        // back inside.
        assertSame(activity.findViewById(R.id.contentRoot).getParent(), holder.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.fullscreenButton).performClick();
        assertSame(activity.findViewById(R.id.contentRoot), holder.getParent());

        // Mini mode shows the mini card and moves the player view into the mini holder. Expanding
        // hides the card and takes the view back out.
        activity.findViewById(R.id.miniModeButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.miniPlayerCard).getVisibility());
        assertSame(activity.findViewById(R.id.miniPlayerHolder), view.getParent());
        activity.findViewById(R.id.miniExpandButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.miniPlayerCard).getVisibility());
        assertNotSame(activity.findViewById(R.id.miniPlayerHolder), view.getParent());
    }

    @Test
    public void subscribeLikeShareAndMoreRelatedVideos() throws Exception {
        PlayerActivity activity = PlayerActivityTest.open("ccn001");
        activity.findViewById(R.id.subscribeButton).performClick();
        assertEquals("Subscribed", ((TextView) activity.findViewById(R.id.subscribeButton)).getText().toString());
        activity.findViewById(R.id.likeButton).performClick();
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.shareButton).performClick();
        // The share goes through a chooser, whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the title, a newline, then the watch URL.
        assertEquals("Cricket match highlights final over\nhttps://www.youtube.com/watch?v=ccn001", send.getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView related = activity.findViewById(R.id.relatedList);
        assertTrue(Host.idleUntil(() -> !Host.rowTexts(related, R.id.videoTitle).isEmpty(), 30000));
        // Allows three load-more taps, as the home feed test does.
        assertTrue(Host.loadMoreAppends(related, 3));

        // The channel is listed under Subscriptions; it opens, and unsubscribe removes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.subscriptionTopButton).performClick();
        RecyclerView channels = main.findViewById(R.id.subscribedChannelList);
        assertTrue(Host.idleUntil(() -> Host.rowTexts(channels, R.id.channelName).contains("City Cricket News"), 10000));
        int row = Host.positionOf(channels, R.id.channelName, "City Cricket News");
        // Tapping the row itself, with 0 for the child, opens the channel. The same row index is
        // then used for that entry's unsubscribe button.
        Host.tapRow(channels, row, 0);
        assertEquals(ChannelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Host.tapRow(channels, row, R.id.unsubscribeButton);
        // The removal must show as the name dropping out of the list within 10 s.
        assertTrue(Host.idleUntil(() -> !Host.rowTexts(channels, R.id.channelName).contains("City Cricket News"), 10000));
    }
}
