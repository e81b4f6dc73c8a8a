package com.caldefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.secure.overlay.OverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityWatchesTest {

    /** The engine log's entries, once its writer threads have written them. */
    private static List<String> log() throws InterruptedException {
        List<String> all = new ArrayList<>();
        Thread.sleep(300);
        try (Cursor c = AppConfig.databaseHandler.getReadableDatabase().rawQuery("SELECT message FROM log", null)) {
            while (c.moveToNext()) {
                all.add(c.getString(0));
            }
        }
        return all;
    }

    @Test
    public void engineStartedFromAScreenWatchesOverlaysAndDisplays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        VGuardManager.getInstance(screen);

        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(screen, AppConfig.activityRef.get());

        // A screen is mirrored to a second display after the start.
        int id = ShadowDisplayManager.addDisplay("w400dp-h300dp");
        shadowOf(Looper.getMainLooper()).idle();
        String name = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id).getName();
        assertTrue(log().toString().contains(name));
    }

    @Test
    public void overlayCoversTheScreenAndReportsOnlyATouchFromOutsideAtTheOrigin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.databaseHandler = new DatabaseHandler(app, "overlay-test");
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        OverlayService service = controller.get();
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(2, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());

        long now = SystemClock.uptimeMillis();
        service.onTouch(service.fullScreenOverlay, MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 40, 80, 0));
        int before = log().size();
        service.onTouch(service.fullScreenOverlay, MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals(before + 1, log().size());

        controller.destroy();
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
    }
}
