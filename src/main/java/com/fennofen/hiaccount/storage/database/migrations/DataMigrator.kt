/*
 * Moves saved login data once from the old SQLite database into shared preferences under the key
 * loginInfo, then deletes the database. The preference key works as a done marker: when it already
 * exists, or when the database file is absent, nothing runs.
 */
package com.fennofen.hiaccount.storage.database.migrations

import android.content.Context
import android.util.Log

import com.fennofen.hiaccount.commons.util.SharedPreferencesUtil
import com.fennofen.hiaccount.storage.database.DBUtils
import com.fennofen.hiaccount.storage.database.loginInfo.LoginDataInfo
import com.fennofen.hiaccount.storage.database.loginInfo.LoginInfoDBQueryHandler

internal class DataMigrator(private val context: Context) {
    suspend fun performNecessaryMigrations() {
        migrateLoginDataFromSqliteToNativeStorage()
    }

    private suspend fun migrateLoginDataFromSqliteToNativeStorage() {
        if(isLoginDataPresent()) return
        if(DBUtils().doesDatabaseExist(this.context, LoginDataInfo.DB_NAME).not()) return
        try {
            val loginInfoDBQueryHandler = LoginInfoDBQueryHandler()
            val loginInfo = loginInfoDBQueryHandler.getLoginData(this.context)
            loginInfo?.let {
                val sharedPreferencesUtil = SharedPreferencesUtil(this.context)
                sharedPreferencesUtil.setString("loginInfo", loginInfo)
                // The database is deleted only after the JSON has been stored; when the table is
                // empty the file stays and the check runs again on the next call.
                DBUtils().deleteDatabase(this.context, LoginDataInfo.DB_NAME)
            }
        } catch (e: Exception) {
            Log.d("DataMigrator", "exception")
        }
    }

    private fun isLoginDataPresent(): Boolean {
        val sharedPreferencesUtil = SharedPreferencesUtil(this.context)
        return sharedPreferencesUtil.contains("loginInfo")
    }
}
