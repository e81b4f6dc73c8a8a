package com.caldefen.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureFileStoreTest {

    @Test
    public void fileMissingFromStorageAndAssetsIsReportedAsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gives the handler its own name, as the store writes through
        // AppConfig.databaseHandler.
        AppConfig.databaseHandler = new DatabaseHandler(app, "store-test");
        // A one-element array, because the lambda can only capture effectively final locals.
        AssetCopyResult[] result = new AssetCopyResult[1];
        CountDownLatch answered = new CountDownLatch(1);
        SecureFileStore.syncFile(new SecureFileStore(app), "no-such-config", copy -> {
            result[0] = copy;
            answered.countDown();
        });
        // The answer may come from another thread. countDown before await makes result[0] visible
        // here, and ten seconds bounds a callback that never comes.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertNotNull(result[0].error);
        // A missing file yields an empty file list together with the error, not a partial one.
        assertTrue(result[0].files.isEmpty());
    }
}
