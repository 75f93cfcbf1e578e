/*
 * Checks the hotel tab's web page in a running main screen: that it starts on its home page, opens
 * a clicked link as a second copy of the tab, hands the page a login through the JavaScript
 * bridge, and handles the back key. Each test opens the tab in setUp and closes the screens
 * afterwards, so every test starts from a fresh main screen.
 */
package com.hotel.ddms.fragments;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TabHost;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.infrastructure.views.TencentX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hotel tab: the H5 booking pages, links opened as new pages, the login the pages ask
 * for, and back walking the page history before leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class DdmsFmTest {
    /**
     * The main screen opened for the current test.
     */
    private MainGroupActivity main;
    /**
     * The hotel tab's fragment, looked up by its tag once the tab is selected.
     */
    private DdmsFm ddms;

    /**
     * Runs before each test so that every test gets its own main screen with the hotel tab already
     * selected.
     */
    @Before
    public void openTab() {
        // The tab must be selected before the lookup below, or the tagged fragment may not be
        // added yet.
        main = Screens.main();
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(2);
        ddms = (DdmsFm) main.getSupportFragmentManager().findFragmentByTag("DdmsFm");
    }

    /**
     * Runs after each test so the next one starts from a new main screen.
     */
    @After
    public void close() {
        Screens.close();
    }

    /** The system web view the fragment's X5 view runs on. */
    private static WebView page(DdmsFm fm) {
        // The cast to WebView holds only while the X5 view runs on the system web view, which
        // these tests depend on.
        return (WebView) ((TencentX5WebView) fm.getView().findViewById(R.id.h_web_view)).getWebView().getView();
    }

    @Test
    public void aLinkOpensAsANewPageThatBackCloses() {
        WebView page = page(ddms);
        // The start page carries the fromClient=App marker, which the tab appends to the URLs it
        // loads.
        assertTrue(page.getUrl(), page.getUrl().startsWith("https://m.hotel-app.example/hotel/hotel-mobile/#/index;fromClient=App"));
        String hotel = "https://m.hotel-app.example/hotel/hotel-mobile/#/hotel/1";
        // Returning true means the tab does not load the link in place; it opens a new page
        // instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, hotel));

        // The new page is a second DdmsFm, not the tab itself, and it loads the link with the same
        // marker appended.
        DdmsFm opened = Screens.waitFragment(main, DdmsFm.class);
        assertNotSame(ddms, opened);
        assertTrue(page(opened).getUrl(), page(opened).getUrl().startsWith(hotel + ";fromClient=App"));
        opened.getView().findViewById(R.id.common_back).performClick();
        // The back click only queues the pop, so pending transactions are run before isAdded is
        // checked.
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(opened.isAdded());
        assertSame(ddms, main.getSupportFragmentManager().findFragmentByTag("DdmsFm"));
    }

    @Test
    public void theLoginThePageAsksForIsGivenAfterTheLoginScreen() {
        // Calls the page's bridge as the H5 page would, passing "room" as the argument to hand
        // back.
        Screens.js(page(ddms), "androidTourWay", "getLoginInfoFromApp", "room");
        assertEquals(1027, Screens.logInThroughGate(main, ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD));
        // After the login the tab answers the page by loading a javascript: URL that calls h5Login
        // with the account, the new token and the argument from the request.
        assertEquals("javascript:h5Login(" + ApiServer.TRAVELLER_ACCOUNT + "," + Screens.token() + ",'room')", page(ddms).getUrl());
    }

    @Test
    public void backWalksThePageHistoryBeforeLeaving() {
        WebView page = page(ddms);
        // While the page has history, back goes one page back and shows no toast.
        shadowOf(page).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(page).setCanGoBack(false);
        // With no history left, the first back only shows the press-again toast; the screen stays
        // open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void otherKeysLeaveThePageWhereItIs() {
        WebView page = page(ddms);
        shadowOf(page).setCanGoBack(true);
        // A volume key must not reach the page's history or close anything.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        assertSame(ddms, main.getSupportFragmentManager().findFragmentByTag("DdmsFm"));
        assertFalse(main.isFinishing());
    }
}
