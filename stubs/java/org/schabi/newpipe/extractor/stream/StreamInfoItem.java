// Stand-in for the NewPipe extractor's StreamInfoItem (the extractor is not served): one video
// of a search or channel list.
package org.schabi.newpipe.extractor.stream;

import org.json.JSONObject;
import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.SiteCatalogue;

import java.util.List;

/**
 * Builds a list item straight from one catalogue entry, with a single thumbnail and a single
 * avatar image, whereas the extractor fills its items from the service's pages through an items
 * collector.
 */
public class StreamInfoItem extends InfoItem {
    private final JSONObject video;
    private final List<Image> uploaderAvatars;

    private StreamInfoItem(JSONObject video, List<Image> thumbnails, List<Image> uploaderAvatars) {
        super(SiteCatalogue.urlOf(video), video.optString("title"), thumbnails);
        this.video = video;
        this.uploaderAvatars = uploaderAvatars;
    }

    public static StreamInfoItem from(JSONObject video) throws ExtractionException {
        return new StreamInfoItem(video, SiteCatalogue.images(video, "thumbnail"), SiteCatalogue.images(video, "channel_avatar"));
    }

    public String getUploaderName() {
        return video.optString("channel");
    }

    public String getUploaderUrl() {
        return video.optString("channel_url");
    }

    public long getDuration() {
        return video.optLong("duration", -1);
    }

    public long getViewCount() {
        return video.optLong("views", -1);
    }

    public String getTextualUploadDate() {
        return video.optString("uploaded");
    }

    public List<Image> getUploaderAvatars() {
        return uploaderAvatars;
    }
}
