/*
 * Robolectric tests that open a stamp's preview fragment through the StampViews and Host helpers
 * and check what the page shows and does. They cover the WebView address, which controls appear
 * for an owner or a visitor, the share sheet, the QR code and its saved copy, link navigation, and
 * starting the stamp editor. Asynchronous work is awaited with Host.waitFor or Host.idleFor before
 * each assertion. Results are read from the shadows of the app and activity, from PreferencesUtils
 * and from StampCacheUtil. Screens are closed after every test so the next one starts clean.
 */
package com.hotel.ddms.stamps.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.utils.ConstantsUtils;
import com.hotel.ddms.utils.QRCodeUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Viewing a stamp and what its page offers around the H5 content: the owner's menu (share,
 * QR code for hotel accounts, edit), a visitor's share button and the share sheet, the QR code
 * and re-editing one's own stamp in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class StampPageTest {
    /**
     * Title of a stamp that a visitor opens from the find list; the share model must carry exactly
     * this text as its share title.
     */
    private static final String HOTEL_STAMP = "Welcome to the Lakeside Hotel";

    /**
     * Runs after every test, pass or fail, so screens opened by one test do not stay open into the
     * next.
     */
    @After
    public void close() {
        StampViews.closeAll();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the child with this id; an id missing from root
     * makes findViewById return null and this throws NullPointerException.
     */
    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void theOwnerOfAHotelAccountGetsTheFullMenuAndTheWechatSync() {
        String title = StampViews.title("Lake view");
        StampPreviewFm fm = StampViews.hotelOwnStamp(title, "");
        View page = fm.getView();
        String loaded = shadowOf(StampViews.web(fm)).getLastLoadedUrl();
        assertTrue(loaded, loaded.matches("http://127\\.0\\.0\\.1:\\d+/views/photogallery\\?photoGalleryId=\\d+&fromClient=Android&u=1"));
        assertEquals(title, ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The owner gets the menu icon and the WeChat sync control, while the visitor's share text
        // and the make-stamp control stay hidden.
        assertEquals(View.VISIBLE, shown(page, R.id.show_iv));
        assertEquals(View.GONE, shown(page, R.id.title_webview_share_tv));
        assertEquals(View.GONE, shown(page, R.id.make_stamp_tv));
        assertEquals(View.VISIBLE, shown(page, R.id.stamp_synchronize_to_wechat_tv));
        // A hotel account's page keeps the hotel's room types and products for the editor.
        Host.waitFor(() -> PreferencesUtils.getString(fm.getActivity(), "cache_shape_info").contains("Standard room"));

        View menu = StampViews.menu(fm);
        assertEquals(View.VISIBLE, shown(menu, R.id.show_share_ll));
        assertEquals(View.VISIBLE, shown(menu, R.id.show_qrcode_ll));
        assertEquals(View.VISIBLE, shown(menu, R.id.edit_ll));
        menu.findViewById(R.id.show_share_ll).performClick();
        assertEquals(View.VISIBLE, shown(page, R.id.share_ll));
        // The share sheet lists five targets; the visitor test relies on row 0 being WeChat and
        // row 4 being the app's own target.
        assertEquals(5, StampViews.list(page, R.id.share_srv).getAdapter().getItemCount());
    }

    @Test
    public void aTravellersOwnStampHasNoQrCodeNorWechatSync() {
        // A freshly created account, in contrast to the hotel account used by hotelOwnStamp, so
        // the hotel-only controls must be absent.
        MainGroupActivity main = StampViews.mine(StampViews.newAccount(), StampViews.PASSWORD);
        String title = StampViews.title("Back lanes");
        StampViews.publish(title, "");
        StampPreviewFm fm = StampViews.openMine(main, title);
        // The page must be loaded before visibility is read, because the assertions below depend
        // on what the loaded page sets.
        StampViews.pageLoaded(fm, title);

        assertEquals(View.GONE, shown(fm.getView(), R.id.stamp_synchronize_to_wechat_tv));
        View menu = StampViews.menu(fm);
        assertEquals(View.VISIBLE, shown(menu, R.id.show_share_ll));
        // Only the QR code entry differs from the hotel owner's menu; share and edit stay
        // available.
        assertEquals(View.GONE, shown(menu, R.id.show_qrcode_ll));
        assertEquals(View.VISIBLE, shown(menu, R.id.edit_ll));
    }

    @Test
    public void aVisitorSharesTheStampFromTheShareButton() {
        // Closes any screen still open so that opening MainGroupActivity here starts from a known
        // state.
        StampViews.closeAll();
        MainGroupActivity main = StampViews.open(MainGroupActivity.class, null);
        StampPreviewFm fm = StampViews.openFromFind(main, HOTEL_STAMP);
        // A visitor's address ends in an empty u value, unlike the owner's u=1 in the first test.
        assertTrue(shadowOf(StampViews.web(fm)).getLastLoadedUrl().endsWith("&fromClient=Android&u="));
        StampViews.pageLoaded(fm, HOTEL_STAMP);
        View page = fm.getView();
        assertEquals(View.GONE, shown(page, R.id.show_iv));
        assertEquals(View.VISIBLE, shown(page, R.id.title_webview_share_tv));
        assertEquals(HOTEL_STAMP, StampViews.shareModel(fm).getShareTitle());

        // The visitor opens the share sheet from the title bar's share text, since the owner's
        // menu icon is hidden here.
        page.findViewById(R.id.title_webview_share_tv).performClick();
        assertEquals(View.VISIBLE, shown(page, R.id.share_ll));
        RecyclerView targets = StampViews.list(page, R.id.share_srv);
        // WeChat: its app is not on the device.
        StampViews.row(targets, 0).findViewById(R.id.icon_iv).performClick();
        assertEquals(fm.getString(R.string.share_wechat_msg), ShadowToast.getTextOfLatestToast());
        // The app's own target needs nothing else.
        page.findViewById(R.id.title_webview_share_tv).performClick();
        StampViews.row(targets, 4).findViewById(R.id.icon_iv).performClick();
        // Gives the share's completion time to post its toast before the toast is read.
        Host.idleFor(100);
        assertEquals(fm.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // After a successful share the sheet's tag is false; the cast to boolean would throw if
        // the tag were null.
        assertFalse((boolean) page.findViewById(R.id.share_ll).getTag());
    }

    @Test
    public void theQrCodeCarriesThePageAddressAndIsSavedToTheDevice() {
        // Only read access to storage is granted, which is enough for this test's QR flow of
        // generating, saving and reading back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String title = StampViews.title("Garden");
        StampPreviewFm fm = StampViews.hotelOwnStamp(title, "");
        String url = StampViews.web(fm).getUrl();
        String id = StampViews.stampId(fm);

        StampViews.menu(fm).findViewById(R.id.show_qrcode_ll).performClick();
        View qrcode = fm.getView().findViewById(R.id.qrcode_rl);
        Host.waitFor(() -> qrcode.getVisibility() == View.VISIBLE);
        // The company card's logo was fetched for the middle of the code.
        assertTrue(new File(CommonUtils.getSavePath() + "/logo" + StampViews.token() + ".jpg").length() > 0);
        Bitmap code = ((BitmapDrawable) ((ImageView) fm.getView().findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        // The page's address with the logo over its middle.
        assertTrue(code.sameAs(QRCodeUtils.getQRCodeBitmapWithCompanyLogo(fm.getActivity(), url)));
        assertFalse(code.sameAs(QRCodeUtils.getQRCodeBitmap(url)));
        // The covered middle does not stop decoding; the code still yields the page's exact
        // address.
        assertEquals(url, decode(code));

        fm.getView().findViewById(R.id.save_qrcode_tv).performClick();
        assertEquals(fm.getString(R.string.had_saved_qrcode), ShadowToast.getTextOfLatestToast());
        // The saved image is named after the stamp id, for example 42.jpg under the save path, and
        // must decode to the same address.
        File saved = new File(CommonUtils.getSavePath() + "/" + id + ".jpg");
        assertEquals(url, decode(BitmapFactory.decodeFile(saved.getPath())));
        // Only the most recent broadcast is checked; it must ask the media scanner to index
        // exactly the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());
        // A tap beside the code closes it.
        qrcode.performClick();
        assertEquals(View.GONE, qrcode.getVisibility());
    }

    @Test
    public void editingOpensTheEditorWithTheStampAsTheServerHasIt() {
        // Grants storage and location up front so the edit click goes straight to the editor
        // without a permission prompt.
        grantEditing();
        String title = StampViews.title("Terrace");
        // Unlike the other hotelOwnStamp calls, this one passes three extra values; the groups
        // checked below come back from the server with this stamp.
        StampPreviewFm fm = StampViews.hotelOwnStamp(title, "1", "102", "201");
        String id = StampViews.stampId(fm);
        // The hotel's room types and products, which the page keeps as it loads.
        Host.waitFor(() -> !PreferencesUtils.getString(fm.getActivity(), "cache_product_info").isEmpty());

        StampViews.menu(fm).findViewById(R.id.edit_ll).performClick();
        Intent edit = waitStarted(fm);
        assertEquals(StampEditActivity.class.getName(), edit.getComponent().getClassName());
        // The default of true means a missing extra would fail the test, so the editor must be
        // told explicitly that this is a re-edit.
        assertFalse(edit.getBooleanExtra("editOrCreate", true));
        assertEquals("-1", edit.getStringExtra("defaultActivityId"));

        // The editor's input is handed over through StampCacheUtil rather than the intent, so it
        // is read from there.
        StampModel stamp = StampCacheUtil.getStampReEditData();
        assertEquals(id, stamp.getPhotoGalleryId());
        List<StampGroupModel> groups = stamp.getStampGroupModelList();
        // Groups are positional: 0 cover, 1 categories, 2 text, 3 picture, 4 card; the last two
        // hold the goods and the public flag.
        assertEquals(title, groups.get(0).getStampCoverModel().getTitle());
        assertEquals("Scenery", groups.get(1).getStampCategoryModelList().get(0).getCategoryName());
        assertEquals("By the lake", groups.get(2).getStampTextModel().getBlockText());
        assertEquals("West Lake", groups.get(3).getStampPicModel().getAddress());
        // The stamp shows the company card: the account's cards were fetched for it.
        assertEquals("Lakeside Hotel", groups.get(4).getCardModel().getCompanyNameCardDto().getCompanyName());
        assertNull(groups.get(4).getCardModel().getUserNameCardDto());
        // The goods group is second to last whatever the group count, and it keeps only the one
        // matching room type.
        StampGroupModel goods = groups.get(groups.size() - 2);
        assertEquals(1, goods.getShapeInfoModelList().size());
        assertEquals("Lake view suite", goods.getShapeInfoModelList().get(0).getShapeName());
        assertEquals("Longjing tea gift box", goods.getPhotoGalleryProductInfos().get(0).getProductName());
        assertEquals(1, groups.get(groups.size() - 1).getIsPublic());
        // The account's card list is cached under the card key, so it is fetched as a side effect
        // of editing.
        assertFalse(PreferencesUtils.getString(fm.getActivity(), ConstantsUtils.getCacheCardKey()).isEmpty());
    }

    @Test
    public void anUnfinishedEditOfTheStampIsOfferedFirst() {
        grantEditing();
        String title = StampViews.title("Pier");
        StampPreviewFm fm = StampViews.hotelOwnStamp(title, "");
        String id = StampViews.stampId(fm);
        // An unsaved edit keyed by the same gallery id; that shared id is what makes the page
        // offer it before the server copy.
        StampModel unfinished = new StampModel();
        unfinished.setPhotoGalleryId(id);
        unfinished.setPhotoGalleryName("Pier, half rewritten");
        StampCacheUtil.addEditStampCache(unfinished);

        StampViews.menu(fm).findViewById(R.id.edit_ll).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(fm.getString(R.string.re_edit_stamp), ask.getContentView().getText().toString());
        // Accepting the offer opens the editor with the cached edit, whose name differs from the
        // server title.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(StampEditActivity.class.getName(), waitStarted(fm).getComponent().getClassName());
        assertEquals("Pier, half rewritten", StampCacheUtil.getStampReEditData().getPhotoGalleryName());

        // Declining drops that edit and starts from the stamp on the server.
        StampViews.menu(fm).findViewById(R.id.edit_ll).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // waitStarted also consumes the started intent, so later checks on started activities do
        // not see it.
        waitStarted(fm);
        assertNull(StampCacheUtil.getEditStampCache(id));
        assertEquals(title, StampCacheUtil.getStampReEditData().getStampGroupModelList().get(0).getStampCoverModel().getTitle());
    }

    @Test
    public void refusingThePermissionsKeepsTheEditorClosed() {
        StampPreviewFm fm = StampViews.hotelOwnStamp(StampViews.title("Jetty"), "");
        StampViews.menu(fm).findViewById(R.id.edit_ll).performClick();
        // The edit click asked for permissions; location must be among them, and every requested
        // permission is then answered with a denial.
        ShadowActivity.PermissionsRequest asked = shadowOf(fm.getActivity()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        fm.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);

        // After the refusal a dialog explains the storage permission instead of opening the
        // editor.
        MaterialDialog settings = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(fm.getString(R.string.set_permissions_content_storage), settings.getContentView().getText().toString());
        Host.idleFor(500);
        Intent started;
        // Drains every started activity; only permission-request intents may appear, so finding
        // the editor among them fails the test.
        while ((started = shadowOf(fm.getActivity()).getNextStartedActivity()) != null) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }

    @Test
    public void aLinkOfThePageOpensOverItAndBackLeavesStepByStep() {
        StampViews.closeAll();
        MainGroupActivity main = StampViews.open(MainGroupActivity.class, null);
        StampPreviewFm fm = StampViews.openFromFind(main, HOTEL_STAMP);
        StampViews.pageLoaded(fm, HOTEL_STAMP);
        WebView web = StampViews.web(fm);
        String link = Host.server().url() + "views/photogallery?photoGalleryId=1";

        // Returning true means the WebView does not load the link itself; the page handles it by
        // opening a new fragment.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Host.idleFor(100);
        // The inner page is found by the fragment tag equal to the fragment's class name.
        StampPreviewFm inner = (StampPreviewFm) fm.getFragmentManager().findFragmentByTag(StampPreviewFm.class.getName());
        // The inner page appends the same client suffix with an empty u value as the visitor's
        // outer page.
        assertEquals(link + "&fromClient=Android&u=", shadowOf(StampViews.web(inner)).getLastLoadedUrl());

        // The first back removes only the inner fragment and leaves the activity running; the
        // second back finishes the activity.
        inner.getView().findViewById(R.id.common_back).performClick();
        Host.idleFor(100);
        assertFalse(inner.isAdded());
        assertFalse(fm.getActivity().isFinishing());
        fm.getView().findViewById(R.id.common_back).performClick();
        assertTrue(fm.getActivity().isFinishing());
    }

    private static void grantEditing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The one-element array lets the lambda store the intent it takes; each poll consumes one
     * entry from the started-activity queue.
     */
    private static Intent waitStarted(StampPreviewFm fm) {
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(fm.getActivity()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with a stride of one width, into a luminance
     * source for ZXing.
     */
    private static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // A drawn code, not a photo: its modules are read straight from the grid.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        try {
            // Any decoding failure, such as a code that cannot be found, becomes an
            // AssertionError, so an unreadable image fails the test instead of raising a checked
            // exception.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            throw new AssertionError("not a readable QR code", e);
        }
    }
}
