/*
 * Keeps up to ten recent search queries in private shared preferences as one '|'-joined string,
 * newest first and without duplicates. add reads the current list, moves the query to the front,
 * trims the tail and writes the list back; clear removes the key. A null context makes each method
 * a no-op or return an empty list.
 */
package com.calvatia.vidmate.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistoryStore {
    private static final String PREF = "search_history_pref";
    private static final String KEY = "history";
    private static final int MAX_HISTORY = 10;

    private SearchHistoryStore() {}

    public static List<String> getHistory(Context context) {
        ArrayList<String> out = new ArrayList<>();
        if (context == null) return out;
        String saved = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY, "");
        if (saved == null || saved.trim().isEmpty()) return out;
        // Limit -1 keeps trailing empty pieces, which the loop then drops along with blanks and
        // repeats.
        String[] parts = saved.split("\\|", -1);
        for (String part : parts) {
            String item = part.trim();
            if (!item.isEmpty() && !out.contains(item)) out.add(item);
        }
        return out;
    }

    public static void add(Context context, String query) {
        if (context == null || query == null) return;
        String clean = query.trim();
        if (clean.isEmpty()) return;
        ArrayList<String> list = new ArrayList<>(getHistory(context));
        // Removing the query first turns a repeated query into a move to the front. Example: [b,
        // a] plus "a" becomes [a, b].
        list.remove(clean);
        list.add(0, clean);
        while (list.size() > MAX_HISTORY) list.remove(list.size() - 1);
        save(context, list);
    }

    public static void clear(Context context) {
        if (context == null) return;
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().remove(KEY).apply();
    }

    private static void save(Context context, List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            if (builder.length() > 0) builder.append("|");
            // A '|' inside a query would split it in two on reload, so it is stored as a space.
            builder.append(item.replace("|", " "));
        }
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(KEY, builder.toString()).apply();
    }
}
