package com.fennofen.hiaccount.commons.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's shared preferences, provided as a singleton by AppModule.
 */
class PreferenceHelper(ctx: Context) {
    /**
     * Changing this file name would leave earlier stored values unread.
     */
    val preferences: SharedPreferences = ctx.getSharedPreferences("HI_APP_SHARED_PREFERENCE", Context.MODE_PRIVATE)
}
