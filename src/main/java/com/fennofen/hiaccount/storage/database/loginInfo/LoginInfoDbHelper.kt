/*
 * Opens the existing hiApp.db file at version 1 for reading; it creates no tables, and any version
 * change only calls onCreate, which just logs.
 */
package com.fennofen.hiaccount.storage.database.loginInfo

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class LoginInfoDbHelper(context: Context) : SQLiteOpenHelper(context,
    LoginInfoDbHelper.DATABASE_NAME, null, LoginInfoDbHelper.DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        Log.d("onCreate", "Not implemented")
    }
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default onDowngrade, which throws when the
     * stored version is above DATABASE_VERSION.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "hiApp.db"
    }
}
