/*
 * Opens OfflinePlayerActivity on a copy of the site's 360p clip placed in the app's files
 * directory. A single ordered test then walks through its controls: pause, seek, play to the end,
 * replay, fullscreen and the two-step back. Each step relies on the player state the previous one
 * left, so the order of the clicks matters.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The offline player on a downloaded file: it plays, pauses, seeks, plays again after the end, and
 * goes fullscreen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayerTest {

    @Test
    public void aDownloadedFilePlaysWithItsControls() throws Exception {
        // REPLACE_EXISTING lets the copy succeed when a file of that name is already there.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Stadium clip.mp4");
        Files.copy(new File("stubs/site/media/clip_360.mp4").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The extras carry the copy's file URI, the title to show, a location text and the media
        // type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity.class)
                .putExtra("uri", Uri.fromFile(file).toString()).putExtra("title", "Stadium clip")
                .putExtra("path", "Internal storage/Download/CalvaTia").putExtra("type", "video");
        OfflinePlayerActivity offline = Robolectric.buildActivity(OfflinePlayerActivity.class, intent).setup().get();
        Player player = Host.readyPlayer(offline.findViewById(R.id.playerView));
        assertEquals("Stadium clip", ((TextView) offline.findViewById(R.id.videoTitle)).getText().toString());

        offline.findViewById(R.id.playPauseButton).performClick();
        assertFalse(player.getPlayWhenReady());
        SeekBar seek = offline.findViewById(R.id.playerSeekBar);
        // The listener is called directly, as if by a user drag. After the 200 ms idle, progress
        // 750 is expected to land at 1500 ms, within 50 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 750, true);
        Host.idleFor(java.time.Duration.ofMillis(200));
        assertEquals(1500, player.getCurrentPosition(), 50);
        offline.findViewById(R.id.playPauseButton).performClick();
        assertTrue(player.getPlayWhenReady());
        // Played to the end, play starts it again from the beginning.
        assertTrue(Host.idleUntil(() -> player.getPlaybackState() == Player.STATE_ENDED, 10000));
        // In state ENDED, play must start again. A position below 1500 once playing shows it went
        // back toward the start.
        offline.findViewById(R.id.playPauseButton).performClick();
        assertTrue(Host.idleUntil(player::isPlaying, 10000));
        assertTrue(player.getCurrentPosition() < 1500);

        View holder = offline.findViewById(R.id.fullPlayerHolder);
        offline.findViewById(R.id.fullscreenButton).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, offline.getRequestedOrientation());
        // In fullscreen the holder is moved out so that it shares the content root's parent.
        assertSame(offline.findViewById(R.id.contentRoot).getParent(), holder.getParent());
        // The first back only leaves fullscreen and puts the holder back inside the content root.
        // Only the second back finishes the activity.
        offline.findViewById(R.id.backButton).performClick();
        assertFalse(offline.isFinishing());
        assertSame(offline.findViewById(R.id.contentRoot), holder.getParent());
        offline.findViewById(R.id.backButton).performClick();
        assertTrue(offline.isFinishing());
    }
}
