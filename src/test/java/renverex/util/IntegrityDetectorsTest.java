package renverex.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegrityDetectorsTest {

    /** The platform's answer whether a debugger is attached, as the test sets it. */
    @Implements(Debug.class)
    public static class AttachedDebugger extends ShadowDebug {
        static boolean attached;

        @Implementation
        protected static boolean isDebuggerConnected() {
            return attached;
        }
    }

    @Test
    public void debuggableFlagIsReported() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(0, DebugDetector.isDebuggable(app));
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(2, DebugDetector.isDebuggable(app));
    }

    @Test
    @Config(shadows = AttachedDebugger.class)
    public void anAttachedDebuggerIsReported() {
        AttachedDebugger.attached = false;
        assertEquals(0, DebugDetector.isDebuggerConnected());
        AttachedDebugger.attached = true;
        assertEquals(1, DebugDetector.isDebuggerConnected());
    }

    @Test
    public void tamperCheckReportsWhatTheApkItReadsHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This run's APK (made by aapt, not the signed release) is read: its end record is there, but the
        // header of its entries is not the release's.
        assertEquals(2, TamperDetector.checkApk(app));
        // A file with no end record; a file that cannot be read.
        File zeros = File.createTempFile("app", ".apk");
        Files.write(zeros.toPath(), new byte[64]);
        assertEquals(1, TamperDetector.checkApk(apkAt(app, zeros)));
        assertEquals(8, TamperDetector.checkApk(apkAt(app, new File(zeros.getPath() + ".missing"))));
    }

    private static Context apkAt(Context base, File apk) {
        return new ContextWrapper(base) {
            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }

            @Override
            public String getPackageResourcePath() {
                return apk.getPath();
            }
        };
    }
}
