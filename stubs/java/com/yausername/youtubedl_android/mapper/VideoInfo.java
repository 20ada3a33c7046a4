// Stand-in for youtubedl-android's VideoInfo mapper: the fields of yt-dlp's -J output that the app
// reads.
package com.yausername.youtubedl_android.mapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfo {
    private final JSONObject json;

    public VideoInfo(JSONObject json) {
        this.json = json;
    }

    public String getUrl() {
        return json.optString("url", null);
    }

    public String getThumbnail() {
        return json.optString("thumbnail", null);
    }

    public List<VideoFormat> getFormats() {
        List<VideoFormat> formats = new ArrayList<>();
        // A missing formats array gives an empty list here, where the library's mapped field stays
        // null.
        JSONArray array = json.optJSONArray("formats");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject format = array.optJSONObject(i);
            if (format != null) formats.add(new VideoFormat(format));
        }
        return formats;
    }
}
