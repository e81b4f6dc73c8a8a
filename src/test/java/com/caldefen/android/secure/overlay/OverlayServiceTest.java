package com.caldefen.android.secure.overlay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.caldefen.android.AppConfig;
import com.caldefen.android.EngineLog;
import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverlayServiceTest {

    @Test
    public void overlayCoversTheScreenAndReportsOnlyATouchFromOutsideAtTheOrigin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The overlay writes to the engine log, which EngineLog reads through this handler.
        AppConfig.databaseHandler = new DatabaseHandler(app, "overlay-test");
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        OverlayService service = controller.get();
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Starting the service adds two windows.
        assertEquals(2, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());

        long now = SystemClock.uptimeMillis();
        // Two touches from outside, at (40, 80) and at the origin. Of these, only the origin one
        // reaches the log.
        service.onTouch(service.fullScreenOverlay, MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 40, 80, 0));
        service.onTouch(service.fullScreenOverlay, MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        // Only the touch at the origin is written; a second entry would come within the wait.
        assertEquals(1, EngineLog.entries(entries -> entries.size() > 1, 2000).size());

        controller.destroy();
        // Destroying the service removes both windows.
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
    }
}
