/*
 * Tests the free tab, index 1 of the root TabHost. Its fragment is found by the tag "FreeFm", and
 * its X5 view is unwrapped to the system WebView in setup. Bridge calls go through Screens.js as
 * the page would make them. The outcome is read from the URL the fragment last loaded, the
 * shadow's started activity, view visibility or the latest toast. Teardown clears the share test
 * account before closing the screens.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;
import com.infrastructure.views.TencentX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The free tab: the H5 free-gift page asks the app for its login through the androidTourWay
 * bridge, hides the tab bar off its index page, pays in WeChat and shares a gift the account takes
 * part in.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeFmTest {
    private MainGroupActivity main;
    private FreeFm free;
    private WebView page;

    @Before
    public void openFreeTab() {
        main = Screens.main();
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTab(1);
        free = (FreeFm) main.getSupportFragmentManager().findFragmentByTag("FreeFm");
        // The X5 view runs on the system web view it wraps.
        page = (WebView) ((TencentX5WebView) free.getView().findViewById(R.id.h_web_view)).getWebView().getView();
    }

    @After
    public void close() {
        // Clears the Moments test account set by the share test; it was set through a static call,
        // so it is reset here rather than left for other tests.
        ShareSDK.setTestAccount(WechatMoments.NAME, null, null, null, null);
        Screens.close();
    }

    @Test
    public void thePageAsksForTheLoginAndGetsItAfterTheLoginScreen() {
        // The tab starts on the activity route with ;fromClient=App appended.
        assertEquals("https://m.travel-site.example/hotel/hotel-mobile/#/activity;fromClient=App", page.getUrl());
        Screens.js(page, "androidTourWay", "getLoginInfoFromApp", "gift");
        assertEquals(1027, Screens.logInThroughGate(main, ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD));

        // Here the argument comes back quoted, as 'gift', unlike the hotel tab's h5Login call.
        assertEquals("javascript:h5Login(" + ApiServer.TRAVELLER_ACCOUNT + "," + Screens.token() + ",'gift')", page.getUrl());
    }

    @Test
    public void anAccountWithoutAPhoneIsSentToBindOneBeforeReserving() {
        // Signed in with a fresh account, which this test expects to have no phone bound.
        Screens.signIn(Screens.newAccount(), Screens.PASSWORD);
        Screens.js(page, "androidTourWay", "checkMobileToReserve");
        assertEquals(BindPhoneNumberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInAccountWithAPhoneReservesAtOnce() {
        Screens.signIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        Screens.js(page, "androidTourWay", "checkMobileToReserve");
        // Idles 100 ms before reading the URL, so that the load the bridge call queued has run.
        Host.idleFor(100);
        assertEquals("javascript:toReserve(" + ApiServer.TRAVELLER_ACCOUNT + ")", page.getUrl());
    }

    @Test
    public void offTheIndexPageTheTabBarHides() {
        // checkAppLogin's argument tells whether the page is the index: "0" hides the tab bar and
        // shows back, and "1" restores both.
        Screens.js(page, "androidTourWay", "checkAppLogin", "0");
        Host.idleFor(100);
        assertEquals(View.GONE, main.getBottomContainer().getVisibility());
        assertEquals(View.VISIBLE, free.getView().findViewById(R.id.common_back).getVisibility());

        Screens.js(page, "androidTourWay", "checkAppLogin", "1");
        Host.idleFor(100);
        assertEquals(View.VISIBLE, main.getBottomContainer().getVisibility());
        assertEquals(View.GONE, free.getView().findViewById(R.id.common_back).getVisibility());
    }

    @Test
    public void aWechatPayLinkNeedsWechat() {
        // Without the package installed, the link is not opened and a toast asks for the app
        // instead.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=7");
        assertEquals(main.getString(R.string.share_wechat_msg), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        // Installing a package with this name through the shadow package manager is enough for the
        // app to treat it as present.
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=7");
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The pay link is passed unchanged as the data of an ACTION_VIEW intent.
        assertEquals("weixin://wap/pay?prepayid=7", pay.getDataString());
    }

    @Test
    public void aGiftTheAccountTakesPartInIsSharedToMoments() {
        Screens.signIn(ApiServer.TRAVELLER_ACCOUNT, ApiServer.TRAVELLER_PASSWORD);
        // Sets a test account for the Moments platform so that sharing works without a real
        // client.
        ShareSDK.setTestAccount(WechatMoments.NAME, "wx-1", "Wanderer", "f", null);
        // The page of the gift, with the activity and the participant in its address.
        String gift = "https://m.travel-site.example/hotel/hotel-mobile/#/activity/gift;activityId=1;participantId=77;fromClient=App";
        page.loadUrl(gift);
        // The shadow WebView does not run the page, so onPageFinished is called by hand. A gift
        // URL carrying activityId and participantId must show the share button.
        shadowOf(page).getWebViewClient().onPageFinished(page, gift);
        View shareButton = free.getView().findViewById(R.id.title_webview_share_tv);
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        // Idles so that the share data request has time to go out.
        Host.idleFor(1000);

        shareButton.performClick();
        View panel = free.getView().findViewById(R.id.share_ll);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView icons = Screens.list(free.getView(), R.id.share_srv);
        // There are five share targets, and the tests tap index 1.
        assertEquals(5, icons.getAdapter().getItemCount());
        Screens.row(icons, 1).findViewById(R.id.icon_iv).performClick();
        // The share data may still be on its way: a tap then fetches it, and the next one shares.
        Host.waitFor(() -> {
            if (!main.getString(R.string.share_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))) {
                Screens.row(icons, 1).findViewById(R.id.icon_iv).performClick();
                Host.idleFor(200);
            }
            return main.getString(R.string.share_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
        });
        // The panel's tag holds its open state as a Boolean, and false means it closed after
        // sharing.
        assertFalse((Boolean) panel.getTag());
    }
}
