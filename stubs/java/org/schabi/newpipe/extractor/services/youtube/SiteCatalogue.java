// Part of the NewPipe extractor stand-in (the extractor is not served and YouTube is not
// reachable here): reads the catalogue of the stand-in video site (stubs/site/catalogue.json)
// through NewPipe's Downloader, and answers searches, watch pages and channel pages from it.
// The site's base URL is the system property "site.base.url".
package org.schabi.newpipe.extractor.services.youtube;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SiteCatalogue {
    private SiteCatalogue() {
    }

    public static String baseUrl() throws ExtractionException {
        String base = System.getProperty("site.base.url", "").trim();
        if (base.isEmpty()) throw new ExtractionException("site.base.url is not set");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** A path of the site as an absolute URL; absolute URLs stay as they are. */
    public static String absolute(String path) throws ExtractionException {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return baseUrl() + "/" + path;
    }

    /** The image that the entry names under the key, on the site, as the extractor lists images. */
    public static List<Image> images(JSONObject video, String key) throws ExtractionException {
        return Collections.singletonList(new Image(absolute(video.optString(key))));
    }

    public static List<JSONObject> videos() throws ExtractionException {
        try {
            Response response = NewPipe.getDownloader().get(baseUrl() + "/catalogue.json");
            if (response.responseCode() != 200) {
                throw new ExtractionException("Catalogue answered HTTP " + response.responseCode());
            }
            JSONArray array = new JSONObject(response.responseBody()).getJSONArray("videos");
            List<JSONObject> videos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) videos.add(array.getJSONObject(i));
            return videos;
        } catch (ExtractionException e) {
            throw e;
        } catch (Exception e) {
            throw new ExtractionException("Could not read the catalogue", e);
        }
    }

    /** The watch URL by which lists name every entry, shorts included. */
    public static String urlOf(JSONObject video) {
        return "https://www.youtube.com/watch?v=" + video.optString("id");
    }

    /** The video id of a watch, shorts or youtu.be URL, or "" for any other URL. */
    public static String idFromUrl(String url) {
        if (url == null) return "";
        String id = "";
        int v = url.indexOf("v=");
        if (url.contains("/watch") && v >= 0) id = url.substring(v + 2);
        else if (url.contains("/shorts/")) id = url.substring(url.indexOf("/shorts/") + 8);
        else if (url.contains("youtu.be/")) id = url.substring(url.indexOf("youtu.be/") + 9);
        for (char stop : new char[]{'&', '?', '#', '/'}) {
            int at = id.indexOf(stop);
            if (at >= 0) id = id.substring(0, at);
        }
        return id;
    }

    public static JSONObject find(String url) throws ExtractionException {
        String id = idFromUrl(url);
        if (!id.isEmpty()) {
            for (JSONObject video : videos()) if (id.equals(video.optString("id"))) return video;
        }
        throw new ExtractionException("Content not available: " + url);
    }

    /**
     * Videos whose title, channel or description hold a word of the query (of two letters or
     * more), most matched words first; sort "date" orders by upload time, newest first.
     */
    public static List<JSONObject> search(String query, String sortFilter) throws ExtractionException {
        List<String> words = new ArrayList<>();
        for (String word : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= 2) words.add(word);
        }
        Map<JSONObject, Integer> scores = new LinkedHashMap<>();
        for (JSONObject video : videos()) {
            String text = (video.optString("title") + " " + video.optString("channel") + " "
                    + video.optString("description")).toLowerCase(Locale.ROOT);
            int score = 0;
            for (String word : words) if (text.contains(word)) score++;
            if (score > 0) scores.put(video, score);
        }
        List<JSONObject> found = new ArrayList<>(scores.keySet());
        if ("date".equals(sortFilter)) {
            found.sort((a, b) -> b.optString("upload_time").compareTo(a.optString("upload_time")));
        } else {
            found.sort((a, b) -> scores.get(b) - scores.get(a));
        }
        return found;
    }

    /** The channel's videos tab: its entries, shorts left out. */
    public static List<JSONObject> channel(String channelUrl) throws ExtractionException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject video : videos()) {
            if (channelUrl.equalsIgnoreCase(video.optString("channel_url")) && !video.optBoolean("shorts")) out.add(video);
        }
        if (out.isEmpty()) throw new ExtractionException("Channel not found: " + channelUrl);
        return out;
    }
}
