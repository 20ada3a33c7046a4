/*
 * Stores one history entry before MainActivity is built, then types two queries into the search
 * box and runs the host clock 500 ms after each before reading the rows. It taps the first row and
 * checks three things: the query now heads the history, the panel is hidden, and the video list
 * fills from the SiteServer that the class rule keeps running for every test here.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;
import com.calvatia.vidmate.data.SearchHistoryStore;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * MainActivity's search box: the suggestion panel lists history and default suggestions through
 * SearchSuggestionAdapter, and a tap on one runs the search and saves it to the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    @Test
    public void suggestionsShowHistoryAndDefaultsAndATapSearches() throws Exception {
        // Stored before the activity exists, so the first query already has a history match when
        // the box changes.
        SearchHistoryStore.add(RuntimeEnvironment.getApplication(), "tech review");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText box = main.findViewById(R.id.searchBox);
        RecyclerView suggestions = main.findViewById(R.id.suggestionsList);

        box.requestFocus();
        box.setText("tech");
        Host.idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, main.findViewById(R.id.suggestionsPanel).getVisibility());
        List<String> shown = Host.rowTexts(suggestions, R.id.suggestionText);
        // The stored match leads the list, ahead of every other row, and the typed text itself
        // sits third.
        assertEquals(Arrays.asList("tech review", "tech videos", "tech", "tech song", "tech video", "tech latest", "tech bangla"), shown);

        box.setText("cricket");
        Host.idleFor(Duration.ofMillis(500));
        RecyclerView.ViewHolder first = suggestions.findViewHolderForAdapterPosition(0);
        // No stored entry matches "cricket", so this first row, the one tapped below, does not
        // come from history.
        assertEquals("cricket", Host.rowTexts(suggestions, R.id.suggestionText).get(0));
        first.itemView.performClick();

        assertEquals("cricket", SearchHistoryStore.getHistory(main).get(0));
        assertEquals(View.GONE, main.findViewById(R.id.suggestionsPanel).getVisibility());
        RecyclerView videos = main.findViewById(R.id.videoList);
        // The search loads from the site server, so this polls for up to 30 s instead of idling
        // for a fixed time.
        assertTrue(Host.idleUntil(() -> Host.rowTexts(videos, R.id.videoTitle).contains("Cricket match highlights final over"), 30000));
    }
}
