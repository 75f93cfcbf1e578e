/*
 * Wraps a started stamp editor activity so tests can find rows by type, read the adapter's row
 * list and act on row views. Every lookup goes through the activity's fragment tagged
 * "StampEditFm", its recycler view and that view's StampAdapter, so nothing is cached and each
 * read shows the current rows. open starts the screen and waits for the cover's template. tap,
 * titled and categorised drive the screen, and types, count and indexOf read back the result.
 */
package com.hotel.ddms.stamps.compose;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.adapters.CategoryAdapter;
import com.hotel.ddms.adapters.StampAdapter;
import com.hotel.ddms.fragments.StampCategoryFm;
import com.hotel.ddms.fragments.StampEditFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampGroupModel;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * The stamp editor as a test drives it: its rows (0 cover, 1 text, 2 picture, 3 cards,
 * 4 categories and activities, 5 goods, 6 public, 7 coupon) and their views.
 */
public final class Editor {
    /**
     * These are the codes that StampGroupModel.getType returns, not positions. One editor orders
     * its rows 0,4,2,3,7,5,6, so look positions up with indexOf.
     */
    public static final int COVER = 0;
    public static final int TEXT = 1;
    public static final int PICTURE = 2;
    public static final int CARDS = 3;
    public static final int CATEGORIES = 4;
    public static final int GOODS = 5;
    public static final int PUBLIC = 6;
    public static final int COUPON = 7;

    public final StampEditActivity activity;

    public Editor(StampEditActivity activity) {
        this.activity = activity;
    }

    /** The intent the chooser starts the editor with after an album pick. */
    public static Intent newStamp(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, paths);
        return new Intent(RuntimeEnvironment.getApplication(), StampEditActivity.class)
                .putExtra("editOrCreate", true)
                .putStringArrayListExtra("path", list)
                .putExtra("activityId", "");
    }

    /** Opens a new stamp's editor and waits for the server's first template on its cover. */
    public static Editor open(Screens screens, String... paths) {
        Editor editor = new Editor(screens.open(StampEditActivity.class, newStamp(paths)));
        // Returns only once the first row's cover template id differs from "-1", so callers can
        // read or change the cover at once.
        Host.waitFor(() -> !"-1".equals(editor.data().get(0).getStampCoverModel().getTemplateId()));
        return editor;
    }

    public StampEditFm fm() {
        return Screens.fragment(activity, "StampEditFm");
    }

    public RecyclerView list() {
        return ((SuperRecyclerView) fm().getView().findViewById(R.id.super_srv)).getRecyclerView();
    }

    public LinkedList<StampGroupModel> data() {
        return ((StampAdapter) list().getAdapter()).getStampGroupData();
    }

    /**
     * Scans from the top and returns the position of the first row of that type, or -1 when none
     * has it. rowOf passes that value on unchecked, so use it for types the editor shows.
     */
    public int indexOf(int type) {
        LinkedList<StampGroupModel> rows = data();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts over the whole list: 0 when the type is absent, more than 1 when it repeats.
     */
    public int count(int type) {
        int n = 0;
        for (StampGroupModel row : data()) {
            if (row.getType() == type) {
                n++;
            }
        }
        return n;
    }

    public View row(int position) {
        return Screens.row(list(), position);
    }

    public View rowOf(int type) {
        return row(indexOf(type));
    }

    /** Taps a view of a row. */
    public void tap(int position, int viewId) {
        // Clicks the child found by id inside the laid-out row, then idles the host for 10 so work
        // the click posted can run before the caller looks at the next screen.
        row(position).findViewById(viewId).performClick();
        Host.idleFor(10);
    }

    /** Writes the stamp's title on its cover. */
    public Editor titled(String title) {
        ((EditText) row(0).findViewById(R.id.title_et)).setText(title);
        return this;
    }

    /** Ticks the first category on the category screen, as a person does. */
    public Editor categorised() {
        // Row 0 of the category list holds the activities, so row 1 is the first category. The
        // wait needs that row and the activities loaded. Screens.top fails unless submitting
        // returns to the editor.
        tap(indexOf(CATEGORIES), R.id.stamp_category_rl);
        StampCategoryFm categories = Screens.top(StampCategoryFm.class);
        RecyclerView rows = ((SuperRecyclerView) categories.getView().findViewById(R.id.super_srv)).getRecyclerView();
        CategoryAdapter adapter = (CategoryAdapter) rows.getAdapter();
        Host.waitFor(() -> adapter.getItemCount() > 1 && adapter.getActivityDataList().size() > 0);
        Screens.row(rows, 1).findViewById(R.id.item_container).performClick();
        categories.getView().findViewById(R.id.submit_btn).performClick();
        Screens.top(StampEditFm.class);
        return this;
    }

    /**
     * Each type is one digit (0 to 7), so there is one character per row in list order; seven rows
     * give e.g. "0423756".
     */
    public String types() {
        StringBuilder sb = new StringBuilder();
        for (StampGroupModel row : data()) {
            sb.append(row.getType());
        }
        return sb.toString();
    }
}
