/*
 * Reads the first row of the login table through LoginInfoDbHelper and returns it as a JSON string
 * built with Gson, or null when the table has no rows.
 */
package com.fennofen.hiaccount.storage.database.loginInfo

import android.content.Context

import com.google.gson.Gson

class LoginInfoDBQueryHandler {
    suspend fun getLoginData(context: Context): String? {
        val dbHelper = LoginInfoDbHelper(context)
        val db = dbHelper.readableDatabase
        val cursor = db.query(
            LoginDataInfo.TABLE_NAME,
            arrayOf(LoginDataInfo.LoginDataColumns.ID, LoginDataInfo.LoginDataColumns.LOGIN_TOKEN, LoginDataInfo.LoginDataColumns.TYPE),
            null,
            null,
            null,
            null,
            null
        )

        // On a fresh cursor moveToNext goes to the first row, or returns false for an empty table
        // and falls through to return null; any later rows are ignored.
        if (cursor.moveToNext()) {
            val id = cursor.getString(cursor.getColumnIndexOrThrow(LoginDataInfo.LoginDataColumns.ID))
            val loginToken = cursor.getString(cursor.getColumnIndexOrThrow(LoginDataInfo.LoginDataColumns.LOGIN_TOKEN))
            val type = cursor.getString(cursor.getColumnIndexOrThrow(LoginDataInfo.LoginDataColumns.TYPE))
            cursor.close()

            val gson = Gson()
            val loginInfo = LoginInfo(id, loginToken, type)
            // The keys come from LoginInfo's SerializedName annotations, giving an object of the
            // form {"id":…,"loginToken":…,"type":…}.
            return gson.toJson(loginInfo)
        }

        cursor.close();
        return null
    }
}
