/*
 * Exercises the chooser that the tab bar's add button opens. Device state (camera feature, storage
 * permissions, signed-in account) is set before the main screen is built, because each branch of
 * the chooser reads it when tapped. openChooser is the shared path: tap the button, then wait for
 * the fragment to attach. Each test follows one branch to the activity or fragment it starts, then
 * checks whether the chooser has been removed. The activity's isAddStamp flag is true while the
 * chooser is open.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TabHost;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.GeneratActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;
import com.infrastructure.AppFragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing what to create (13) from the "+" button of the tab bar: a stamp from the album, a
 * travel guide (signed in) or, for hotel accounts, a stamp generated from a link.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectStampOrTravelGuideFmTest {
    /**
     * Robolectric's application, whose shadows let the tests set the package manager's features
     * and the granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        Screens.close();
    }

    /**
     * Returns the chooser only after waiting for it, so callers can read its view at once.
     */
    private static SelectStampOrTravelGuideFm openChooser(MainGroupActivity main) {
        main.findViewById(R.id.add_stamp_ll).performClick();
        return Screens.waitFragment(main, SelectStampOrTravelGuideFm.class);
    }

    @Test
    public void aStampStartsFromTheAlbumAndCancellingClosesTheChooser() {
        // Both the camera feature and the two storage permissions are set before Screens.main, so
        // a tap on the stamp button reaches the album.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainGroupActivity main = Screens.main();
        SelectStampOrTravelGuideFm chooser = openChooser(main);
        // For an account that is not a hotel account, the generate-from-link button stays GONE.
        assertEquals(View.GONE, chooser.getView().findViewById(R.id.generat_stamp_iv).getVisibility());
        assertTrue(main.isAddStamp);
        chooser.getView().findViewById(R.id.select_stamp_iv).performClick();

        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), album.getComponent().getClassName());
        // Returning RESULT_CANCELED with no data from the album removes the chooser and clears
        // isAddStamp, as before the add button was tapped.
        shadowOf(main).receiveResult(album, MainGroupActivity.RESULT_CANCELED, null);
        assertFalse(chooser.isAdded());
        assertFalse(main.isAddStamp);
    }

    @Test
    public void withoutACameraThereIsNoStamp() {
        // With no camera feature reported, the stamp button only toasts, so no activity is started
        // and getNextStartedActivity returns null.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        MainGroupActivity main = Screens.main();
        openChooser(main).getView().findViewById(R.id.select_stamp_iv).performClick();
        assertEquals(main.getString(R.string.donot_support_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aTravelGuideNeedsALogin() {
        MainGroupActivity main = Screens.main();
        openChooser(main).getView().findViewById(R.id.select_travel_guide_iv).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // Signed out, the travel-guide button starts an activity for result with request code 1021
        // instead of the guide flow.
        assertEquals(1021, login.requestCode);

        Screens.signIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        // After signIn, the chooser is fetched again as AppFragmentManager's current fragment,
        // which this test expects still to be the chooser.
        SelectStampOrTravelGuideFm chooser = (SelectStampOrTravelGuideFm) AppFragmentManager.getAppManager().currentFragment();
        chooser.getView().findViewById(R.id.select_travel_guide_iv).performClick();
        Screens.waitFragment(main, TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
        // Reaching the photo-or-favorite fragment also removes the chooser.
        assertFalse(chooser.isAdded());
    }

    @Test
    public void aHotelAccountGeneratesAStampFromALink() {
        Screens.signIn(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        MainGroupActivity main = Screens.main();
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(3);
        // The mine tab learns the account's role.
        Host.waitFor(() -> main.findViewById(R.id.setting_stamp_synchronize_account_rl).getVisibility() == View.VISIBLE);
        // The wait above must come first: the chooser is opened only once the mine tab shows the
        // hotel-only sync-account row, so the account's role is known.
        SelectStampOrTravelGuideFm chooser = openChooser(main);
        assertEquals(View.VISIBLE, chooser.getView().findViewById(R.id.generat_stamp_iv).getVisibility());
        chooser.getView().findViewById(R.id.generat_stamp_iv).performClick();
        // Generating starts GeneratActivity directly, with no further choice, and the chooser is
        // removed.
        assertEquals(GeneratActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(chooser.isAdded());
    }
}
