/*
 * Drives the making of a travel guide from the "+" button, signed in as a fresh account before
 * each test so the server holds no guides at first. Pictures come either from a favourites folder
 * or from the album picker, answered with JPEG files whose EXIF holds a time and an optional GPS
 * place; the editor gets a location fix, orders and names the stops, and saving sends the title
 * and stops to the server, then shows the guide's map. Results are read back from the server's
 * guide list and file store. Further tests cover photos with no place, places AMap cannot name,
 * late lookup answers for deleted rows, the title check and leaving the editor.
 */
package com.hotel.ddms.guides;

import com.hotel.ddms.host.Offline;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.TravelGuideEditAdapter;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.FavoriteImageFm;
import com.hotel.ddms.fragments.FavoriteImageTypeFm;
import com.hotel.ddms.fragments.SelectStampOrTravelGuideFm;
import com.hotel.ddms.fragments.TravelGuideEditFm;
import com.hotel.ddms.fragments.TravelGuideFm;
import com.hotel.ddms.fragments.TravelGuideSelectMobilePhotoOrFavoriteImageFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.map.JobTest;
import com.hotel.moudle.map.JobScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Making a travel guide from the "+" button: pictures from the favourites or from the phone's
 * album (uploaded to the file store), a title, then the guide is saved and shown on its map; also
 * where AMap has no data.
 */
public class MakeTravelGuideTest extends JobTest {
    /**
     * The main screen of the account signed in for the current test.
     */
    private MainGroupActivity main;

    @Before
    public void signIn() {
        // A new account per test is what lets the tests below expect an empty guide list and take
        // the first guide as the one just made.
        main = JobScreens.signInToMain(JobScreens.newAccount(), JobScreens.PASSWORD);
    }


