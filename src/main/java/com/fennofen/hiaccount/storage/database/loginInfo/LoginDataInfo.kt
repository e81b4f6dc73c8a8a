/*
 * Names the SQLite database file, its login table and that table's three columns, which the query
 * handler and migrator read.
 */
package com.fennofen.hiaccount.storage.database.loginInfo

object LoginDataInfo {
    internal const val DB_NAME = "hiApp.db"
    internal const val TABLE_NAME = "loginInfo"

    internal object LoginDataColumns {
        internal const val ID = "id"
        internal const val LOGIN_TOKEN = "loginToken"
        internal const val TYPE = "type"
    }
}
