/*
 * Fetches a StreamInfo for a video's stream URL and copies the description, counts, upload date
 * and up to ten comments into a Details holder. Every field is read by reflection through
 * invokeObject, so a missing getter yields null, which the helpers turn into "" or -1 rather than
 * an exception. Counts pass through formatCount, where -1 becomes blank text. load does the
 * extraction on the calling thread and returns only when it ends or fails.
 */
package com.calvatia.vidmate.data;

import com.calvatia.vidmate.model.CommentItem;
import com.calvatia.vidmate.model.VideoItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.stream.StreamInfo;

/**
 * Loads extra video details through the NewPipe extractor. Every field is optional;
 * if a field cannot be read, this class returns blank values instead of failing.
 */
public final class VideoDetailsLoader {

    /**
     * Mutable result holder; its defaults are what the caller sees for any field that could not be
     * read.
     */
    public static final class Details {
        public String description = "";
        public String viewsText = "";
        public String likeText = "";
        public String commentCountText = "";
        public String publishedText = "";
        public List<CommentItem> comments = new ArrayList<>();
    }

    private static final int YOUTUBE_SERVICE_ID = 0;

    private VideoDetailsLoader() {
    }

    public static Details load(VideoItem item) {
        Details details = new Details();
        if (item == null || item.streamUrl == null || item.streamUrl.trim().isEmpty()) {
            return details;
        }

        try {
            StreamingService service = NewPipe.getService(YOUTUBE_SERVICE_ID);
            StreamInfo info = StreamInfo.getInfo(service, item.streamUrl);

            details.description = extractDescription(info);
            details.viewsText = formatViews(readLong(info, "getViewCount"));
            details.likeText = formatCount(readLong(info, "getLikeCount"));
            details.commentCountText = formatCount(readLong(info, "getCommentCount"));
            details.publishedText = readString(info, "getTextualUploadDate");
            // The textual upload date is preferred; when it is blank, the toString of the raw
            // getUploadDate value is used instead.
            if (details.publishedText.isEmpty()) {
                details.publishedText = readString(info, "getUploadDate");
            }
            details.comments = extractCommentsReflectively(info);
        } catch (Throwable ignored) {
            // On extraction failure the fields keep whatever was already filled in.
        }

        return details;
    }

    private static String extractDescription(StreamInfo info) {
        try {
            Method method = info.getClass().getMethod("getDescription");
            Object value = method.invoke(info);
            if (value == null) return "";

            // Prefer getContent() when the description is an object exposing it.
            String content = invokeString(value, "getContent");
            if (!content.isEmpty()) return content;
            // Reached when getContent is absent or blank, so a plain String description is
            // returned as it is.
            return value.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Both sources feed one list, and the ten-item cap checked in the append helpers means items
     * from getComments fill it first.
     */
    private static List<CommentItem> extractCommentsReflectively(StreamInfo info) {
        List<CommentItem> comments = new ArrayList<>();

        try {
            Object commentObject = invokeObject(info, "getComments");
            appendCommentsFromObject(comments, commentObject);
        } catch (Throwable ignored) {
        }

        // Related items are scanned too; only objects that look like comments are kept.
        try {
            Object related = invokeObject(info, "getRelatedItems");
            appendCommentsFromObject(comments, related);
        } catch (Throwable ignored) {
        }

        return comments;
    }

    private static void appendCommentsFromObject(List<CommentItem> comments, Object object) {
        if (object == null || comments.size() >= 10) return;

        // Only Iterable values are scanned; a value of any other type adds nothing.
        if (object instanceof Iterable) {
            Iterable<?> iterable = (Iterable<?>) object;
            Iterator<?> iterator = iterable.iterator();
            while (iterator.hasNext() && comments.size() < 10) {
                appendSingleComment(comments, iterator.next());
            }
        }
    }

    private static void appendSingleComment(List<CommentItem> comments, Object item) {
        if (item == null || comments.size() >= 10) return;

        // Objects are accepted by class name alone: any class whose lowercased fully qualified
        // name contains "comment" is treated as a comment, and all others are skipped.
        String className = item.getClass().getName().toLowerCase();
        if (!className.contains("comment")) return;

        // Each getter is tried in order and the first non-blank trimmed result wins; if none
        // answers, the author is "User".
        String author = firstNonEmpty(
                invokeString(item, "getUploaderName"),
                invokeString(item, "getAuthorName"),
                invokeString(item, "getName"),
                "User"
        );

        String text = firstNonEmpty(
                invokeString(item, "getCommentText"),
                invokeString(item, "getTextualContent"),
                invokeString(item, "getContent"),
                invokeString(item, "getText"),
                ""
        );

        // A comment with no readable text is dropped even when an author was found.
        if (!text.trim().isEmpty()) {
            comments.add(new CommentItem(author, text.trim()));
        }
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included; any lookup or
     * invocation error gives null.
     */
    private static Object invokeObject(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String invokeString(Object target, String methodName) {
        try {
            Object value = invokeObject(target, methodName);
            // toString and trim are applied to whatever the getter returned, so non-String values
            // such as numbers or dates become text.
            return value == null ? "" : value.toString().trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String readString(Object target, String methodName) {
        return invokeString(target, methodName);
    }

    private static long readLong(Object target, String methodName) {
        try {
            Object value = invokeObject(target, methodName);
            // Numbers are truncated by longValue; any other value must parse as a plain decimal
            // long, so "1,234" or "1.2K" falls through to -1.
            if (value instanceof Number) return ((Number) value).longValue();
            if (value != null) return Long.parseLong(value.toString());
        } catch (Throwable ignored) {
        }
        return -1L;
    }

    /**
     * Returns the first value that is non-null and not blank, trimmed, or "" when all are blank;
     * callers pass their default as the last value.
     */
    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) return value.trim();
        }
        return "";
    }

    private static String formatViews(long count) {
        String compact = formatCount(count);
        // Example: 1500 gives "1.5K views"; an unknown count of -1 gives "" with no suffix.
        return compact.isEmpty() ? "" : compact + " views";
    }

    /**
     * A negative count means unknown and gives "". Examples: 999 gives "999", 1500 gives "1.5K",
     * 999960 gives "1.0M", 2345678 gives "2.3M". String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    private static String formatCount(long count) {
        if (count < 0) return "";
        // Thresholds sit at 999,950 of the smaller unit so that values which would round to 1000.0
        // there move up a unit instead; e.g. 999,949 gives "999.9K".
        if (count >= 999_950_000L) return String.format("%.1fB", count / 1_000_000_000D);
        if (count >= 999_950L) return String.format("%.1fM", count / 1_000_000D);
        if (count >= 1_000L) return String.format("%.1fK", count / 1_000D);
        return String.valueOf(count);
    }
}
