/*
 * Drives the owner's stamp page through its share sheet to WeChat syncing, with the server's
 * WeChat binding switched on or off by a direct call before the tap. setBound posts the bind or
 * unbind request for the signed-in token, tapSync walks the menu into the sync entry, and sent()
 * counts the messages the server has recorded for WeChat. Each test reads that count before acting
 * and indexes messages from it, so messages left by earlier tests on the shared server don't shift
 * the checks.
 */
package com.hotel.ddms.stamps.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.fragments.StampSynchronizeToWechatFm;
import com.hotel.ddms.fragments.WechatBindFm;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Syncing a stamp to the hotel's WeChat official account: the share sheet of the owner's
 * page leads to the sync screen when an official account is bound, to binding one otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatSyncTest {
    private static final String APP_ID = "wx0123456789abcdef";

    @After
    public void close() {
        // the hotel account is shared: it is left without an official account, as it starts
        if (!StampViews.token().isEmpty()) {
            setBound(false);
        }
        StampViews.closeAll();
    }

    /** The owner opens the share sheet from the menu and taps "sync to the official account". */
    private static void tapSync(StampPreviewFm fm) {
        // The share sheet is opened from the menu first; only then is the sync entry looked up in
        // the page's own view.
        StampViews.menu(fm).findViewById(R.id.show_share_ll).performClick();
        fm.getView().findViewById(R.id.stamp_synchronize_to_wechat_tv).performClick();
    }

    private static void setBound(boolean bound) {
        JsonObject reply = bound
                ? Host.server().call("wechat/oauth2/login", "accessToken", StampViews.token(), "wechatAppId", APP_ID,
                "wechatAppSecret", "0123456789abcdef0123456789abcdef")
                : Host.server().call("wechat/oauth2/loginOut", "accessToken", StampViews.token());
        // Only binding must answer 200; an unbind reply passes whatever its code, so unbinding an
        // account that has no binding does not fail the test.
        assertTrue(reply.toString(), reply.get("code").getAsInt() == 200 || !bound);
    }

    private static int sent() {
        return Host.server().getWechatMessages().size();
    }

    @Test
    public void aBoundAccountSyncsSendsAndPreviewsTheStamp() {
        StampPreviewFm fm = StampViews.hotelOwnStamp(StampViews.title("Tea terrace"), "");
        String id = StampViews.stampId(fm);
        setBound(true);
        tapSync(fm);
        StampSynchronizeToWechatFm sync = StampViews.waitFragment(fm.getActivity(), StampSynchronizeToWechatFm.class);
        View screen = sync.getView();
        assertEquals(fm.getString(R.string.synchronize_to_wechat_public_number), ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        // After binding, the app id is held in preferences under the access token followed by a
        // fixed suffix, so each signed-in account has its own entry.
        assertEquals(APP_ID, PreferencesUtils.getString(fm.getActivity(), StampViews.token() + "weChat_public_number"));

        int before = sent();
        screen.findViewById(R.id.synchronize_to_material_library_bt).performClick();
        // Each step waits for its own toast, so the next click starts only after the previous
        // server call has answered.
        Host.waitFor(() -> "Synchronized".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.public_now_bt).performClick();
        Host.waitFor(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()));

        // A preview needs the WeChat account to send it to.
        screen.findViewById(R.id.public_preview_tv).performClick();
        assertEquals(fm.getString(R.string.none_wechat_account), ShadowToast.getTextOfLatestToast());
        // The refused preview sent nothing: only the material and send messages were added, giving
        // before + 2.
        assertEquals(before + 2, sent());
        ((EditText) screen.findViewById(R.id.public_preview_wechat_number_et)).setText(" lin_wanderer ");
        // The name was typed with spaces around it; the recorded message below shows it trimmed.
        screen.findViewById(R.id.public_preview_tv).performClick();
        Host.waitFor(() -> "Preview sent".equals(ShadowToast.getTextOfLatestToast()));

        List<String> messages = Host.server().getWechatMessages();
        // Messages arrive in click order: material, then send, then preview with the account name
        // appended.
        assertEquals("material " + id, messages.get(before));
        assertEquals("send " + id, messages.get(before + 1));
        assertEquals("preview " + id + " lin_wanderer", messages.get(before + 2));
    }

    @Test
    public void withoutABoundAccountTheBindingScreenOpens() {
        StampPreviewFm fm = StampViews.hotelOwnStamp(StampViews.title("Boathouse"), "");
        setBound(false);
        int before = sent();
        tapSync(fm);
        // Without a binding the tap opens the binding screen instead, and there is no sync screen,
        // no stored app id and no message.
        StampViews.waitFragment(fm.getActivity(), WechatBindFm.class);
        assertNull(StampViews.fragment(fm.getActivity(), StampSynchronizeToWechatFm.class));
        assertEquals("", PreferencesUtils.getString(fm.getActivity(), StampViews.token() + "weChat_public_number"));
        assertEquals(before, sent());
    }
}
