/*
 * Serves a fixed in-memory catalogue of eight sample videos built in the constructor. The home
 * list is a copy of the whole catalogue, and search, related and channel lookups filter it. Search
 * and channel lookups fall back to the whole catalogue when the filter matches nothing, so they
 * always return a non-empty list. Comments are a constant set that does not depend on the video.
 */
package com.calvatia.vidmate.data;

import com.calvatia.vidmate.model.CommentItem;
import com.calvatia.vidmate.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class SampleVideoRepository implements VideoRepository {
    /**
     * Insertion order here is the order every list method returns.
     */
    private final List<VideoItem> videos = new ArrayList<>();

    public SampleVideoRepository() {
        add("big_buck_bunny", "Big Buck Bunny - 4K Animation Short Film", "Blender Foundation", "blender",
                "https://i.ytimg.com/vi/aqz-KE-bpKQ/hqdefault.jpg",
                "https://www.youtube.com/watch?v=aqz-KE-bpKQ",
                "A classic open movie sample. Used here to test stable playback, related videos and download flow.",
                "9:56", "2.4M views");
        add("sintel", "Sintel - Epic Open Movie", "Blender Foundation", "blender",
                "https://i.ytimg.com/vi/eRsGyueVLvQ/hqdefault.jpg",
                "https://www.youtube.com/watch?v=eRsGyueVLvQ",
                "Open movie sample for full player testing.",
                "14:48", "1.1M views");
        add("tears_of_steel", "Tears of Steel - Sci-Fi Short Movie", "Blender Foundation", "blender",
                "https://i.ytimg.com/vi/R6MlUcmOul8/hqdefault.jpg",
                "https://www.youtube.com/watch?v=R6MlUcmOul8",
                "A sci-fi short movie sample with a direct MP4 stream.",
                "12:14", "980K views");
        add("elephants_dream", "Elephants Dream - Open Movie", "Orange Open Movie", "orange",
                "https://i.ytimg.com/vi/eFQxRd0isAQ/hqdefault.jpg",
                "https://www.youtube.com/watch?v=eFQxRd0isAQ",
                "Animation sample video for channel and player tests.",
                "10:54", "700K views");
        add("for_bigger_blazes", "For Bigger Blazes - HD Trailer", "Google Samples", "google",
                "https://i.ytimg.com/vi/aqz-KE-bpKQ/hqdefault.jpg",
                "https://www.youtube.com/watch?v=aqz-KE-bpKQ",
                "Short HD trailer sample.",
                "0:15", "540K views");
        add("for_bigger_escapes", "For Bigger Escapes - Trailer", "Google Samples", "google",
                "https://i.ytimg.com/vi/aqz-KE-bpKQ/hqdefault.jpg",
                "https://www.youtube.com/watch?v=aqz-KE-bpKQ",
                "Fast loading sample for testing.",
                "0:15", "430K views");
        add("for_bigger_fun", "For Bigger Fun - Sample Clip", "Google Samples", "google",
                "https://i.ytimg.com/vi/aqz-KE-bpKQ/hqdefault.jpg",
                "https://www.youtube.com/watch?v=aqz-KE-bpKQ",
                "Another sample clip for related list.",
                "1:00", "360K views");
        add("subaru", "Subaru Outback On Street And Dirt", "Car Channel", "cars",
                "https://i.ytimg.com/vi/aqz-KE-bpKQ/hqdefault.jpg",
                "https://www.youtube.com/watch?v=aqz-KE-bpKQ",
                "Car sample video for testing channel list.",
                "0:31", "210K views");
    }

    /**
     * Wraps the nine values in a VideoItem and appends it to the catalogue.
     */
    private void add(String id, String title, String channelName, String channelId, String thumbnailUrl, String streamUrl, String description, String duration, String views) {
        videos.add(new VideoItem(id, title, channelName, channelId, thumbnailUrl, streamUrl, description, duration, views));
    }

    @Override
    public List<VideoItem> getHomeVideos() {
        // Returns a copy, so callers can change the list without changing the catalogue.
        return new ArrayList<>(videos);
    }

    @Override
    public List<VideoItem> searchVideos(String query) {
        // A null or blank query returns the whole catalogue.
        if (query == null || query.trim().isEmpty()) return getHomeVideos();
        // The query is lowercased but not trimmed, so surrounding spaces take part in the
        // substring match. Example: "movie" matches four entries through their titles or
        // descriptions.
        String q = query.toLowerCase();
        List<VideoItem> out = new ArrayList<>();
        for (VideoItem item : videos) {
            if (item.title.toLowerCase().contains(q)
                    || item.channelName.toLowerCase().contains(q)
                    || item.description.toLowerCase().contains(q)) {
                out.add(item);
            }
        }
        // When nothing matches, the whole catalogue is returned instead of an empty list.
        return out.isEmpty() ? getHomeVideos() : out;
    }

    @Override
    public List<VideoItem> getRelatedVideos(String videoId) {
        List<VideoItem> out = new ArrayList<>();
        // Returns every other sample in catalogue order; an unknown id returns all eight.
        for (VideoItem item : videos) if (!item.id.equals(videoId)) out.add(item);
        return out;
    }

    @Override
    public List<VideoItem> getChannelVideos(String channelId) {
        List<VideoItem> out = new ArrayList<>();
        // Exact, case-sensitive channel id match. Example: "google" gives three entries, while an
        // unknown id gives the whole catalogue.
        for (VideoItem item : videos) if (item.channelId.equals(channelId)) out.add(item);
        return out.isEmpty() ? getHomeVideos() : out;
    }

    @Override
    public List<CommentItem> getComments(String videoId) {
        // Returns the same three comments for every videoId, in a new list on each call.
        List<CommentItem> comments = new ArrayList<>();
        comments.add(new CommentItem("Viewer One", "Video ta smooth play hocche."));
        comments.add(new CommentItem("Viewer Two", "Download flow and related video list test comment."));
        comments.add(new CommentItem("Viewer Three", "Next step e real YouTube data source add kora jabe."));
        return comments;
    }
}
