/*
 * Opens the new-address form on a signed-in main screen, taps its location field and drives the
 * wheel picker activity that the form starts for a result. openedPicker takes the recorded start,
 * and the test builds the picker from it. The wheels are turned by touch drags or setCurrentItem.
 * Confirming or tapping outside finishes the picker, whose result is then passed back to the main
 * screen so the form's location text can be read.
 */
package com.hotel.moudle.pickwheelview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.SelectDataPickWheelActivity;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.shop.Steps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The linked wheels of the region picker of the address form: turned by a finger, the city wheel
 * follows the province, a city beyond the new province's list is brought back into it, and a tap
 * outside leaves the form as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class PickWheelTest {
    private MainGroupActivity main;
    private View form;

    @Before
    public void setUp() {
        Steps.reset();
        main = Steps.signedInMainScreen();
        form = Steps.openNewAddressForm(main);
    }

    @After
    public void tearDown() {
        Steps.closeAll();
    }

    @Test
    public void draggingTheWheelsPicksAProvinceAndOneOfItsCities() {
        form.findViewById(R.id.buyer_location_tv).performClick();
        ShadowActivity.IntentForResult request = openedPicker();
        SelectDataPickWheelActivity picker = Steps.open(SelectDataPickWheelActivity.class, request.intent);
        WheelView provinces = picker.findViewById(R.id.wheelView_one);
        WheelView cities = picker.findViewById(R.id.wheelView_two);

        drag(provinces, -2);
        // Dragging up two items moves the province wheel from 0 to 2, and the city wheel is
        // refilled with that province's two cities.
        assertEquals(2, provinces.getCurrentItem());
        assertEquals(2, cities.getViewAdapter().getItemsCount());
        drag(cities, -1);
        assertEquals(1, cities.getCurrentItem());

        confirm(picker, request);
        // The form shows the province and city names joined without a separator.
        assertEquals("ZhejiangNingbo", location());
    }

    @Test
    public void aProvinceWithFewerCitiesBringsTheCityBackIntoItsList() {
        form.findViewById(R.id.buyer_location_tv).performClick();
        Steps.pickOnWheels(main, 2, 1);
        assertEquals("ZhejiangNingbo", location());

        form.findViewById(R.id.buyer_location_tv).performClick();
        ShadowActivity.IntentForResult request = openedPicker();
        SelectDataPickWheelActivity picker = Steps.open(SelectDataPickWheelActivity.class, request.intent);
        WheelView provinces = picker.findViewById(R.id.wheelView_one);
        WheelView cities = picker.findViewById(R.id.wheelView_two);
        assertEquals(2, provinces.getCurrentItem());
        assertEquals(1, cities.getCurrentItem());

        provinces.setCurrentItem(0, true);
        Host.idleFor(1000);
        // Province 0 has one city, so city index 1 is out of range and is brought back to 0.
        assertEquals(0, cities.getCurrentItem());
        assertEquals(1, cities.getViewAdapter().getItemsCount());
        confirm(picker, request);
        assertEquals("Beijing", location());
    }

    @Test
    public void aTapOutsideThePanelClosesWithoutAChoice() {
        ((EditText) form.findViewById(R.id.buyer_name_et)).setText("Lin");
        form.findViewById(R.id.buyer_location_tv).performClick();
        ShadowActivity.IntentForResult request = openedPicker();
        SelectDataPickWheelActivity picker = Steps.open(SelectDataPickWheelActivity.class, request.intent);
        picker.findViewById(R.id.root_container).performClick();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());

        // The picker's result code is forwarded with no data; the form must leave the location
        // empty and keep the typed name.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
        Steps.settle();
        assertEquals("", location());
        assertEquals("Lin", ((EditText) form.findViewById(R.id.buyer_name_et)).getText().toString());
    }

    private ShadowActivity.IntentForResult openedPicker() {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The same start is also recorded as a plain started activity; taking it here keeps a
        // later getNextStartedActivity from reading it.
        shadowOf(main).getNextStartedActivity();
        assertEquals(SelectDataPickWheelActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    private void confirm(SelectDataPickWheelActivity picker, ShadowActivity.IntentForResult request) {
        picker.findViewById(R.id.submit_rl).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result reaches the form only once it is forwarded to the main screen, which
        // started the picker; settling lets the form update.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Steps.settle();
    }

    private String location() {
        return ((TextView) form.findViewById(R.id.buyer_location_tv)).getText().toString();
    }

    /**
     * Drags the wheel slowly by whole items (negative: the finger moves up, to later items) and
     * lets go, then lets it come to rest.
     */
    private static void drag(WheelView wheel, int items) {
        // A fifth of the wheel's height is taken as one item's height.
        int itemHeight = wheel.getHeight() / 5;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Example: a 500-pixel wheel gives 100-pixel items, so items = -2 ends the finger 200
        // pixels above the middle.
        float end = y + items * itemHeight;
        long down = SystemClock.uptimeMillis();
        long time = down;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves 2 pixels per event toward the end; when start and end are equal the
        // step is 0 and it does not move at all.
        float step = Math.signum(end - y) * 2;
        // Stops within 2 pixels of the end; the -2 example takes 100 moves.
        while (Math.abs(end - y) >= 2) {
            y += step;
            // 100 ms between events keeps the drag slow; the -2 example spans 10 seconds of event
            // time.
            time += 100;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        time += 100;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, y, 0));
        // The idle lets the wheel finish settling on an item before it is read.
        Host.idleFor(1000);
    }
}
