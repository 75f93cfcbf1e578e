/*
 * Test helpers that reach the account screens. openMine drops stale account fragments from the
 * app-wide AppFragmentManager registry, builds MainGroupActivity through Robolectric and selects
 * the tab tagged tab04. top polls the same registry until the wanted fragment is current and has a
 * view. Tests call openMine first, then move on by clicks and use top to pick up each screen they
 * open.
 */
package com.hotel.ddms.account;

import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.BindingFm;
import com.hotel.ddms.fragments.ChangeSexFm;
import com.hotel.ddms.fragments.MineFm;
import com.hotel.ddms.fragments.PersonalInfoFm;
import com.hotel.ddms.fragments.ThreeBindingFm;
import com.hotel.ddms.fragments.WechatBindFm;
import com.hotel.ddms.host.Host;
import com.hotel.moudle.user_moudle.fragments.ModifyPasswordFm;
import com.infrastructure.AppFragmentManager;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * The way to the account screens: the main screen's "mine" tab, and the fragment on top.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Opens the main screen and chooses its "mine" tab. The app's fragment registry outlives a test
     * here (one JVM, no new process): the account fragments of earlier tests are dropped from it
     * first, as a new start of the app would.
     */
    public static MainGroupActivity openMine() {
        AppFragmentManager fragments = AppFragmentManager.getAppManager();
        // Without this, currentFragment could still return a fragment left by an earlier test, and
        // top would match that old instance.
        for (Class<?> cls : new Class<?>[]{MineFm.class, PersonalInfoFm.class, ChangeSexFm.class,
                ModifyPasswordFm.class, BindingFm.class, ThreeBindingFm.class, WechatBindFm.class}) {
            fragments.removeFragment(cls);
        }
        MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
        // Robolectric's TabHost keeps no indicator views to tap; choosing the tab runs the app's
        // tab listener as the tap does.
        ((TabHost) main.findViewById(R.id.root_container)).setCurrentTabByTag("tab04");
        // Tag tab04 is expected to land on index 3; any other value means the tag no longer picks
        // the mine tab.
        assertEquals(3, main.tabIndex);
        return main;
    }

    /** Waits until the app's top fragment is one of cls, and returns it. */
    public static <T extends Fragment> T top(final Class<T> cls) {
        // The view check matters because callers call getView().findViewById on the result
        // straight away, and a fragment can be current before its view exists.
        Host.waitFor(() -> cls.isInstance(AppFragmentManager.getAppManager().currentFragment())
                && AppFragmentManager.getAppManager().currentFragment().getView() != null);
        return cls.cast(AppFragmentManager.getAppManager().currentFragment());
    }
}
