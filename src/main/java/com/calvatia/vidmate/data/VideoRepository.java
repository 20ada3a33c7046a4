/*
 * Contract for the app's video data source. The default methods fall back to plain search, ignore
 * the channel name, and return null for URL lookups unless an implementation overrides them.
 */
package com.calvatia.vidmate.data;

import com.calvatia.vidmate.model.CommentItem;
import com.calvatia.vidmate.model.VideoItem;

import java.util.List;

public interface VideoRepository {
    List<VideoItem> getHomeVideos();
    List<VideoItem> searchVideos(String query);
    default List<VideoItem> searchLatestVideos(String query) { return searchVideos(query); }
    List<VideoItem> getRelatedVideos(String videoId);
    List<CommentItem> getComments(String videoId);
    List<VideoItem> getChannelVideos(String channelId);
    default List<VideoItem> getChannelVideos(String channelId, String channelName) { return getChannelVideos(channelId); }
    default VideoItem getVideoFromUrl(String url) { return null; }
}
