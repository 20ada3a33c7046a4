package com.calvatia.vidmate.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.model.VideoItem;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The rules that the watch and list jobs rest on: the repository's shorts filter and de-duplication,
 * and the resolver's choice of stream and its alternative after a failed one.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPipeRulesTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    private static List<String> titles(List<VideoItem> items) {
        List<String> titles = new ArrayList<>();
        for (VideoItem item : items) titles.add(item.title);
        return titles;
    }

    @Test
    public void theRepositoryLeavesOutShortsAndRepeats() {
        NewPipeVideoRepository repository = new NewPipeVideoRepository();
        // A title tagged #shorts is left out; one that starts with "Shorts" is not.
        List<String> found = titles(repository.searchVideos("robot latte"));
        assertTrue(found.contains("Shorts: tiny robot dance"));
        assertFalse(found.contains("Latte art in thirty seconds #shorts"));

        // The channel page and the name searches find the same videos; each is listed once.
        List<VideoItem> channel = repository.getChannelVideos("https://www.youtube.com/channel/UCdailytechbytes02", "Daily Tech Bytes");
        HashSet<String> ids = new HashSet<>();
        for (VideoItem item : channel) assertTrue(item.id, ids.add(item.id));
        assertEquals(List.of("Budget phone review 2026", "How to speed up an old laptop", "Smart watch battery test",
                "Shorts: tiny robot dance", "Drone flight over the hills in 1440p"), titles(channel).subList(0, 5));
    }

    @Test
    public void theResolverPicksTheBestStreamAndAnotherAfterAFailure() throws Exception {
        String drone = "https://www.youtube.com/watch?v=dtb005";
        // On a current device MP4/AVC up to 1080p scores highest; 1440p gets a smaller bonus.
        NativeStream best = NewPipeStreamResolver.resolveWithNewPipeOnlyStream(drone);
        assertEquals(site.baseUrl + "/media/clip_1080.mp4", best.primaryUrl());
        NativeStream next = NewPipeStreamResolver.resolveNewPipeAlternative(drone, best.primaryUrl());
        assertEquals(site.baseUrl + "/media/clip_720.mp4", next.primaryUrl());
        // A link of another site is played as it is.
        assertEquals(site.baseUrl + "/media/clip_240.mp4",
                NewPipeStreamResolver.resolveForPlayback(site.baseUrl + "/media/clip_240.mp4").primaryUrl());
    }
}
