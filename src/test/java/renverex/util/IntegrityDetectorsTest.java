package renverex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegrityDetectorsTest {

    @Test
    public void debuggableFlagIsReported() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(0, DebugDetector.isDebuggable(app));
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(2, DebugDetector.isDebuggable(app));
    }

    @Test
    public void noDebuggerIsAttachedToThisRun() {
        assertEquals(0, DebugDetector.isDebuggerConnected());
    }

    @Test
    public void apkOfThisRunIsReadAndFoundAltered() {
        // This run's APK is read (8 would mean it could not be) and is not the signed release.
        int result = TamperDetector.checkApk(RuntimeEnvironment.getApplication());
        assertNotEquals(0, result);
        assertNotEquals(8, result);
    }
}
