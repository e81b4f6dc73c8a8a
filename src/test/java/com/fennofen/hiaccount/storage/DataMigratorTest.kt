package com.fennofen.hiaccount.storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.fennofen.hiaccount.commons.util.SharedPreferencesUtil
import com.fennofen.hiaccount.storage.database.migrations.DataMigrator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataMigratorTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun createOldDatabase() {
        // The old database must sit where getDatabasePath points. In a fresh app its directory may
        // not exist yet, hence mkdirs.
        val db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("hiApp.db").apply { parentFile!!.mkdirs() }, null)
        db.execSQL("CREATE TABLE loginInfo (id TEXT, loginToken TEXT, type TEXT)")
        db.insert("loginInfo", null, ContentValues().apply {
            put("id", "u1"); put("loginToken", "tok-1"); put("type", "msisdn")
        })
        db.close()
    }

    @Test
    fun movesOldLoginRowIntoPreferencesAndDropsTheDatabase() {
        createOldDatabase()
        runBlocking { DataMigrator(context).performNecessaryMigrations() }
        // The single row becomes one JSON object keyed by column name under "loginInfo". The old
        // database file is then deleted.
        assertEquals("{\"id\":\"u1\",\"loginToken\":\"tok-1\",\"type\":\"msisdn\"}", SharedPreferencesUtil(context).getString("loginInfo"))
        assertFalse(context.getDatabasePath("hiApp.db").exists())
    }

    @Test
    fun keepsLoginInfoAlreadyInPreferences() {
        createOldDatabase()
        SharedPreferencesUtil(context).setString("loginInfo", "{\"id\":\"new\"}")
        runBlocking { DataMigrator(context).performNecessaryMigrations() }
        assertEquals("{\"id\":\"new\"}", SharedPreferencesUtil(context).getString("loginInfo"))
        // Login info already in preferences wins. The migration then leaves both the preference
        // and the old database untouched.
        assertTrue(context.getDatabasePath("hiApp.db").exists())
    }
}
