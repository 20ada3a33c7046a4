/*
 * Holds one video's listing and playback details as immutable strings. The two shorter
 * constructors delegate to the longest one, passing empty published text and an empty avatar URL.
 * Only those two fields are turned from null into empty text; every other field keeps what the
 * caller passes, null included.
 */
package com.calvatia.vidmate.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public final String id;
    public final String title;
    public final String channelName;
    public final String channelId;
    public final String channelAvatarUrl;
    public final String thumbnailUrl;
    public final String streamUrl;
    public final String description;
    public final String durationText;
    public final String viewsText;
    public final String publishedText;

    public VideoItem(String id, String title, String channelName, String channelId, String thumbnailUrl, String streamUrl, String description, String durationText, String viewsText) {
        this(id, title, channelName, channelId, thumbnailUrl, streamUrl, description, durationText, viewsText, "", "");
    }

    public VideoItem(String id, String title, String channelName, String channelId, String thumbnailUrl, String streamUrl, String description, String durationText, String viewsText, String publishedText) {
        this(id, title, channelName, channelId, thumbnailUrl, streamUrl, description, durationText, viewsText, publishedText, "");
    }

    /**
     * Arguments come in a different order from the field declarations: thumbnail before stream
     * URL, and the avatar URL last.
     */
    public VideoItem(String id, String title, String channelName, String channelId, String thumbnailUrl, String streamUrl, String description, String durationText, String viewsText, String publishedText, String channelAvatarUrl) {
        this.id = id;
        this.title = title;
        this.channelName = channelName;
        this.channelId = channelId;
        this.thumbnailUrl = thumbnailUrl;
        this.streamUrl = streamUrl;
        this.description = description;
        this.durationText = durationText;
        this.viewsText = viewsText;
        this.publishedText = publishedText == null ? "" : publishedText;
        this.channelAvatarUrl = channelAvatarUrl == null ? "" : channelAvatarUrl;
    }
}
