/*
 * Drives the activity page's web view and fires its androidTourWay bridge calls the way the H5
 * page would, then checks which screen each call opens. Each test starts from a fresh main screen,
 * with read-storage permission granted before it is built, and Screens.close ends it. openPage
 * walks the find tab to the activity list and taps a row. Results come back through the shadow
 * activity: started intents are read with getNextStartedActivity, and a picker's answer is fed in
 * with receiveResult.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.infrastructure.views.HWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An activity's page and what its H5 buttons do through the androidTourWay bridge: join
 * with pictures from the album, list the activity's stamps, show a place on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityInfoShowWebFmTest {
    private MainGroupActivity main;

    @Before
    public void openMain() {
        // Granted before Screens.main runs, so any permission check made while the screens start
        // or a button is pressed already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Screens.main();
    }

    @After
    public void close() {
        Screens.close();
    }

    /** The page of the activity at that row of the activity list. */
    private WebView openPage(int row) {
        // Waits for at least two rows because the tests use both: row 0 is the running activity
        // and row 1 the ended one, as ActivityListFmTest asserts. This taps the name text while
        // ActivityListFmTest taps the image, so both lead to the page. The inner WebView is
        // returned so that bridge calls can be made on it.
        ActivityListFm activities = ActivityListFmTest.openActivities(main);
        RecyclerView list = Screens.waitRows(activities.getView(), R.id.show_stamps_srv, 2);
        Screens.row(list, row).findViewById(R.id.activity_name_tv).performClick();
        ActivityInfoShowWebFm page = Screens.waitFragment(main, ActivityInfoShowWebFm.class);
        return ((HWebView) page.getView().findViewById(R.id.webView)).getWebView();
    }

    @Test
    public void joiningTakesThePicturesToTheEditorForThatActivity() throws Exception {
        WebView page = openPage(0);
        // joinActivityParams is called with no arguments, as the page's join button would call it;
        // the fragment answers by starting the image selector.
        Screens.js(page, "androidTourWay", "joinActivityParams");
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), album.getComponent().getClassName());
        // The selector is asked for at most 100 pictures; the default of 0 would show up if the
        // extra were missing.
        assertEquals(100, album.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));

        // An empty file is created in the cache dir so that the path handed back names a file that
        // exists on disk.
        File picture = new File(main.getCacheDir(), "summer.jpg");
        new FileOutputStream(picture).close();
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(picture.getPath()));
        // receiveResult matches the album intent to the request it was started with and delivers
        // RESULT_OK with the picked list as the answer to that request.
        shadowOf(main).receiveResult(album, MainGroupActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, picked));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(StampEditActivity.class.getName(), editor.getComponent().getClassName());
        // Row 0 is the activity with id 1 on the test server, so the editor must be tied to that
        // id, with the picked paths passed along unchanged.
        assertEquals("1", editor.getStringExtra("activityId"));
        assertEquals(picked, editor.getStringArrayListExtra("path"));
    }

    @Test
    public void anOpenActivitysStampsCanBeJoinedFrom() {
        // selectListParams opens the stamps of this activity as a category-style list.
        Screens.js(openPage(0), "androidTourWay", "selectListParams");
        ShowStampByTypeWithAddressFm stamps = Screens.waitFragment(main, ShowStampByTypeWithAddressFm.class);
        assertEquals("Summer by the lake", ((TextView) stamps.getView().findViewById(R.id.title_tv)).getText().toString());
        // The join button is visible because row 0 is a running activity; the ended-activity test
        // below expects GONE.
        assertEquals(View.VISIBLE, stamps.getView().findViewById(R.id.join_activity_tv).getVisibility());
        List<String> titles = ShowStampByTypeWithAddressFmTest.titles(stamps);
        // The titles are used as the failure message so that the whole list shows. One stamp must
        // be present and another absent, which proves the list is filtered to this activity and is
        // not just all stamps.
        assertTrue(titles.toString(), titles.contains("A morning on West Lake"));
        assertFalse(titles.toString(), titles.contains("Noodles in Xi'an"));

        // The join button on the stamps list starts the same album picker as the page's join call.
        stamps.getView().findViewById(R.id.join_activity_tv).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), album.getComponent().getClassName());
    }

    @Test
    public void anEndedActivitysStampsCannotBeJoined() {
        // Row 1 is the ended activity, so its stamps list hides the join button.
        Screens.js(openPage(1), "androidTourWay", "selectListParams");
        ShowStampByTypeWithAddressFm stamps = Screens.waitFragment(main, ShowStampByTypeWithAddressFm.class);
        assertEquals(View.GONE, stamps.getView().findViewById(R.id.join_activity_tv).getVisibility());
    }

    @Test
    public void aPlaceOnThePageOpensTheMapOrAMapAppWithoutCoordinates() {
        WebView page = openPage(0);
        // resultParams takes JSON whose coordinates are strings; they are parsed to doubles, so
        // "30.2590" arrives as 30.259.
        Screens.js(page, "androidTourWay", "resultParams",
                "{\"positionx\":\"30.2590\",\"positiony\":\"120.1300\",\"address\":\"West Lake\"}");
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), map.getComponent().getClassName());
        // A tolerance of 1e-9 absorbs any rounding from parsing the strings to double.
        assertEquals(30.259, map.getDoubleExtra("positionX", 0), 1e-9);
        assertEquals(120.13, map.getDoubleExtra("positionY", 0), 1e-9);
        assertEquals("West Lake", map.getStringExtra("address"));

        // With both coordinates "0" the app's own map is not used. The address goes as the query
        // of a geo:0,0 URI in an ACTION_VIEW intent for any map app, with the space encoded as
        // %20.
        Screens.js(page, "androidTourWay", "resultParams", "{\"positionx\":\"0\",\"positiony\":\"0\",\"address\":\"West Lake\"}");
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("geo:0,0?q=West%20Lake", app.getData().toString());
    }
}
