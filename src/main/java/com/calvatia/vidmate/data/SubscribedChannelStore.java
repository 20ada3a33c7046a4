/*
 * Keeps the subscribed channels as one JSON array string under a single SharedPreferences entry.
 * Every read parses the whole array into Channel objects. Every change (toggle, removeChannel)
 * reads the current list, builds a new list and writes all of it back through save. Entries are
 * matched by a key that channelKey derives from the channel id, or from the lowercased name when
 * there is no id.
 */
package com.calvatia.vidmate.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvatia.vidmate.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubscribedChannelStore {

    private static final String PREF = "subscribed_channels_pref";
    private static final String KEY = "channels";

    private SubscribedChannelStore() {
    }

    /**
     * Immutable record of one subscription; both constructors turn null fields into empty strings,
     * so callers can compare and display them without null checks.
     */
    public static final class Channel {
        public final String key;
        public final String id;
        public final String name;
        public final String avatarUrl;

        public Channel(String key, String id, String name) {
            this(key, id, name, "");
        }

        public Channel(String key, String id, String name, String avatarUrl) {
            this.key = key == null ? "" : key;
            this.id = id == null ? "" : id;
            this.name = name == null ? "" : name;
            this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
        }
    }

    /**
     * Builds the key the same way toggle stores it, then scans the saved list; a VideoItem with a
     * blank id and a blank name matches a stored "unknown_channel" entry.
     */
    public static boolean isSubscribed(Context context, VideoItem item) {
        if (context == null || item == null) return false;

        String key = channelKey(item.channelId, item.channelName);
        List<Channel> channels = getSubscribedChannels(context);

        for (Channel channel : channels) {
            if (key.equals(channel.key)) return true;
        }

        return false;
    }

    public static boolean toggle(Context context, VideoItem item) {
        if (context == null || item == null) return false;

        List<Channel> channels = getSubscribedChannels(context);
        String key = channelKey(item.channelId, item.channelName);

        boolean subscribed = false;
        List<Channel> updated = new ArrayList<>();

        // Every entry with the key is dropped, not just the first, so one unsubscribe also clears
        // any duplicates left in storage.
        for (Channel channel : channels) {
            if (key.equals(channel.key)) {
                subscribed = true;
            } else {
                updated.add(channel);
            }
        }

        // A new subscription goes to the front, so the list is newest first. A blank name becomes
        // "YouTube Channel" so that getSubscribedChannels, which skips blank names, still reads
        // the entry back.
        if (!subscribed) {
            updated.add(0, new Channel(
                    key,
                    item.channelId == null ? "" : item.channelId,
                    item.channelName == null || item.channelName.trim().isEmpty() ? "YouTube Channel" : item.channelName.trim(),
                    item.channelAvatarUrl == null ? "" : item.channelAvatarUrl
            ));
        }

        save(context, updated);
        // Returns the new state: true after subscribing, false after unsubscribing.
        return !subscribed;
    }

    public static List<Channel> getSubscribedChannels(Context context) {
        List<Channel> result = new ArrayList<>();
        if (context == null) return result;

        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String raw = prefs.getString(KEY, "[]");

        // Malformed JSON stops the loop where it fails; entries already added are kept and the
        // rest are dropped without an error.
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String name = object.optString("name", "").trim();
                if (!name.isEmpty()) {
                    // The stored key is used when present; an entry without a key field gets one
                    // rebuilt from id and name, e.g. id "" and name "Tech" gives "tech".
                    result.add(new Channel(
                            object.optString("key", channelKey(object.optString("id", ""), name)),
                            object.optString("id", ""),
                            name,
                            object.optString("avatarUrl", "")
                    ));
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    public static void removeChannel(Context context, Channel channel) {
        if (context == null || channel == null) return;

        List<Channel> channels = getSubscribedChannels(context);
        List<Channel> updated = new ArrayList<>();

        for (Channel current : channels) {
            if (!current.key.equals(channel.key)) {
                updated.add(current);
            }
        }

        save(context, updated);
    }

    private static void save(Context context, List<Channel> channels) {
        JSONArray array = new JSONArray();

        try {
            for (Channel channel : channels) {
                JSONObject object = new JSONObject();
                object.put("key", channel.key);
                object.put("id", channel.id);
                object.put("name", channel.name);
                object.put("avatarUrl", channel.avatarUrl);
                array.put(object);
            }
        } catch (Exception ignored) {
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after save sees the new list.
        prefs.edit().putString(KEY, array.toString()).apply();
    }

    /**
     * Example: id " UC1 " gives "UC1"; id null and name " My Chan " gives "my chan"; both blank
     * gives "unknown_channel". Id keys keep their case, name keys are lowercased.
     */
    private static String channelKey(String channelId, String channelName) {
        String id = channelId == null ? "" : channelId.trim();
        if (!id.isEmpty()) return id;

        String name = channelName == null ? "" : channelName.trim().toLowerCase();
        return name.isEmpty() ? "unknown_channel" : name;
    }
}
