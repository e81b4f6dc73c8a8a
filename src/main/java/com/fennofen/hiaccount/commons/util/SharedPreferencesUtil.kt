/*
 * Keeps string and boolean values in one app-private preferences file; setItem and getItem pick
 * the typed call by runtime type, and every write uses apply(), updating memory at once and disk
 * later.
 */
package com.fennofen.hiaccount.commons.util

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesUtil(context: Context){

    private val myPreferences = "HI_APP_SHARED_PREFERENCE"
    private var sharedPreference: SharedPreferences = context.getSharedPreferences(myPreferences, Context.MODE_PRIVATE)

    fun getString(value: String): String {
        // An absent key yields the empty default, which looks the same as a stored empty string.
        return sharedPreference.getString(value, "")!!
    }

    fun setString(key: String, ref: String){
        val editor = sharedPreference.edit()
        editor.putString(key, ref)
        editor.apply()
    }

    fun removeString(key: String) {
        val editor = sharedPreference.edit()
        editor.remove(key)
        editor.apply()
    }

    fun setItem(key: String, value: Any) {
        if (value is Boolean) {
            putBoolean(key, value)
        } else {
            // Any non-Boolean value must be a String or this cast throws ClassCastException.
            setString(key, value as String)
        }
    }

    // Falls back to the boolean value when no string is stored under the key.
    fun getItem(key: String): Any {
        // A missing key is not a String, so it falls through and reads false.
        if (sharedPreference.all[key] is String) {
            return getString(key)
        }
        return getBoolean(key)
    }

    fun getBoolean(key: String): Boolean {
        return sharedPreference.getBoolean(key, false)
    }

    fun putBoolean(key: String, value: Boolean){
        val editor = sharedPreference.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }


    fun clearSharedPreference() {
        val editor = sharedPreference.edit()
        editor.clear()
        editor.apply()
    }

    /**
     * True for a key holding either type.
     */
    fun contains(key: String): Boolean {
        return sharedPreference.contains(key)
    }

}
