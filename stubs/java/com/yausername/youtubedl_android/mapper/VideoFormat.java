// Stand-in for youtubedl-android's VideoFormat mapper: one entry of yt-dlp's "formats" list.
package com.yausername.youtubedl_android.mapper;

import org.json.JSONObject;

/**
 * Each getter reads its key from the wrapped yt-dlp format JSON on every call, giving null or 0
 * when the key is absent.
 */
public class VideoFormat {
    private final JSONObject json;

    public VideoFormat(JSONObject json) {
        this.json = json;
    }

    public String getFormatId() {
        return json.optString("format_id", null);
    }

    public String getFormatNote() {
        return json.optString("format_note", null);
    }

    public String getExt() {
        return json.optString("ext", null);
    }

    public String getUrl() {
        return json.optString("url", null);
    }

    public String getProtocol() {
        return json.optString("protocol", null);
    }

    public int getWidth() {
        return json.optInt("width", 0);
    }

    public int getHeight() {
        return json.optInt("height", 0);
    }

    public String getVcodec() {
        return json.optString("vcodec", null);
    }

    public String getAcodec() {
        return json.optString("acodec", null);
    }

    public int getAbr() {
        return json.optInt("abr", 0);
    }

    public long getFileSize() {
        return json.optLong("filesize", 0L);
    }

    public long getFilesizeApprox() {
        return json.optLong("filesize_approx", 0L);
    }
}
