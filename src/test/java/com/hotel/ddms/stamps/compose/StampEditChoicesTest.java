/*
 * Tests each editor row that opens a chooser screen: the cover template, categories with
 * activities, business cards, goods and a coupon. Each test opens a new-stamp editor with a
 * generated picture, taps a row, works the chooser that Screens.top finds on the fragment registry
 * and submits. It then checks that Screens.top is back on StampEditFm before reading the row's
 * model and preview text. The card, goods and coupon tests need the hotel account, either signed
 * in first or through the login gate. Expected ids and names come from the test server's data.
 */
package com.hotel.ddms.stamps.compose;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.adapters.CategoryAdapter;
import com.hotel.ddms.fragments.CardFm;
import com.hotel.ddms.fragments.CouponAddFm;
import com.hotel.ddms.fragments.ShapeInfoListFm;
import com.hotel.ddms.fragments.StampCategoryFm;
import com.hotel.ddms.fragments.StampEditFm;
import com.hotel.ddms.fragments.StampSelectTemplateFm;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a stamp is dressed with from the editor's rows: its cover
 * template, categories and activities, business cards, goods for sale and a coupon.
 */
@RunWith(RobolectricTestRunner.class)
public class StampEditChoicesTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * The chooser screens keep their list in a SuperRecyclerView under super_srv; this returns the
     * inner RecyclerView.
     */
    private static RecyclerView list(View root) {
        return ((SuperRecyclerView) root.findViewById(R.id.super_srv)).getRecyclerView();
    }

    @Test
    public void theCoverTemplateIsChangedFromTheServersTemplates() {
        Editor editor = Editor.open(screens, Screens.picture("template.jpg"));
        // Row 0 is the cover, so its change-template control is tapped by position.
        editor.tap(0, R.id.change_model_ll);
        StampSelectTemplateFm templates = Screens.top(StampSelectTemplateFm.class);
        RecyclerView grid = list(templates.getView());
        // The adapter may be missing until the templates load, hence the null check. Ticking
        // position 2 needs at least three items.
        Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3);
        Screens.row(grid, 2).findViewById(R.id.gallery_show_sdv).performClick();
        templates.getView().findViewById(R.id.submit_btn).performClick();
        Screens.top(StampEditFm.class);
        // Position 2 in the server's template list carries template id "3".
        assertEquals("3", editor.data().get(0).getStampCoverModel().getTemplateId());
    }

    @Test
    public void categoriesAndActivitiesArePickedForTheStamp() {
        Editor editor = Editor.open(screens, Screens.picture("category.jpg"));
        // For this signed-out new stamp, the category row sits at position 1.
        editor.tap(1, R.id.stamp_category_rl);
        StampCategoryFm categories = Screens.top(StampCategoryFm.class);
        RecyclerView rows = list(categories.getView());
        // row 0 holds the activities under way, then one row a category
        CategoryAdapter adapter = (CategoryAdapter) rows.getAdapter();
        // Five items: the activities row plus four categories. The activities must be loaded too,
        // since they are joined on submit.
        Host.waitFor(() -> adapter.getItemCount() == 5 && adapter.getActivityDataList().size() > 0);
        View submit = categories.getView().findViewById(R.id.submit_btn);
        submit.performClick();
        // Submitting with nothing ticked is refused with a toast, and the chooser stays open.
        assertEquals(editor.activity.getString(R.string.please_select_category), ShadowToast.getTextOfLatestToast());

        for (int i = 1; i <= 4; i++) {
            Screens.row(rows, i).findViewById(R.id.item_container).performClick();
        }
        // three at most: the fourth stays unticked
        assertEquals(editor.activity.getString(R.string.max_3), ShadowToast.getTextOfLatestToast());
        submit.performClick();
        Screens.top(StampEditFm.class);
        StampGroupModel row = editor.data().get(1);
        assertEquals(3, row.getStampCategoryModelList().size());
        // The first category row, ticked first, comes first in the model's list.
        assertEquals("Food", row.getStampCategoryModelList().get(0).getCategoryName());
        // the activities under way are joined unless untouched otherwise
        assertEquals("Summer by the lake", row.getStampActivityModelList().get(0).getTitle());
        String shown = ((TextView) editor.row(1).findViewById(R.id.stamp_category_names_tv)).getText().toString();
        // The label lists category names and then activity titles, separated by four spaces.
        // startsWith allows more text after them.
        assertTrue(shown, shown.startsWith("Food    Scenery    Hotels    Summer by the lake"));
    }

    @Test
    public void businessCardsNeedAnAccountAndAreTickedOnTheCardScreen() {
        // The main screen opens with nobody signed in, so the card row first asks for a login.
        MainGroupActivity main = screens.open(MainGroupActivity.class, null);
        Editor editor = Editor.open(screens, Screens.picture("card.jpg"));
        editor.tap(editor.indexOf(Editor.CARDS), R.id.stamp_card_rl);
        // The editor starts the login for a result with request code 1023. The test plays both
        // sides: it opens LoginActivity with that intent and later hands its result back.
        ShadowActivity.IntentForResult gate = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(1023, gate.requestCode);
        LoginActivity login = screens.open(LoginActivity.class, gate.intent);
        ((EditText) login.findViewById(com.hotel.moudle.user_moudle.R.id.phone_num_met)).setText(ApiServer.HOTEL_ACCOUNT);
        ((EditText) login.findViewById(com.hotel.moudle.user_moudle.R.id.password_met)).setText(ApiServer.HOTEL_PASSWORD);
        login.findViewById(com.hotel.moudle.user_moudle.R.id.login_now_bt).performClick();
        Host.waitFor(login::isFinishing);
        // receiveResult gives the login's result code and data to the editor, as the system does
        // when a screen returns.
        shadowOf(editor.activity).receiveResult(gate.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // the main screen under the editor learns the account's rights anew
        Host.waitFor(() -> PreferencesUtils.getBoolean(main, PreferencesUtils.getString(main, "access_token") + "access_is_master", false));

        // After the login, the same tap opens CardFm instead.
        editor.tap(editor.indexOf(Editor.CARDS), R.id.stamp_card_rl);
        CardFm cards = Screens.top(CardFm.class);
        View root = cards.getView();
        TextView company = (TextView) root.findViewById(R.id.company_name_tv);
        // The company name loads from the server, and the bottom container acts as the submit
        // control.
        Host.waitFor(() -> "Lakeside Hotel".equals(company.getText().toString()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.bottom_container).getVisibility());
        root.findViewById(R.id.company_info_rl).performClick();
        root.findViewById(R.id.bottom_container).performClick();
        Screens.top(StampEditFm.class);

        // Only the company card was ticked, so the row holds a company card and no personal one,
        // and its preview shows the company_card text.
        assertNotNull(editor.data().get(editor.indexOf(Editor.CARDS)).getCardModel().getCompanyNameCardDto());
        assertNull(editor.data().get(editor.indexOf(Editor.CARDS)).getCardModel().getUserNameCardDto());
        assertEquals(editor.activity.getString(R.string.company_card),
                ((TextView) editor.rowOf(Editor.CARDS).findViewById(R.id.stamp_card_preview_tv)).getText().toString());
    }

    @Test
    public void aHotelAttachesItsRoomsAndProducts() {
        // The hotel account is signed in and its rights known before the editor opens, which gives
        // the seven rows checked below.
        screens.signedIn(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        Editor editor = Editor.open(screens, Screens.picture("goods.jpg"));
        // cover, categories, picture, cards, coupon, goods, public
        assertEquals("0423756", editor.types());
        editor.tap(editor.indexOf(Editor.GOODS), R.id.stamp_shape_info_rl);
        ShapeInfoListFm goods = Screens.top(ShapeInfoListFm.class);
        RecyclerView hotels = list(goods.getView());
        // Two hotel sections, each with its own nested list of goods.
        Host.waitFor(() -> hotels.getAdapter() != null && hotels.getAdapter().getItemCount() == 2);
        // The suite is in the first section and the tea box in the second. The row keeps the suite
        // as shape id "102" and the tea box as product id "201".
        tickGoods(hotels, 0, "Lake view suite");
        tickGoods(hotels, 1, "Longjing tea gift box");
        goods.getView().findViewById(R.id.submit_tv).performClick();
        Screens.top(StampEditFm.class);

        StampGroupModel row = editor.data().get(editor.indexOf(Editor.GOODS));
        assertEquals("102", row.getShapeInfoModelList().get(0).getShapeId());
        assertEquals("201", row.getPhotoGalleryProductInfos().get(0).getProductId());
        // The preview joins the chosen names with "、".
        assertEquals("Lake view suite、Longjing tea gift box",
                ((TextView) editor.rowOf(Editor.GOODS).findViewById(R.id.stamp_shape_preview_tv)).getText().toString());
    }

    /** Ticks a goods row by its name in one hotel section of the goods list. */
    private static void tickGoods(RecyclerView hotels, int section, String name) {
        // Each section row holds a nested SuperRecyclerView. Its rows are laid out one at a time,
        // and the first whose name matches exactly is clicked. If no name matches, the method
        // throws and fails the test.
        RecyclerView goods = ((SuperRecyclerView) Screens.row(hotels, section).findViewById(R.id.shape_info_srv)).getRecyclerView();
        for (int i = 0; i < goods.getAdapter().getItemCount(); i++) {
            View row = Screens.row(goods, i);
            if (name.equals(((TextView) row.findViewById(R.id.shape_name_tv)).getText().toString())) {
                row.findViewById(R.id.item_container).performClick();
                return;
            }
        }
        throw new AssertionError("no goods named " + name);
    }

    @Test
    public void aHotelWritesACouponAndCanTakeItOffAgain() {
        screens.signedIn(ApiServer.HOTEL_ACCOUNT, ApiServer.HOTEL_PASSWORD);
        Editor editor = Editor.open(screens, Screens.picture("coupon.jpg"));
        editor.tap(editor.indexOf(Editor.COUPON), R.id.stamp_coupon_info_rl);
        CouponAddFm coupon = Screens.top(CouponAddFm.class);
        View root = coupon.getView();
        // a new coupon starts from the examples, shown live on the preview card
        assertEquals(editor.activity.getString(R.string.coupon_title_ex),
                ((EditText) root.findViewById(R.id.coupon_title_et)).getText().toString());
        ((EditText) root.findViewById(R.id.coupon_title_et)).setText("20% off dinner");
        ((EditText) root.findViewById(R.id.coupon_time_tv)).setText("Until 31 August");
        // The preview card's title follows the field as it is edited.
        assertTrue(((TextView) root.findViewById(R.id.coupon_show_title_tv)).getText().toString().contains("20% off dinner"));
        // Submit copies the title and time description into the row's coupon model, and the row's
        // preview shows the title.
        root.findViewById(R.id.submit_tv).performClick();
        Screens.top(StampEditFm.class);
        StampGroupModel row = editor.data().get(editor.indexOf(Editor.COUPON));
        assertEquals("20% off dinner", row.getCouponInfoModel().getCouponTitle());
        assertEquals("Until 31 August", row.getCouponInfoModel().getCouponApplicableTimeDescription());
        assertEquals("20% off dinner",
                ((TextView) editor.rowOf(Editor.COUPON).findViewById(R.id.stamp_coupon_preview_tv)).getText().toString());

        // Reopening the row offers the delete control. It asks through a MaterialDialog, and only
        // the positive button removes the coupon, leaving the row's coupon model null.
        editor.tap(editor.indexOf(Editor.COUPON), R.id.stamp_coupon_info_rl);
        coupon = Screens.top(CouponAddFm.class);
        coupon.getView().findViewById(R.id.delete_tv).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.top(StampEditFm.class);
        assertNull(editor.data().get(editor.indexOf(Editor.COUPON)).getCouponInfoModel());
    }
}
