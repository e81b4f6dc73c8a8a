package com.caldefen.android;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The messages of the engine log (AppConfig.databaseHandler), which its writer threads fill. */
public final class EngineLog {

    /** Reads the messages until they meet {@code until} or {@code millis} have passed. */
    public static List<String> entries(Predicate<List<String>> until, long millis) throws InterruptedException {
        List<String> all = new ArrayList<>();
        // Polls every 50 ms because the writer threads fill the log in the background. The list is
        // cleared before each read, so rows are never counted twice.
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(50)) {
            all.clear();
            try (Cursor c = AppConfig.databaseHandler.getReadableDatabase().rawQuery("SELECT message FROM log", null)) {
                while (c.moveToNext()) {
                    all.add(c.getString(0));
                }
            }
            // Past the deadline the last read is returned, not an error, so the caller's assertion
            // decides whether the wait failed.
            if (until.test(all) || System.currentTimeMillis() > end) {
                return all;
            }
        }
    }
}
