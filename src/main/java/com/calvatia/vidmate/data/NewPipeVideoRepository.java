/*
 * Fetches video lists and single videos from the YouTube service through the NewPipe extractor and
 * turns them into VideoItem objects. The public lookups run through searchVideosInternal,
 * loadChannelVideosFromUrl or StreamInfo.getInfo. Each converted result is stored in itemMap by
 * id, and its channel name goes into channelNameById; getRelatedVideos and the one-argument
 * getChannelVideos later read these maps back. Shorts are dropped from every list, and methods
 * that run several searches merge them through addUnique. Extractor failures are caught and come
 * back as empty lists or null rather than as exceptions.
 */
package com.calvatia.vidmate.data;

import com.calvatia.vidmate.model.CommentItem;
import com.calvatia.vidmate.model.VideoItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.channel.ChannelInfo;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;
import org.schabi.newpipe.extractor.search.SearchInfo;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class NewPipeVideoRepository implements VideoRepository {

    /**
     * Service id passed to NewPipe.getService for every request made in this class.
     */
    private static final int YOUTUBE_SERVICE_ID = 0;
    /**
     * Used only by getComments, which returns this repository's fixed comment list.
     */
    private final SampleVideoRepository fallback = new SampleVideoRepository();
    /**
     * Cache of every VideoItem built here, keyed by item id; getRelatedVideos reads it to find the
     * current title. Each lookup adds or replaces entries, and nothing in this class removes them.
     */
    private final HashMap<String, VideoItem> itemMap = new HashMap<>();
    /**
     * Maps a channel id (the uploader URL, or the uploader name when the URL is blank) to its
     * display name, so getChannelVideos(String) can later search by name.
     */
    private final HashMap<String, String> channelNameById = new HashMap<>();

    @Override
    public List<VideoItem> getHomeVideos() {
        List<VideoItem> out = new ArrayList<>();
        // The four searches run one after another. seenVideos keeps only the first copy of a
        // video, so a clip returned by several queries appears once, at the position of the first
        // query that found it. A failing search adds nothing.
        HashSet<String> seenVideos = new HashSet<>();
        addUnique(out, seenVideos, searchLatestVideos("Bangladesh trending videos today"));
        addUnique(out, seenVideos, searchLatestVideos("latest music videos today"));
        addUnique(out, seenVideos, searchLatestVideos("latest viral videos today"));
        addUnique(out, seenVideos, searchLatestVideos("new popular videos today"));
        return out;
    }

    @Override
    public List<VideoItem> searchVideos(String query) {
        return searchVideosInternal(query, true);
    }

    @Override
    public List<VideoItem> searchLatestVideos(String query) {
        // A null or blank query is replaced by a generic phrase before any search runs.
        String cleanQuery = safe(query);
        if (cleanQuery.isEmpty()) cleanQuery = "latest trending videos today";

        // First try sorting by upload date.
        List<VideoItem> latest = searchVideosInternal(cleanQuery, false, "date");
        if (!latest.isEmpty()) return latest;

        // Second attempt drops the date sort. Unless the text already contains today, latest or
        // new (matched as substrings, so "news" counts), it appends " today latest". Example:
        // "cats" becomes "cats today latest", while "new songs" stays unchanged, which makes this
        // attempt the same as the last one.
        String q = cleanQuery.toLowerCase(Locale.US);
        String modified = cleanQuery;
        if (!q.contains("today") && !q.contains("latest") && !q.contains("new")) modified += " today latest";
        List<VideoItem> fallbackLatest = searchVideosInternal(modified, false, "");
        if (!fallbackLatest.isEmpty()) return fallbackLatest;
        // Last attempt is the plain query with no sort, and its result may still be empty.
        return searchVideosInternal(cleanQuery, false, "");
    }

    @Override
    public VideoItem getVideoFromUrl(String url) {
        String streamUrl = safe(url);
        // A blank URL returns null without calling the extractor.
        if (streamUrl.isEmpty()) return null;
        try {
            StreamInfo info = StreamInfo.getInfo(NewPipe.getService(YOUTUBE_SERVICE_ID), streamUrl);
            // The URL the extractor reports is preferred, so the id is derived from its form of
            // the link rather than from the caller's.
            String actualUrl = safe(info.getUrl());
            if (!actualUrl.isEmpty()) streamUrl = actualUrl;
            String id = videoIdFromUrl(streamUrl);
            String name = safe(info.getName());
            String uploader = safe(info.getUploaderName());
            String channelId = safe(info.getUploaderUrl());
            // Same fallback as in fromStreamInfoItem: when there is no uploader URL, the uploader
            // name serves as the channel id.
            if (channelId.isEmpty()) channelId = uploader;
            VideoItem item = new VideoItem(
                    id.isEmpty() ? streamUrl : id,
                    name.isEmpty() ? "YouTube Video" : name,
                    uploader.isEmpty() ? "YouTube" : uploader,
                    channelId,
                    bestThumbnail(info.getThumbnails()),
                    streamUrl,
                    safeDescription(info),
                    formatDuration(info.getDuration()),
                    formatViews(info.getViewCount()),
                    safeTextualUploadDate(info),
                    bestUploaderAvatarFromInfo(info)
            );
            // The item is cached so that later related and channel lookups can find it.
            itemMap.put(item.id, item);
            channelNameById.put(item.channelId, item.channelName);
            return item;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public List<VideoItem> getRelatedVideos(String videoId) {
        // Only videos already seen through this repository have a known title; for any other id a
        // generic query is used.
        VideoItem current = itemMap.get(videoId);
        String q = current == null ? "related videos" : current.title;
        List<VideoItem> base = searchVideosInternal(q, true);
        List<VideoItem> out = new ArrayList<>();
        // Removes the source video itself, matched by id, from the search results.
        for (VideoItem item : base) if (!item.id.equals(videoId)) out.add(item);
        return out;
    }

    @Override
    public List<VideoItem> getChannelVideos(String channelId) {
        // The remembered name may be null; the two-argument form treats null as empty.
        return getChannelVideos(channelId, channelNameById.get(channelId));
    }

    @Override
    public List<VideoItem> getChannelVideos(String channelId, String channelName) {
        List<VideoItem> out = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        String id = safe(channelId);
        String name = safe(channelName);
        // The channel page is loaded only when the id looks like a channel URL. After that, four
        // name-based searches add any videos not yet seen.
        if (isYouTubeChannelUrl(id)) addUnique(out, seen, loadChannelVideosFromUrl(id));
        if (!name.isEmpty()) {
            addUnique(out, seen, searchVideosInternal(name + " latest videos", false));
            addUnique(out, seen, searchVideosInternal(name + " new videos", false));
            addUnique(out, seen, searchVideosInternal(name + " popular videos", false));
            addUnique(out, seen, searchVideosInternal(name, false));
        }
        // Last resort for an id that is not a URL, such as an uploader name: it searches "<id>
        // videos", but only when every earlier step returned nothing.
        if (out.isEmpty() && !id.isEmpty() && !id.startsWith("http")) addUnique(out, seen, searchVideosInternal(id + " videos", false));
        return out;
    }

    @Override
    public List<CommentItem> getComments(String videoId) {
        return fallback.getComments(videoId);
    }

    private List<VideoItem> loadChannelVideosFromUrl(String channelUrl) {
        List<VideoItem> out = new ArrayList<>();
        try {
            ChannelInfo channelInfo = ChannelInfo.getInfo(NewPipe.getService(YOUTUBE_SERVICE_ID), channelUrl);
            collectStreamItems(out, channelInfo);
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * Pulls the item list out of an extractor result without depending on its exact type. It tries
     * getRelatedItems, then getInitialPage().getItems(), then getItems, each found by name at
     * runtime, and stops at the first that returns non-null. A result that is not a List is
     * ignored. Only StreamInfoItem entries that are not Shorts are converted, appended to out and
     * cached.
     */
    private void collectStreamItems(List<VideoItem> out, Object result) {
        if (result == null) return;
        Object items = null;
        try {
            Method method = result.getClass().getMethod("getRelatedItems");
            items = method.invoke(result);
        } catch (Throwable ignored) {}
        if (items == null) {
            try {
                Method method = result.getClass().getMethod("getInitialPage");
                Object page = method.invoke(result);
                if (page != null) {
                    Method itemsMethod = page.getClass().getMethod("getItems");
                    items = itemsMethod.invoke(page);
                }
            } catch (Throwable ignored) {}
        }
        if (items == null) {
            try {
                Method method = result.getClass().getMethod("getItems");
                items = method.invoke(result);
            } catch (Throwable ignored) {}
        }
        if (!(items instanceof List)) return;
        for (Object obj : (List<?>) items) {
            if (obj instanceof StreamInfoItem) {
                VideoItem item = fromStreamInfoItem((StreamInfoItem) obj);
                if (item != null && !isShorts(item)) {
                    out.add(item);
                    itemMap.put(item.id, item);
                    channelNameById.put(item.channelId, item.channelName);
                }
            }
        }
    }

    private List<VideoItem> searchVideosInternal(String query, boolean useDefaultFilters) { return searchVideosInternal(query, useDefaultFilters, ""); }

    /**
     * Runs one extractor search limited to the "videos" content filter, using the given sort
     * filter (blank means no sort). A null or blank query becomes "trending videos". Results are
     * converted, Shorts are dropped and each kept item is cached; any failure returns a new empty
     * list.
     */
    private List<VideoItem> searchVideosInternal(String query, boolean useDefaultFilters, String sortFilter) {
        String q = query;
        if (q == null || q.trim().isEmpty()) q = "trending videos";
        try {
            SearchQueryHandler qh = NewPipe.getService(YOUTUBE_SERVICE_ID).getSearchQHFactory().fromQuery(
                    q.trim(),
                    Collections.singletonList("videos"),
                    safe(sortFilter)
            );
            SearchInfo info = SearchInfo.getInfo(NewPipe.getService(YOUTUBE_SERVICE_ID), qh);
            List<VideoItem> items = new ArrayList<>();
            for (InfoItem related : info.getRelatedItems()) {
                if (related instanceof StreamInfoItem) {
                    VideoItem item = fromStreamInfoItem((StreamInfoItem) related);
                    if (item == null) continue;
                    if (isShorts(item)) continue;
                    items.add(item);
                    itemMap.put(item.id, item);
                    channelNameById.put(item.channelId, item.channelName);
                }
            }
            return items;
        } catch (Throwable ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Appends the items from source whose key has not been seen before, keeping source order. The
     * key is the id, or the stream URL when the id is null or empty; items with no key are
     * skipped. Example: ids a,b followed by b,c give a,b,c.
     */
    private void addUnique(List<VideoItem> target, HashSet<String> seen, List<VideoItem> source) {
        if (source == null) return;
        for (VideoItem item : source) {
            String key = item.id == null || item.id.isEmpty() ? item.streamUrl : item.id;
            if (key == null || seen.contains(key)) continue;
            seen.add(key);
            target.add(item);
        }
    }

    /**
     * Heuristic check on the lowercased URL and title for a "/shorts/" path, a "#shorts" tag, or
     * the word shorts between spaces or at the end of the title. Example: "Funny cats shorts"
     * matches, but "shortstop drills" does not.
     */
    private boolean isShorts(VideoItem item) {
        String url = safe(item.streamUrl).toLowerCase();
        String title = safe(item.title).toLowerCase();
        return url.contains("/shorts/") || title.contains("#shorts") || title.contains(" shorts ") || title.endsWith(" shorts");
    }

    /**
     * Builds a VideoItem from a search or channel entry and returns null when the entry has no
     * URL. The id falls back to the full URL, blank titles and uploaders get placeholder text, and
     * the description is left empty.
     */
    private VideoItem fromStreamInfoItem(StreamInfoItem item) {
        String url = safe(item.getUrl());
        if (url.isEmpty()) return null;
        String id = videoIdFromUrl(url);
        String name = safe(item.getName());
        String channel = safe(item.getUploaderName());
        String channelId = safe(item.getUploaderUrl());
        if (channelId.isEmpty()) channelId = channel;
        return new VideoItem(
                id.isEmpty() ? url : id,
                name.isEmpty() ? "YouTube Video" : name,
                channel.isEmpty() ? "YouTube" : channel,
                channelId,
                bestThumbnail(item.getThumbnails()),
                url,
                "",
                formatDuration(item.getDuration()),
                formatViews(item.getViewCount()),
                extractUploadDate(item),
                bestUploaderAvatar(item)
        );
    }

    /**
     * Scans backward and returns the URL of the last image whose URL is non-blank. Returns empty
     * when the list is null, empty or holds only blank URLs.
     */
    private static String bestThumbnail(List<Image> images) {
        if (images == null || images.isEmpty()) return "";
        String best = "";
        for (int i = images.size() - 1; i >= 0; i--) {
            String url = safe(images.get(i).getUrl());
            if (!url.isEmpty()) {
                best = url;
                break;
            }
        }
        return best;
    }

    /**
     * Both avatar getters are looked up by name at runtime, so a missing method simply moves on. A
     * non-empty URL from getUploaderAvatars wins, then the value of getUploaderAvatarUrl, then an
     * empty string.
     */
    private static String bestUploaderAvatar(StreamInfoItem item) {
        if (item == null) return "";
        try {
            Method method = item.getClass().getMethod("getUploaderAvatars");
            Object avatars = method.invoke(item);
            if (avatars instanceof List) {
                String best = bestThumbnail((List<Image>) avatars);
                if (!best.isEmpty()) return best;
            }
        } catch (Throwable ignored) {}
        try {
            Method method = item.getClass().getMethod("getUploaderAvatarUrl");
            Object url = method.invoke(item);
            return url == null ? "" : url.toString().trim();
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Case-insensitive match against four channel URL shapes: /channel/, /c/, /user/ and /@
     * handles.
     */
    private static boolean isYouTubeChannelUrl(String url) {
        String u = safe(url).toLowerCase();
        return u.contains("youtube.com/channel/") || u.contains("youtube.com/c/") || u.contains("youtube.com/user/") || u.contains("youtube.com/@");
    }

    private static String videoIdFromUrl(String url) {
        int index = url.indexOf("v=");
        if (index >= 0) {
            String id = url.substring(index + 2);
            int amp = id.indexOf('&');
            if (amp >= 0) id = id.substring(0, amp);
            return id;
        }
        int slash = url.lastIndexOf('/');
        return slash >= 0 ? url.substring(slash + 1) : url;
    }

    /**
     * A zero or negative value shows "--:--". Example: 3725 s gives h=1, m=2, s=5, so "1:02:05";
     * 596 s gives "9:56".
     */
    private static String formatDuration(long seconds) {
        if (seconds <= 0) return "--:--";
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * A negative count gives an empty string; larger counts are scaled to one decimal with B, M or
     * K. Example: 2,400,000 gives "2.4M views", and 950 gives "950 views".
     */
    private static String formatViews(long views) {
        if (views < 0) return "";
        if (views >= 1000000000L) return String.format(Locale.US, "%.1fB views", views / 1000000000.0);
        if (views >= 1000000L) return String.format(Locale.US, "%.1fM views", views / 1000000.0);
        if (views >= 1000L) return String.format(Locale.US, "%.1fK views", views / 1000.0);
        return views + " views";
    }

    /**
     * Reads the textual upload date by reflection; a missing method, a null value or an error
     * yields an empty string.
     */
    private static String extractUploadDate(StreamInfoItem item) {
        try {
            Method method = item.getClass().getMethod("getTextualUploadDate");
            Object date = method.invoke(item);
            return date == null ? "" : date.toString().trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The description comes from getDescription. If that object has getContent, its text is used;
     * otherwise its toString is used. A failure at the outer step returns empty.
     */
    private static String safeDescription(StreamInfo info) {
        try {
            Method method = info.getClass().getMethod("getDescription");
            Object desc = method.invoke(info);
            if (desc == null) return "";
            try {
                Method content = desc.getClass().getMethod("getContent");
                Object text = content.invoke(desc);
                return text == null ? "" : text.toString().trim();
            } catch (Throwable ignored) {
                return desc.toString().trim();
            }
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Same reflective pattern as extractUploadDate, applied to the full stream info.
     */
    private static String safeTextualUploadDate(StreamInfo info) {
        try {
            Method method = info.getClass().getMethod("getTextualUploadDate");
            Object date = method.invoke(info);
            return date == null ? "" : date.toString().trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Unlike bestUploaderAvatar, a list from getUploaderAvatars is returned even when it yields an
     * empty URL. getUploaderAvatarUrl is tried only when the first getter is missing, fails or
     * returns something that is not a list.
     */
    private static String bestUploaderAvatarFromInfo(StreamInfo info) {
        try {
            Method method = info.getClass().getMethod("getUploaderAvatars");
            Object avatars = method.invoke(info);
            if (avatars instanceof List) return bestThumbnail((List<Image>) avatars);
        } catch (Throwable ignored) {}
        try {
            Method method = info.getClass().getMethod("getUploaderAvatarUrl");
            Object actualUrl = method.invoke(info);
            return actualUrl == null ? "" : actualUrl.toString().trim();
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Null-safe trim used throughout, so blank values can be tested with isEmpty.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
