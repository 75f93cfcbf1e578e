/*
 * Checks the category page reached from the find tab's grid of six categories. Helpers read its
 * list: row 0 is a header holding the district chips and a heading, and each later row is a stamp.
 * One test sets up an account on the server, publishes a stamp and follows a district, then checks
 * that a chip narrows the list and that clicking it again widens it. The other checks that editing
 * districts without being logged in goes through the login screen.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stamps of a category, from the find tab's grid: all of them, or those of a district
 * the account follows, chosen with the district chips.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStampByTypeWithAddressFmTest {

    /**
     * Closes the screens after each test so none carries over to the next.
     */
    @After
    public void close() {
        Screens.close();
    }

    /** The list of the page: the header row, then one row per stamp. */
    static RecyclerView list(ShowStampByTypeWithAddressFm page) {
        // The header is item 0 of the adapter, so stamp rows start at position 1.
        return Screens.list(page.getView(), R.id.show_stamps_srv);
    }

    /**
     * Returns the stamp titles in list order. It waits until at least one stamp row exists and is
     * shown, then reads positions 1 up to the item count, skipping the header.
     */
    static List<String> titles(ShowStampByTypeWithAddressFm page) {
        RecyclerView list = list(page);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1
                && Screens.row(list, 1).findViewById(R.id.whole_layout_rl).getVisibility() == View.VISIBLE);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) Screens.row(list, i).findViewById(R.id.stamp_title_tv)).getText().toString());
        }
        return out;
    }

    /** The district chips of the header, the last being "edit address". */
    static RecyclerView chips(ShowStampByTypeWithAddressFm page) {
        // The chips are a list nested inside the header row, so they are found from row 0.
        return Screens.list(Screens.row(list(page), 0), R.id.show_address_rv);
    }

    /** The heading under the chips: the chosen district, or "all stamps". */
    static String heading(ShowStampByTypeWithAddressFm page) {
        // The heading is taken as the header's third child, and the id check fails the test if the
        // header's layout order changes.
        View title = ((ViewGroup) Screens.row(list(page), 0)).getChildAt(2);
        assertEquals(R.id.address_tv, title.getId());
        return ((TextView) title).getText().toString();
    }

    /** Opens a category of the find tab's grid by its position. */
    static ShowStampByTypeWithAddressFm openCategory(MainGroupActivity main, int position) {
        // Waits for the find tab's feed, whose first row holds the grid of categories.
        RecyclerView feed = Screens.waitRows(main.findViewById(R.id.tab1_fm), R.id.show_stamp_list_srv, 2);
        Host.waitFor(() -> {
            RecyclerView grid = Screens.list(Screens.row(feed, 0), R.id.tag_type_rv);
            // The grid is clicked only once all six categories are bound, so a position always
            // points to a loaded category.
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6;
        });
        // Clicking a category opens its page as a new fragment, which is waited for and returned.
        Screens.row(Screens.list(Screens.row(feed, 0), R.id.tag_type_rv), position)
                .findViewById(R.id.activity_type_item_ll).performClick();
        return Screens.waitFragment(main, ShowStampByTypeWithAddressFm.class);
    }

    @Test
    public void aFollowedDistrictChipNarrowsTheCategoryToItsStamps() {
        // A new account ensures that the followed districts and published stamps below belong to
        // this test alone.
        String account = Screens.newAccount();
        String token = Screens.serverToken(account);
        // The random suffix keeps this title apart from stamps published by earlier runs on the
        // same server.
        String dumplings = "Dumplings by the lake " + UUID.randomUUID().toString().substring(0, 6);
        Screens.publish(token, dumplings, "1", "");
        // Sets the followed district on the server for category "1" before signing in, so the
        // chips load it when the page opens.
        Host.server().call("district/edit", "accessToken", token, "categoryId", "1",
                "userDistrictList", "[{\"cityCode\":\"330100\",\"cityName\":\"Hangzhou\",\"level\":\"2\"}]");
        Screens.signIn(account, Screens.PASSWORD);
        MainGroupActivity main = Screens.main();

        // Position 0 of the grid is the Food category, the one the stamp was published in.
        ShowStampByTypeWithAddressFm food = openCategory(main, 0);
        assertEquals("Food", ((TextView) food.getView().findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.GONE, food.getView().findViewById(R.id.join_activity_tv).getVisibility());
        List<String> all = titles(food);
        // The whole category shows the new stamp and a seeded stamp from another city, but not "A
        // morning on West Lake", which belongs to another category.
        assertTrue(all.toString(), all.contains(dumplings) && all.contains("Noodles in Xi'an"));
        assertFalse(all.toString(), all.contains("A morning on West Lake"));

        // Two chips: the followed district, then the edit chip.
        Host.waitFor(() -> chips(food).getAdapter().getItemCount() == 2);
        TextView hangzhou = (TextView) Screens.row(chips(food), 0).findViewById(R.id.address_tv);
        assertEquals("Hangzhou", hangzhou.getText().toString());
        assertEquals(main.getString(R.string.edit_address),
                ((TextView) Screens.row(chips(food), 1).findViewById(R.id.address_tv)).getText().toString());

        // Choosing the district drops stamps from elsewhere and keeps the one published for it;
        // the heading names the district.
        hangzhou.performClick();
        Host.waitFor(() -> !titles(food).contains("Noodles in Xi'an"));
        assertTrue(titles(food).contains(dumplings));
        assertEquals("Hangzhou", heading(food));

        // The same chip again: every stamp of the category.
        ((TextView) Screens.row(chips(food), 0).findViewById(R.id.address_tv)).performClick();
        Host.waitFor(() -> titles(food).contains("Noodles in Xi'an"));
        assertEquals(main.getString(R.string.all_stamps), heading(food));
    }

    @Test
    public void editingDistrictsAsksToLogInFirst() {
        MainGroupActivity main = Screens.main();
        // Without a login no district is followed, so the edit chip is the only chip.
        ShowStampByTypeWithAddressFm scenery = openCategory(main, 1);
        RecyclerView chips = chips(scenery);
        assertEquals(1, chips.getAdapter().getItemCount());
        Screens.row(chips, 0).findViewById(R.id.address_tv).performClick();

        // after the login screen, the districts open for editing
        assertEquals(1012, Screens.logInThroughGate(main, ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD));
        // Passing the login screen leads on to the district editor.
        Screens.waitFragment(main, EditAddressFm.class);
    }
}
