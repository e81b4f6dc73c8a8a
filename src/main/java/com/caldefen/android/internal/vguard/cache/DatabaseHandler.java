package com.caldefen.android.internal.vguard.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldefen.android.DatabaseCloseTask;
import com.caldefen.android.DatabaseOpenTask;
import com.caldefen.android.DatabaseWriteTask;
import com.caldefen.android.SerialWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's SQLite store: a log of tagged entries, and the offline queue of reports that
 * ProcessHttpRequestIntentService sends when the network is back.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String LOG_TABLE = "log";
    private static final String REQUEST_TABLE = "request";

    public SQLiteDatabase database;

    public DatabaseHandler(Context context, String name) {
        // Schema version 1, with the default cursor factory.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so id order is insertion order. sync holds 1 or 0, and
        // time holds epoch milliseconds.
        db.execSQL("CREATE TABLE " + LOG_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, message TEXT, sync INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE " + REQUEST_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, url TEXT, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void openDatabase(DatabaseHandler handler) {
        // The writable database stays open in this field until closeDatabase.
        handler.database = handler.getWritableDatabase();
    }

    public static void closeDatabase(DatabaseHandler handler) {
        // Closes first, then drops the reference, so the field is never left pointing at a closed
        // database.
        handler.close();
        handler.database = null;
    }

    public static void insertEntry(DatabaseHandler handler, String tag, String message, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("message", message);
        values.put("sync", sync ? 1 : 0);
        values.put("time", System.currentTimeMillis());
        // Runs on the calling thread. insert returns -1 on failure, and that result is not
        // checked.
        handler.getWritableDatabase().insert(LOG_TABLE, null, values);
    }

    public final void open() {
        SerialWorker worker = new SerialWorker();
        // Each call makes its own SerialWorker for this single task.
        worker.executeTask(new DatabaseOpenTask(this, worker));
    }

    public final void closeAsync() {
        SerialWorker worker = new SerialWorker();
        worker.executeTask(new DatabaseCloseTask(this, worker));
    }

    /**
     * Writes one log entry on a worker thread, so callers on any thread never wait for the disk.
     */
    public final void log(String tag, String message, boolean sync) {
        SerialWorker worker = new SerialWorker();
        worker.executeTask(new DatabaseWriteTask(this, tag, message, sync, worker));
    }

    /* The SDK's callers write the same log entry under the names below as well; each is log(). */

    public final void addEntry(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    public final void addLog(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    public final void addLogEntry(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    public final void addRecord(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    public final void insertLog(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    public final void put(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    public final void putBoolean(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    public final void store(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    public final void updateRecord(String tag, String message, boolean sync) {
        log(tag, message, sync);
    }

    /**
     * Synchronized with the queue's read and delete. Returns the new row id, or -1 if the insert
     * failed.
     */
    public final synchronized long addRequest(String type, String url, String body) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("url", url);
        values.put("body", body);
        return getWritableDatabase().insert(REQUEST_TABLE, null, values);
    }

    /**
     * Position 0 holds the oldest waiting request or null when the queue is empty, position 1 an
     * error text or null.
     */
    public final synchronized List getPendingRequests() {
        List<Object> result = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(REQUEST_TABLE, new String[]{"id", "type", "url", "body"},
                null, null, null, null, "id", "1")) {
            result.add(cursor.moveToFirst()
                    ? new HttpRequest(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3))
                    : null);
            result.add(null);
        } catch (Exception e) {
            // Cleared first, so the result always has exactly two entries, even when the error
            // came after the first add.
            result.clear();
            result.add(null);
            result.add(String.valueOf(e.getMessage()));
        }
        return result;
    }

    public final synchronized void deleteRequest(HttpRequest request) {
        // Matches on the row id only; an id already gone deletes nothing.
        getWritableDatabase().delete(REQUEST_TABLE, "id = ?", new String[]{String.valueOf(request.id)});
    }

    public final void removeRequest(HttpRequest request) {
        deleteRequest(request);
    }
}
