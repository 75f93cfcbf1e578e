/*
 * Tests the main screen's "+" button and the chooser fragment it opens. The Screens rule opens the
 * activities, and openChooser is the common first step of most tests. A test that needs a
 * different device changes Robolectric's package manager or the app's permissions before the
 * chooser opens: no camera, or storage refused. The results of the picker and the permission
 * request are fed back to the main activity by hand, because under Robolectric no other activity
 * runs and answers.
 */
package com.hotel.ddms.stamps.compose;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.fragments.SelectStampOrTravelGuideFm;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.infrastructure.AppFragmentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's "+" opens the chooser; "make stamp" picks pictures from the
 * album and opens the editor with them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Opens the main screen with no intent, taps "+", and calls Screens.top for the chooser
     * fragment before any test step runs.
     */
    private MainGroupActivity openChooser() {
        MainGroupActivity main = screens.open(MainGroupActivity.class, null);
        main.findViewById(R.id.add_stamp_ll).performClick();
        Screens.top(SelectStampOrTravelGuideFm.class);
        return main;
    }

    @Test
    public void makeStampPicksPicturesAndOpensTheEditorWithThem() {
        MainGroupActivity main = openChooser();
        // a visitor is offered no generator
        assertEquals(View.GONE, main.findViewById(R.id.generat_stamp_iv).getVisibility());

        main.findViewById(R.id.select_stamp_iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The chooser lets the album pick up to 100 pictures and show the camera entry.
        assertEquals(100, pick.intent.getIntExtra("max_select_count", 0));
        assertTrue(pick.intent.getBooleanExtra("show_camera", false));

        String jpeg = Screens.picture("beach.jpg");
        String webp = Screens.picture("harbour.webp");
        // Hands the picker's result back to the main activity as if the album had returned the two
        // paths.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Screens.picked(jpeg, webp));

        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(StampEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("editOrCreate", false));
        // A new stamp gets an empty activity id, not a missing one.
        assertEquals("", edit.getStringExtra("activityId"));
        List<String> paths = edit.getStringArrayListExtra("path");
        assertEquals(2, paths.size());
        // The JPEG goes on with its path unchanged.
        assertEquals(jpeg, paths.get(0));
        // the WebP picture goes on as a JPEG copy, named after its place in the pick
        assertTrue(paths.get(1).endsWith("_1.jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With only the bounds decoded, BitmapFactory fills outMimeType without loading pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths.get(1), o);
        assertEquals("image/jpeg", o.outMimeType);
        // the chooser is closed under the editor
        assertFalse(AppFragmentManager.getAppManager().currentFragment() instanceof SelectStampOrTravelGuideFm);
    }

    @Test
    public void cancellingThePickerClosesTheChooser() {
        MainGroupActivity main = openChooser();
        main.findViewById(R.id.select_stamp_iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled pick comes back with no data intent.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(Screens.started(main).contains(StampEditActivity.class.getName()));
        assertFalse(AppFragmentManager.getAppManager().currentFragment() instanceof SelectStampOrTravelGuideFm);
    }

    @Test
    public void aDeviceWithoutCameraCannotMakeStamps() {
        // The camera feature is switched off before the chooser opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        MainGroupActivity main = openChooser();
        main.findViewById(R.id.select_stamp_iv).performClick();
        // On a device without a camera, the tap gives a toast and no picker.
        assertEquals(main.getString(R.string.donot_support_camera), ShadowToast.getTextOfLatestToast());
        assertFalse(Screens.started(main).contains(MultiImageSelectorActivity.class.getName()));
    }

    @Test
    public void refusedStorageOffersTheSettingsInsteadOfTheAlbum() {
        // Both storage permissions are refused before the tap, so the tap requests them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainGroupActivity main = openChooser();
        main.findViewById(R.id.select_stamp_iv).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        // Robolectric does not answer a permission request, so the denial is delivered to the
        // activity directly.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The refusal is followed by a MaterialDialog titled with set_permissions.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.set_permissions), dialog.getTitleView().getText().toString());
        assertFalse(Screens.started(main).contains(MultiImageSelectorActivity.class.getName()));
    }

    @Test
    public void aTravelGuideNeedsAnAccountFirst() {
        MainGroupActivity main = openChooser();
        main.findViewById(R.id.select_travel_guide_iv).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // This request code is compared whole, without masking off upper bits.
        assertEquals(1021, login.requestCode);
    }

    @Test
    public void theLauncherShortcutGoesStraightToTheAlbum() {
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class)
                .putExtra("OPEN_SOURCE", "shortcut");
        MainGroupActivity main = screens.open(MainGroupActivity.class, shortcut);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
    }
}
