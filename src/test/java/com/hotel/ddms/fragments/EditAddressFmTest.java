/*
 * Covers the district editor, opened from the last chip of the Food category list with an account
 * signed in before each test. Each province row holds its own nested city list. The tests tick
 * rows, may search, and press the menu button to save. Each save is checked twice: by asking the
 * test server which district codes the account follows for category 1, and by reading the chips
 * the category list rebuilds after the editor closes.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Choosing the districts followed for a category, from the "edit address" chip of the
 * category's stamps: provinces and cities are ticked, searched and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAddressFmTest {
    private MainGroupActivity main;
    private ShowStampByTypeWithAddressFm food;

    @Before
    public void openFood() {
        main = Screens.signedInMain();
        food = ShowStampByTypeWithAddressFmTest.openCategory(main, 0);
    }

    @After
    public void close() {
        Screens.close();
    }

    /**
     * The last chip opens the editor, and the ones before it are followed districts. The method
     * waits for at least one province row before returning.
     */
    private EditAddressFm openEditor() {
        RecyclerView chips = ShowStampByTypeWithAddressFmTest.chips(food);
        Screens.row(chips, chips.getAdapter().getItemCount() - 1).findViewById(R.id.address_tv).performClick();
        EditAddressFm editor = Screens.waitFragment(main, EditAddressFm.class);
        Screens.waitRows(editor.getView(), R.id.super_srv, 1);
        return editor;
    }

    /** The row of a province in the editor's list. */
    private static View province(EditAddressFm editor, String name) {
        // Searches by visible name, not by position, and throws AssertionError with the name so
        // that a missing province fails clearly.
        RecyclerView list = Screens.list(editor.getView(), R.id.super_srv);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Screens.row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.province_name_tv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no province " + name);
    }

    /** The row of a city under its province's row. */
    private static View city(View province, String name) {
        // The same lookup one level down, inside the city list nested in that province's row.
        RecyclerView cities = Screens.list(province, R.id.city_of_province_srv);
        for (int i = 0; i < cities.getAdapter().getItemCount(); i++) {
            View row = Screens.row(cities, i);
            if (name.equals(((TextView) row.findViewById(R.id.city_name_tv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no city " + name);
    }

    /**
     * Reads from the server, not the UI, so it shows what the save stored. Codes keep the server's
     * order, which the string comparisons rely on.
     */
    private static List<String> followed() {
        List<String> codes = new ArrayList<>();
        for (JsonElement e : Host.server().call("district/userDistrictLk/list", "accessToken", Screens.token(),
                "categoryId", "1").getAsJsonArray("list")) {
            codes.add(e.getAsJsonObject().get("districtCode").getAsString());
        }
        return codes;
    }

    /**
     * Stops one short of the count to skip the trailing edit chip.
     */
    private List<String> chipNames() {
        RecyclerView chips = ShowStampByTypeWithAddressFmTest.chips(food);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chips.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) Screens.row(chips, i).findViewById(R.id.address_tv)).getText().toString());
        }
        return names;
    }

    @Test
    public void tickedProvincesAndCitiesAreSavedAndBecomeChips() {
        EditAddressFm editor = openEditor();
        // Clicking the province's name bar ticks the whole province, saved as the province code
        // 310000.
        province(editor, "Shanghai").findViewById(R.id.province_name_ll).performClick();
        // Ticking one city saves that city's code, 330100, and not Zhejiang's province code.
        city(province(editor, "Zhejiang"), "Hangzhou").findViewById(R.id.city_name_ll).performClick();
        editor.getView().findViewById(R.id.common_menu_tv).performClick();

        // The editor removes itself once the save finishes; waiting for that keeps the toast and
        // server checks from racing the request.
        Host.waitFor(() -> !editor.isAdded());
        assertEquals(main.getString(R.string.edit_done), ShadowToast.getTextOfLatestToast());
        assertEquals("[310000, 330100]", followed().toString());
        // Two followed districts plus the edit chip make a count of 3.
        Host.waitFor(() -> ShowStampByTypeWithAddressFmTest.chips(food).getAdapter().getItemCount() == 3);
        assertEquals("[Shanghai, Hangzhou]", chipNames().toString());
    }

    @Test
    public void aCityFoundBySearchIsSavedTooAndUntickingUnfollows() {
        // Seeds the server with Beijing followed at level 1 before the editor opens, so it starts
        // ticked.
        Host.server().call("district/edit", "accessToken", Screens.token(), "categoryId", "1",
                "userDistrictList", "[{\"cityCode\":\"110000\",\"level\":\"1\"}]");
        EditAddressFm editor = openEditor();
        // Followed before: ticked.
        View beijing = province(editor, "Beijing");
        // Clicking a ticked province unticks it, so Beijing is missing from the saved list.
        beijing.findViewById(R.id.province_name_ll).performClick();

        EditText search = (EditText) editor.getView().findViewById(R.id.search_address_et);
        // The search runs on the IME search action, not on typing; "Ning" leaves one province with
        // one city.
        search.setText("Ning");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = Screens.list(editor.getView(), R.id.super_srv);
        // Waits until the filtered list is down to its single province.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View zhejiang = province(editor, "Zhejiang");
        assertEquals(1, Screens.list(zhejiang, R.id.city_of_province_srv).getAdapter().getItemCount());
        city(zhejiang, "Ningbo").findViewById(R.id.city_name_ll).performClick();
        editor.getView().findViewById(R.id.common_menu_tv).performClick();

        Host.waitFor(() -> !editor.isAdded());
        // Only Ningbo's code remains, because Beijing was unticked and nothing else was ticked.
        assertEquals("[330200]", followed().toString());
    }

    @Test
    public void aProvinceTickedBeforeASearchStaysTickedWithTheCityTickedInTheResults() {
        EditAddressFm editor = openEditor();
        // Zhejiang is ticked before the search narrows the list.
        province(editor, "Zhejiang").findViewById(R.id.province_name_ll).performClick();

        EditText search = (EditText) editor.getView().findViewById(R.id.search_address_et);
        search.setText("Ning");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = Screens.list(editor.getView(), R.id.super_srv);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        city(province(editor, "Zhejiang"), "Ningbo").findViewById(R.id.city_name_ll).performClick();
        editor.getView().findViewById(R.id.common_menu_tv).performClick();

        Host.waitFor(() -> !editor.isAdded());
        // The province tick survives the filtering, so the province code and Ningbo's city code
        // are both saved.
        assertEquals("[330000, 330200]", followed().toString());
    }
}
