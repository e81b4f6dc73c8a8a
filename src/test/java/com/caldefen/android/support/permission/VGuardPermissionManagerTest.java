package com.caldefen.android.support.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VGuardPermissionManagerTest {

    @Test
    public void theUsersAnswerOnThePermissionScreenReachesTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        List<PermissionResponse> answers = new ArrayList<>();
        // onError fails the test at once, so only an answer through onResult passes.
        VGuardPermissionManager.requestPermission(app, new String[]{Manifest.permission.CAMERA}, new PermissionResultCallback() {
            @Override
            public void onResult(PermissionResponse response) {
                answers.add(response);
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });

        // The request opens the permission screen, and the started intent carries that request to
        // it.
        Intent started = shadowOf(app).getNextStartedActivity();
        VGuardPermissionActivity screen = Robolectric.buildActivity(VGuardPermissionActivity.class, started).setup().get();
        // The grant is handed in as the system would deliver it, under the DEFAULT_CODE request
        // code.
        screen.onRequestPermissionsResult(Const.DEFAULT_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer reaches the caller only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertTrue(answers.get(0).isGranted());
        assertEquals(Manifest.permission.CAMERA, answers.get(0).getPermission()[0]);
    }
}
