/*
 * The test application clears one static field left over from an earlier test. It turns off AMap's
 * networking and makes each resumed screen's window visible, then hands over to
 * BaseApplication.onCreate.
 */
package com.hotel.ddms.host;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewRootImpl;

import com.amap.api.maps2d.MapsInitializer;
import com.hotel.ddms.BaseApplication;
import com.hotel.moudle.upload.task.UploadTask;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of BaseApplication (robolectric.properties). It only switches
 * the libraries into the modes they have for a JVM host, then runs the app's own onCreate.
 */
public class TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Robolectric gives each test a new application, as a new process on a phone has, but the
        // JVM keeps the app's static fields: the Qiniu upload manager would keep the earlier
        // application's context (and its network state).
        try {
            // The field is found by name, so renaming it in UploadTask makes every test fail here
            // with IllegalStateException.
            Field uploadManager = UploadTask.class.getDeclaredField("uploadManager");
            uploadManager.setAccessible(true);
            // The first argument is null because the field is static. It is cleared before
            // super.onCreate, so the app's own startup runs with no earlier manager.
            uploadManager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // AMap's 2D map: no key check and no tiles over the network.
        MapsInitializer.setNetworkEnable(false);
        // Robolectric's windows stay hidden from their views (window visibility GONE), so views
        // that wait to be shown, such as Fresco's drawees, would never load: show each resumed
        // screen's window, as the window manager does on a phone.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                final View decor = activity.getWindow().getDecorView();
                // The work is posted because the decor gets its ViewRootImpl only once the window
                // is added, after onResume returns. If the parent is still not a ViewRootImpl when
                // the runnable runs, nothing happens.
                decor.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewParent root = decor.getParent();
                        if (root instanceof ViewRootImpl) {
                            ((ViewRootImpl) root).dispatchAppVisibility(true);
                        }
                    }
                });
            }

            // The remaining callbacks are required by the interface and do nothing.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Called last, so the app's startup already sees the library modes set above.
        super.onCreate();
    }
}
