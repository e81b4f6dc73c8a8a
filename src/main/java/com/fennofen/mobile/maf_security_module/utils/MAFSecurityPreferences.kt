/*
 * Keeps the module's settings and tokens in an encrypted SharedPreferences file, and holds the
 * gateway client credentials loaded from the vault in memory. setup must run first: it fills
 * clientIdVal and clientSecretVal and creates the store. Every Key accessor dereferences the store
 * with !!, so reading or writing any stored property before setup throws NullPointerException.
 * Each property maps to one Key entry.
 */
package com.fennofen.mobile.maf_security_module.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.fennofen.dt.mafvault.MAFVaultWrapper
import com.fennofen.hiaccount.BuildConfig

import java.io.IOException
import java.security.GeneralSecurityException

object MAFSecurityPreferences {
    // Instantiated in the setup() method below
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Held in memory only and never written to the store; while both are empty, authToken encodes
     * just ":".
     */
    var clientIdVal = ""
    var clientSecretVal = ""
    @Throws(IOException::class, GeneralSecurityException::class)
    fun setup(context: Context) {
        val masterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Only a release build (any letter case) of the PROD flavor reads the _PROD vault entries;
        // every other build type and flavor pair reads the plain names.
        if (BuildConfig.BUILD_TYPE.lowercase() == "release" && BuildConfig.FLAVOR == "PROD") {
            clientIdVal = MAFVaultWrapper().loadKeyFor("GATEWAY_CLIENT_ID_PROD")
            clientSecretVal = MAFVaultWrapper().loadKeyFor("GATEWAY_CLIENT_SECRET_PROD")
        } else {
            clientIdVal = MAFVaultWrapper().loadKeyFor("GATEWAY_CLIENT_ID")
            clientSecretVal = MAFVaultWrapper().loadKeyFor("GATEWAY_CLIENT_SECRET")
        }

        // Opens or creates the MAF_STORAGE file, encrypting key names and values under the master
        // key built above.
        sharedPreferences = EncryptedSharedPreferences.create(
            context,
            MAFConfig.MAF_STORAGE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun clear(context: Context) {
        // The ?. chain makes this do nothing before setup; after it, all entries go but the
        // in-memory vault credentials stay.
        sharedPreferences?.edit()?.clear()?.apply()
    }

    /**
     * Each constant's name is the preference key it uses, so renaming a constant leaves data
     * stored under the old name unreachable.
     */
    private enum class Key {
        MODULE, CLIENT_ID, CLIENT_SECRET, API_KEY, HMAC, AUTH_TOKEN, APIGEE_AUTH_TOKEN,
        DASH_ACCESS_TOKEN, DASH_ACCESS_TOKEN_EXPIRY_TIME;

        /**
         * Returns null for an absent entry, so unset and false differ; getFloat and getInt follow
         * the same rule.
         */
        fun getBoolean(): Boolean? {
            return sharedPreferences!!
                .takeIf { it.contains(name) }
                ?.getBoolean(
                    name,
                    false
                )
        }

        /**
         * A null argument removes the entry instead of storing a value, as in every setter below.
         */
        fun setBoolean(boolean: Boolean?) {
            boolean?.let {
                sharedPreferences!!.edit { putBoolean(name, boolean) }
            } ?: remove()
        }

        fun getFloat(): Float? {
            return sharedPreferences!!
                .takeIf { it.contains(name) }
                ?.getFloat(
                    name,
                    0F
                )
        }

        fun setFloat(float: Float?) {
            float?.let {
                sharedPreferences!!.edit { putFloat(name, float) }
            } ?: remove()
        }

        fun getInt(): Int? {
            return sharedPreferences!!
                .takeIf { it.contains(name) }
                ?.getInt(
                    name,
                    0
                )
        }

        fun setInt(int: Int?) {
            int?.let {
                sharedPreferences!!.edit { putInt(name, int) }
            } ?: remove()
        }

        // Missing entries read as 0
        fun getLong(): Long? {
            // The trailing elvis means this never returns null, which the !! in
            // dashTokenExpiryTime relies on.
            return sharedPreferences!!
                .takeIf { it.contains(name) }
                ?.getLong(
                    name,
                    0L
                ) ?: 0L
        }

        fun setLong(long: Long?) {
            long?.let {
                sharedPreferences!!.edit { putLong(name, long) }
            } ?: remove()
        }

        /**
         * An absent entry and a stored empty string both read as "".
         */
        fun getString(): String {
            var str = ""
            sharedPreferences!!
                .takeIf { it.contains(name) }
                ?.let { str = it.getString(name, "")!! }
            return str
        }

        fun setString(string: String?) {
            string?.let {
                sharedPreferences!!.edit { putString(name, string) }
            } ?: remove()
        }

        fun remove() {
            sharedPreferences!!.edit { remove(name) }
        }
    }

    /**
     * Removing both together makes a cleared token's expiry read as 0.
     */
    fun clearDashToken() {
        Key.DASH_ACCESS_TOKEN.remove()
        Key.DASH_ACCESS_TOKEN_EXPIRY_TIME.remove()
    }

    var module: String
        get() = Key.MODULE.getString()
        set(value) = Key.MODULE.setString(value)

    var clientId: String
        get() = Key.CLIENT_ID.getString()
        set(value) = Key.CLIENT_ID.setString(value)

    var clientSecret: String
        get() = Key.CLIENT_SECRET.getString()
        set(value) = Key.CLIENT_SECRET.setString(value)

    // Read side is built from the vault credentials; the stored value is only written
    var authToken: String?
        get(){
            // With clientIdVal "id" and clientSecretVal "secret", "id:secret" goes through
            // Utils.base64 and gets the "Basic " prefix.
            val basicAuth = "${clientIdVal}:${clientSecretVal}"
            return "Basic ${Utils.base64(basicAuth)}"
        }
        set(value) = Key.AUTH_TOKEN.setString(value)

    var apiGeeAuthToken: String
        get() = Key.APIGEE_AUTH_TOKEN.getString()
        set(value) = Key.APIGEE_AUTH_TOKEN.setString(value)

    var dashAccessToken: String
        get() = Key.DASH_ACCESS_TOKEN.getString()
        set(value) = Key.DASH_ACCESS_TOKEN.setString(value)

    var dashTokenExpiryTime: Long
        get() = Key.DASH_ACCESS_TOKEN_EXPIRY_TIME.getLong()!!
        set(value) = Key.DASH_ACCESS_TOKEN_EXPIRY_TIME.setLong(value)

    var apiKey: String
        get() = Key.API_KEY.getString()
        set(value) = Key.API_KEY.setString(value)

    var hmac: String
        get() = Key.HMAC.getString()
        set(value) = Key.HMAC.setString(value)

}
