/*
 * main runs this class's one test through JUnitCore, prints each failure's trace and exits with 0
 * or 1. The test prints the server URL from Host and builds the splash activity. It waits for the
 * image's animation, takes a screenshot and idles 7000. It then builds MainGroupActivity from the
 * intent the splash started and waits for the stamp list's adapter. Before the second screenshot
 * it hides every tab's content except main.tabIndex.
 */
package com.hotel.ddms;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.SplashActivity;
import com.hotel.ddms.host.Host;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in its host here: the replacement API server on this machine, then the
 * launcher from the manifest under Robolectric, on to the main screen as on a phone. Each screen
 * it reaches is saved as a PNG. Not a test (surefire leaves it out):
 * mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status follows the result, so a script can tell whether the run worked.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("API server: " + Host.server().url());
        // setup() takes the activity through create, start and resume, as a launch on a phone
        // would.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The image is shown when the overlay above it starts to fade out.
        Host.waitFor(() -> splash.findViewById(R.id.tuji_iv).getAnimation() != null);
        System.out.println("Splash: " + Host.screenshot(splash, "1-splash").getAbsolutePath());
        // The splash gets this time to start the next screen; the intent read next is whatever it
        // started in that time.
        Host.idleFor(7000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class, next).setup().get();
        // An adapter on the stamp list means the main screen has set up its list, so the
        // screenshot shows it filled.
        Host.waitFor(() -> ((SuperRecyclerView) main.findViewById(R.id.show_stamp_list_srv)).getAdapter() != null);
        // Robolectric's TabHost records the tabs but leaves every tab's content shown: show the
        // current one only, as TabHost does on a phone.
        ViewGroup content = ((TabHost) main.findViewById(R.id.root_container)).getTabContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Only the child whose index equals main.tabIndex stays visible.
            content.getChildAt(i).setVisibility(i == main.tabIndex ? View.VISIBLE : View.GONE);
        }
        System.out.println("Main screen: " + Host.screenshot(main, "2-main").getAbsolutePath());
    }
}
