package com.tbruyelle.rxpermissions;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission stand-in emits the user's answer: true only when every permission asked for is
 * granted, and at once, without asking, when they already are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxPermissionsTest {

    private FragmentActivity activity;
    private final List<Boolean> answers = new ArrayList<>();
    private final Action1<Boolean> record = new Action1<Boolean>() {
        @Override
        public void call(Boolean granted) {
            answers.add(granted);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void grantedPermissionIsNotAskedAgain() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        new RxPermissions(activity).request(Manifest.permission.CALL_PHONE).subscribe(record);

        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void userAnswerIsEmitted() {
        new RxPermissions(activity).request(Manifest.permission.CALL_PHONE).subscribe(record);
        assertTrue(answers.isEmpty());

        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
    }

    @Test
    public void oneDeniedPermissionDeniesAll() {
        new RxPermissions(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(record);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // A permission listed twice is asked for once.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals(1, answers.size());
        assertEquals(Boolean.FALSE, answers.get(0));
    }

    /**
     * Hands the activity the system's answer to the last request, as the permission dialog would.
     */
    private void answer(int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