    /** "+" then "travel guide": the chooser between the phone's pictures and the favourites. */
    private TravelGuideSelectMobilePhotoOrFavoriteImageFm chooseTravelGuide() {
        // The add button opens the choice between a stamp and a travel guide; the guide tile leads
        // to the picture source chooser.
        main.findViewById(R.id.add_stamp_ll).performClick();
        SelectStampOrTravelGuideFm create = JobScreens.waitFragment(main, SelectStampOrTravelGuideFm.class);
        create.getView().findViewById(R.id.select_travel_guide_iv).performClick();
        return JobScreens.waitFragment(main, TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
    }

    /** The map's location source gets its fix, as AMap's location service hands it. */
    public static void locate(TravelGuideEditFm editor, double lat, double lng) {
        // The fix is handed straight to the editor's onLocationChanged, the callback AMap's
        // location source calls; the editor orders the route from this position.
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setErrorCode(0);
        editor.onLocationChanged(here);
        // Lets the work posted by the location update run before the test reads the list.
        Host.idleFor(200);
    }

    /** The guides the server holds for the signed-in user. */
    public static JsonArray serverGuides() {
        // Only the first page is read, which is enough since each test saves at most one guide.
        return Host.server().call("tourismStrategy/list", "accessToken", JobScreens.token(), "pageNum", "1")
                .getAsJsonArray("list");
    }

    /** A photo taken at a place (EXIF GPS and time), as a camera writes it; null place for none. */
    static String photo(String name, String lat, String latRef, String lng, String lngRef) throws Exception {
        // The file lives in the app's cache dir and is named after the place, so a second call
        // with the same name replaces it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The JPEG has to exist before ExifInterface opens it, so the bitmap is compressed
            // first and the tags are added afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // EXIF writes date and time with colons in the date part; the editor shows the date with
        // dashes.
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2023:05:01 09:30:00");
        // Only lat is checked, so callers pass all four GPS values or none; with null no GPS tags
        // are written at all.
        if (lat != null) {
            // Each coordinate is EXIF rational degrees, minutes and seconds, and the ref letter
            // gives the sign: for "0/1,7/1,28/1" with "W", 0 + 7/60 + 28/3600 is about 0.124, so
            // the longitude is about -0.124.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lngRef);
        }
        // Writes the tags back into the file; without it the picker would hand over a photo with
        // no time or place.
        exif.saveAttributes();
        return file.getAbsolutePath();
    }

    /** The album picker answers with the chosen files. */
    private void pickFromAlbum(TravelGuideSelectMobilePhotoOrFavoriteImageFm chooser, String... paths) {
        // The album is read from external storage, so the read permission is granted before the
        // chooser is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        chooser.getView().findViewById(R.id.mobile_or_camera_rl).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The chooser asks the album picker for up to 100 pictures.
        assertEquals(100, picker.getIntExtra("max_select_count", 0));
        Intent result = new Intent();
        ArrayList<String> chosen = new ArrayList<>();
        for (String p : paths) {
            chosen.add(p);
        }
        result.putStringArrayListExtra("select_result", chosen);
        // Delivers the chosen paths under "select_result" as the picker's OK result, the way the
        // picker answers the chooser.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);
        Host.idleFor(200);
    }

    /**
     * Reads the text of a view in one row of the route list.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) JobScreens.row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void aGuideMadeFromFavouritePicturesIsSavedInRouteOrderAndShownOnItsMap() {
        // Sets up a folder and two seeded pictures saved into it, all through the server before
        // the screens open.
        Host.server().call("favourite/category/save", "accessToken", JobScreens.token(), "categoryName", "East");
        String folder = Host.server().call("favourite/category/list", "accessToken", JobScreens.token(), "pageNum", "1")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("categoryId").getAsString();
        String lake = JobScreens.seedPicture("A morning on West Lake");
        String bund = JobScreens.seedPicture("Night lights on the Bund");
        Host.server().call("favourite/save", "accessToken", JobScreens.token(), "id", folder, "resourceId", lake);
        Host.server().call("favourite/save", "accessToken", JobScreens.token(), "id", folder, "resourceId", bund);

        chooseTravelGuide().getView().findViewById(R.id.favorite_rl).performClick();
        // Picking for a guide, the folders come without the "new folder" tile.
        FavoriteImageTypeFm folders = JobScreens.waitFragment(main, FavoriteImageTypeFm.class);
        RecyclerView grid = JobScreens.list(folders.getView(), R.id.super_srv);
        Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        JobScreens.row(grid, 0).findViewById(R.id.favorite_type_image_rl).performClick();
        FavoriteImageFm pictures = JobScreens.waitFragment(main, FavoriteImageFm.class);
        // Two favourites make three items in this list.
        Host.waitFor(() -> JobScreens.list(pictures.getView(), R.id.super_srv).getAdapter().getItemCount() == 3);
        assertEquals(main.getString(R.string.make_tourism_strategy),
                ((TextView) pictures.getView().findViewById(R.id.make_travel_guide_tv)).getText().toString());
        // The menu is opened first, then its make-guide entry is clicked.
        pictures.getView().findViewById(R.id.common_menu).performClick();
        pictures.getView().findViewById(R.id.make_travel_guide_tv).performClick();

        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        // Standing in Hangzhou, the route starts at West Lake and goes on to the Bund.
        locate(editor, 30.25, 120.16);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 2);
        assertTrue(text(route, 0, R.id.picture_address_tv).endsWith("West Lake, Xihu, Hangzhou, Zhejiang"));
        // Stop numbers count from 1, so the second row shows "2".
        assertEquals("2", text(route, 1, R.id.picture_address_position_tv));
        assertTrue(text(route, 1, R.id.picture_address_tv).endsWith("The Bund, Huangpu, Shanghai"));

        ((EditText) editor.getView().findViewById(R.id.travel_title_et)).setText("Two cities");
        editor.getView().findViewById(R.id.make_guide_tv).performClick();

        TravelGuideFm map = JobScreens.waitFragment(main, TravelGuideFm.class);
        // Saving replaces the editor with the map; the editor is no longer present.
        assertNull(JobScreens.fragment(main, TravelGuideEditFm.class));
        Host.waitFor(() -> "Two cities".equals(((TextView) map.getView().findViewById(R.id.title_tv)).getText().toString()));
        JsonObject saved = serverGuides().get(0).getAsJsonObject();
        assertEquals("Two cities", saved.get("tourismStrategyName").getAsString());
        JsonArray stops = saved.getAsJsonArray("photoGalleryBlockStrategyDtoList");
        // The stops are saved in route order, each carrying the id of the favourite picture it
        // came from.
        assertEquals(lake, stops.get(0).getAsJsonObject().get("blockId").getAsString());
        assertEquals(bund, stops.get(1).getAsJsonObject().get("blockId").getAsString());
        // Favourites that already have a place start no AMap address lookup.
        assertTrue(Offline.REGEOCODE.isEmpty());
    }

    @Test
    public void phonePhotosAreUploadedAndSavedWithThePlacesTheyWereTakenAt() throws Exception {
        // Paris lies east and London west of Greenwich, which the longitude check at the end
        // depends on.
        String paris = photo("paris", "48/1,51/1,30/1", "N", "2/1,17/1,40/1", "E");
        String london = photo("london", "51/1,30/1,2/1", "N", "0/1,7/1,28/1", "W");
        pickFromAlbum(chooseTravelGuide(), paris, london);

        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        locate(editor, 30.25, 120.16);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 2);
        // Places outside China are named by the server's map service.
        Host.waitFor(() -> text(route, 0, R.id.picture_address_tv).endsWith("Eiffel Tower, Paris, France")
                || text(route, 0, R.id.picture_address_tv).endsWith("Big Ben, London, United Kingdom"));
        // The time label is the take_pic_time text followed by the EXIF time, with the date's
        // colons turned into dashes.
        assertEquals(main.getString(R.string.take_pic_time) + "2023-05-01 09:30:00", text(route, 0, R.id.picture_time_tv));

        ((EditText) editor.getView().findViewById(R.id.travel_title_et)).setText("Europe");
        editor.getView().findViewById(R.id.make_guide_tv).performClick();
        JobScreens.waitFragment(main, TravelGuideFm.class);

        JsonObject saved = serverGuides().get(0).getAsJsonObject();
        assertEquals("Europe", saved.get("tourismStrategyName").getAsString());
        JsonArray stops = saved.getAsJsonArray("photoGalleryBlockStrategyDtoList");
        assertEquals(2, stops.size());
        for (JsonElement stop : stops) {
            String key = stop.getAsJsonObject().get("blockImagePath").getAsString();
            // Each stop's image path is a key in the server's file store, so the upload is checked
            // by fetching it by that key.
            byte[] stored = Host.server().getFile(key);
            assertNotNull(key, stored);
            // A JPEG as taken.
            assertEquals((byte) 0xFF, stored[0]);
            assertEquals((byte) 0xD8, stored[1]);
        }
        // West of Greenwich is a negative longitude.
        double first = Double.parseDouble(stops.get(0).getAsJsonObject().get("blockImageLng").getAsString());
        // Either order of the stops passes: London comes to about -0.124 and Paris to 2 + 17/60 +
        // 40/3600, about 2.294, so the smaller is below -0.1 and the larger above 2.2.
        double second = Double.parseDouble(stops.get(1).getAsJsonObject().get("blockImageLng").getAsString());
        assertTrue(first + " " + second, Math.min(first, second) < -0.1 && Math.max(first, second) > 2.2);
    }

    @Test
    public void outsideAMapsCoverageThePicturesAreListedAndOnlyNearPlacesAreNamed() throws Exception {
        // "S" makes Sydney's latitude negative, and it lies outside the places AMap can name.
        String sydney = photo("sydney", "33/1,51/1,24/1", "S", "151/1,12/1,54/1", "E");
        String paris = photo("paris", "48/1,51/1,30/1", "N", "2/1,17/1,40/1", "E");
        pickFromAlbum(chooseTravelGuide(), sydney, paris);

        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        // Standing in Sydney: the nearer picture comes first.
        locate(editor, -33.87, 151.21);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 2);
        // Paris, the farther picture, comes second and gets its name.
        Host.waitFor(() -> text(route, 1, R.id.picture_address_tv).endsWith("Eiffel Tower, Paris, France"));
        // Gives the Sydney lookup time to answer before its row is checked.
        Host.idleFor(500);
        // No place of the map service lies near Sydney: the picture keeps waiting for its address.
        assertTrue(text(route, 0, R.id.picture_address_tv).endsWith(main.getString(R.string.address_loading)));

        ((EditText) editor.getView().findViewById(R.id.travel_title_et)).setText("Far away");
        // The guide can be saved while an address is still loading.
        editor.getView().findViewById(R.id.make_guide_tv).performClick();
        JobScreens.waitFragment(main, TravelGuideFm.class);
        JsonArray stops = serverGuides().get(0).getAsJsonObject().getAsJsonArray("photoGalleryBlockStrategyDtoList");
        // The stop whose place was never named is saved with an empty address.
        assertEquals("", stops.get(0).getAsJsonObject().get("blockImageAddress").getAsString());
    }

    @Test
    public void aPictureNoPlaceIsNearKeepsItsRowWhileItsAddressIsUnknown() throws Exception {
        pickFromAlbum(chooseTravelGuide(), photo("sydney", "33/1,51/1,24/1", "S", "151/1,12/1,54/1", "E"));
        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        locate(editor, -33.87, 151.21);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        // The single Sydney picture still gets a row although no name is found for it.
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 1);
        View row = JobScreens.row(route, 0);
        // Waits a full second by the clock, letting any lookup answer arrive meanwhile.
        long until = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > until);
        // The same view still sits at position 0: the row was not replaced or removed while its
        // address stayed unknown.
        assertSame(row, JobScreens.row(route, 0));
        assertTrue(text(route, 0, R.id.picture_address_tv).endsWith(main.getString(R.string.address_loading)));
    }

    @Test
    public void anAddressThatComesBackForADeletedRowIsDropped() throws Exception {
        // Empties the recorded lookups so that the indexes searched below belong to this test.
        Offline.clear();
        pickFromAlbum(chooseTravelGuide(), photo("hangzhou", "30/1,15/1,0/1", "N", "120/1,9/1,36/1", "E"),
                photo("shanghai", "31/1,13/1,48/1", "N", "121/1,28/1,12/1", "E"),
                photo("beijing", "39/1,54/1,0/1", "N", "116/1,24/1,0/1", "E"));
        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        locate(editor, 30.25, 120.16);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 3);
        JobScreens.row(route, 2);
        // The third picture's latitude is kept as a double, to find that row's lookup after the
        // row is gone.
        double last = Double.parseDouble(((TravelGuideEditAdapter) route.getAdapter()).getStampPicModelData().get(2).getBlockImageLat());
        // the last two rows are deleted while AMap still looks their places up
        JobScreens.row(route, 2).findViewById(R.id.picture_delete_rl).performClick();
        // Rows are deleted from the end, so position 1 still points at the second picture after
        // the third is removed.
        JobScreens.row(route, 1).findViewById(R.id.picture_delete_rl).performClick();
        assertEquals(1, route.getAdapter().getItemCount());

        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("Somewhere far");
        // Each recorded lookup query sits at the same index as its listener, so a query found by
        // its point is answered through the matching listener.
        for (int i = 0; i < Offline.REGEOCODE.size(); i++) {
            // The stored latitude is compared with a tolerance of 1e-6 rather than for equality,
            // since it is parsed from a string.
            if (Math.abs(Offline.REGEOCODE.get(i).getPoint().getLatitude() - last) < 1e-6) {
                Offline.REGEOCODE_LISTENERS.get(i).onRegeocodeSearched(new RegeocodeResult(Offline.REGEOCODE.get(i), address), 1000);
            }
        }
        Host.idleFor(200);
        // The late answer neither brings the deleted row back nor puts its address on the row that
        // remains.
        assertEquals(1, route.getAdapter().getItemCount());
        assertTrue(text(route, 0, R.id.picture_address_tv).endsWith(main.getString(R.string.address_loading)));
    }

    @Test
    public void photosWithoutAPlaceAreLeftOutAndAGuideNeedsATitle() throws Exception {
        String nowhere = photo("nowhere", null, null, null, null);
        TravelGuideSelectMobilePhotoOrFavoriteImageFm chooser = chooseTravelGuide();
        pickFromAlbum(chooser, nowhere);
        // When no chosen photo has a place, a toast says so and the editor does not open.
        assertEquals(main.getString(R.string.please_select_image_have_address), ShadowToast.getTextOfLatestToast());
        assertNull(JobScreens.fragment(main, TravelGuideEditFm.class));

        // With one photo without a place and one with, the editor opens with only Paris and a
        // toast says a picture was left out.
        pickFromAlbum(chooser, nowhere, photo("paris", "48/1,51/1,30/1", "N", "2/1,17/1,40/1", "E"));
        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        assertEquals(main.getString(R.string.helped_cut_no_address_iamge), ShadowToast.getTextOfLatestToast());
        locate(editor, 30.25, 120.16);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 1);

        // The only picture cannot be deleted.
        JobScreens.row(route, 0).findViewById(R.id.picture_delete_rl).performClick();
        // Deleting the last picture is refused with a toast and the row stays.
        assertEquals(main.getString(R.string.least_one_pic), ShadowToast.getTextOfLatestToast());
        assertEquals(1, route.getAdapter().getItemCount());

        // No title was entered, so saving only shows a toast and the server gets no guide.
        editor.getView().findViewById(R.id.make_guide_tv).performClick();
        Host.idleFor(500);
        assertEquals(main.getString(R.string.none_travel_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverGuides().size());
    }

    @Test
    public void aPhotoOnTheMeridianHasNoFullPlaceAndIsLeftOut() throws Exception {
        // All three longitude values are zero, so this photo's longitude comes out as exactly 0.
        String greenwich = photo("greenwich", "51/1,28/1,40/1", "N", "0/1,0/1,0/1", "E");
        pickFromAlbum(chooseTravelGuide(), greenwich, photo("paris", "48/1,51/1,30/1", "N", "2/1,17/1,40/1", "E"));
        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        assertEquals(main.getString(R.string.helped_cut_no_address_iamge), ShadowToast.getTextOfLatestToast());
        locate(editor, 30.25, 120.16);
        RecyclerView route = JobScreens.list(editor.getView(), R.id.super_srv);
        // Only Paris gets a row; the Greenwich photo is left out, as the toast says.
        Host.waitFor(() -> route.getAdapter() != null && route.getAdapter().getItemCount() == 1);
        Host.waitFor(() -> text(route, 0, R.id.picture_address_tv).endsWith("Eiffel Tower, Paris, France"));
    }

    @Test
    public void leavingTheEditorWithPicturesAsksFirst() throws Exception {
        pickFromAlbum(chooseTravelGuide(), photo("paris", "48/1,51/1,30/1", "N", "2/1,17/1,40/1", "E"));
        TravelGuideEditFm editor = JobScreens.waitFragment(main, TravelGuideEditFm.class);
        locate(editor, 30.25, 120.16);

        // With pictures in the editor, back first asks whether to leave.
        editor.getView().findViewById(R.id.common_back).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.is_exit_curr_edit), ask.getContentView().getText().toString());
        // The negative answer keeps the editor open.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(editor.isAdded());
        editor.getView().findViewById(R.id.common_back).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive answer closes the editor and saves nothing to the server.
        assertNull(JobScreens.fragment(main, TravelGuideEditFm.class));
        assertEquals(0, serverGuides().size());
    }
}
