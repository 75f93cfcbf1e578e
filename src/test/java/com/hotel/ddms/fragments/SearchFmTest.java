/*
 * Drives the search fragment through the main screen under Robolectric. Setup opens it from the
 * find tab's search bar and waits for its hot-word chips. Each test then searches in one way: by a
 * typed word, by a tapped chip, or by a word that has no results. The titles helper reads every
 * row the adapter reports, so assertions compare whole title lists and print them on failure.
 * Screens.close after each test tears down what setup opened.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.TagView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Searching stamps from the find tab's search bar: by a typed word or a hot word.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFmTest {
    private MainGroupActivity main;
    private View search;
    private EditText field;
    private TagView hotWords;

    @Before
    public void openSearch() {
        main = Screens.main();
        main.findViewById(R.id.search_rl).performClick();
        search = Screens.waitFragment(main, SearchFm.class).getView();
        field = (EditText) search.findViewById(R.id.search_et);
        hotWords = (TagView) search.findViewById(R.id.quick_search_tagv);
        // Waiting for exactly four chips means the hot words have loaded before any test reads
        // chip 1 or checks the chips' visibility.
        Host.waitFor(() -> hotWords.getChildCount() == 4);
    }

    @After
    public void close() {
        Screens.close();
    }

    /**
     * Collects the stamp title of every adapter item, fetching each row through Screens.row rather
     * than only the children already laid out; an adapter with zero items gives an empty list.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) Screens.row(list, i).findViewById(R.id.stamp_title_tv)).getText().toString());
        }
        return out;
    }

    @Test
    public void aTypedWordListsTheMatchingStamps() {
        field.setText("bund");
        // The search starts from the keyboard's search action, as when a user presses the search
        // key after typing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The check for West Lake below proves the results are filtered by the word, not the full
        // stamp list.
        List<String> found = titles(Screens.waitRows(search, R.id.super_srv, 1));
        assertTrue(found.toString(), found.contains("Night lights on the Bund"));
        assertFalse(found.toString(), found.contains("A morning on West Lake"));
        // Once results are shown, the hot-word chips are hidden.
        assertEquals(View.GONE, hotWords.getVisibility());
    }

    @Test
    public void aHotWordSearchesAtOnce() {
        // The chip at index 1 is checked by its text first, so a change in chip order fails here
        // rather than as a wrong search result.
        assertEquals("Hotel", ((TextView) hotWords.getChildAt(1)).getText().toString());
        hotWords.getChildAt(1).performClick();

        // Tapping a chip copies its word into the field and runs the search with no editor action.
        assertEquals("Hotel", field.getText().toString());
        List<String> found = titles(Screens.waitRows(search, R.id.super_srv, 1));
        assertTrue(found.toString(), found.contains("Welcome to the Lakeside Hotel"));
        assertFalse(found.toString(), found.contains("Noodles in Xi'an"));
    }

    @Test
    public void aWordWithoutStampsShowsTheEmptyViewAndEmojiAreRefused() {
        // The two chars after "lake" form one supplementary character; the field's filter drops
        // it, leaving "lake", and toasts the no-emoji message.
        field.setText("lake\uD83D\uDE00");
        assertEquals("lake", field.getText().toString());
        assertEquals(main.getString(R.string.no_emoji), ShadowToast.getTextOfLatestToast());

        field.setText("nowhere at all");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SuperRecyclerView results = (SuperRecyclerView) search.findViewById(R.id.super_srv);
        // With no match there are no rows to wait for, so the test waits for the empty view to
        // become visible instead.
        Host.waitFor(() -> results.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
