// Stand-in for the NewPipe extractor's StreamInfo (the extractor is not served): a watch or
// shorts URL answered from its catalogue entry, with stream URLs on the stand-in site. An unknown
// video or an unreachable site throws, as the extractor does.
package org.schabi.newpipe.extractor.stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.SiteCatalogue;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a video's details and stream lists from its catalogue entry and ignores the service
 * argument, unlike the extractor, which extracts through that service.
 */
public class StreamInfo {
    private final JSONObject video;
    private final List<VideoStream> videoStreams = new ArrayList<>();
    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<Image> thumbnails;
    private final List<Image> uploaderAvatars;

    private StreamInfo(JSONObject video) throws ExtractionException {
        this.video = video;
        JSONArray videos = video.optJSONArray("video");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject s = videos.optJSONObject(i);
            // Each video stream is fixed here as mp4 and avc1, and each audio stream below as m4a,
            // whatever the entry holds, whereas the extractor reports each stream's own format.
            videoStreams.add(new VideoStream(SiteCatalogue.absolute(s.optString("url")), s.optInt("height") + "p", "mp4", "avc1"));
        }
        JSONArray audios = video.optJSONArray("audio");
        for (int i = 0; audios != null && i < audios.length(); i++) {
            JSONObject s = audios.optJSONObject(i);
            audioStreams.add(new AudioStream(SiteCatalogue.absolute(s.optString("url")), "m4a", s.optInt("bitrate")));
        }
        thumbnails = SiteCatalogue.images(video, "thumbnail");
        uploaderAvatars = SiteCatalogue.images(video, "channel_avatar");
    }

    public static StreamInfo getInfo(StreamingService service, String url) throws ExtractionException {
        return new StreamInfo(SiteCatalogue.find(url));
    }

    public String getUrl() {
        return SiteCatalogue.urlOf(video);
    }

    public String getName() {
        return video.optString("title");
    }

    public String getUploaderName() {
        return video.optString("channel");
    }

    public String getUploaderUrl() {
        return video.optString("channel_url");
    }

    public List<Image> getThumbnails() {
        return thumbnails;
    }

    public List<Image> getUploaderAvatars() {
        return uploaderAvatars;
    }

    public long getDuration() {
        return video.optLong("duration", 0);
    }

    public long getViewCount() {
        return video.optLong("views", -1);
    }

    public long getLikeCount() {
        return video.optLong("likes", -1);
    }

    public Description getDescription() {
        return new Description(video.optString("description"));
    }

    public String getTextualUploadDate() {
        return video.optString("uploaded");
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }
}
