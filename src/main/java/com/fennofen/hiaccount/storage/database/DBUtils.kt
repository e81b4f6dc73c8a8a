package com.fennofen.hiaccount.storage.database

import android.content.Context

class DBUtils {
    fun doesDatabaseExist(context: Context, dbName: String): Boolean {
        // Only checks that the file at the database path exists; it does not open it.
        return context.getDatabasePath(dbName).exists()
    }

    fun deleteDatabase(context: Context, dbName: String) {
        context.deleteDatabase(dbName)
    }
}
