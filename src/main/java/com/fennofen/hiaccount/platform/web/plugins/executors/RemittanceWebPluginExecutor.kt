/*
 * Turns a web page request into the native remittance screen. For launch, it first acknowledges
 * the JavaScript callback. It then puts the msisdn argument and five values loaded from
 * MAFVaultWrapper into a Bundle, and starts RemittanceContainerActivity with that Bundle under the
 * hiAppBundle extra. For logout, it clears MAFSecurityPreferences and resets the REMIT_NEW_LOGIN
 * preference without replying to the page. Unknown actions throw with the action name in the
 * message.
 */
package com.fennofen.hiaccount.platform.web.plugins.executors

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import com.fennofen.dt.mafvault.MAFVaultWrapper
import com.fennofen.hiaccount.commons.util.SharedPreferencesUtil
import com.fennofen.hiaccount.platform.reactnative.RemittanceContainerActivity
import com.fennofen.hiaccount.platform.web.JsExecutor
import com.fennofen.hiaccount.platform.web.WebRequest
import com.fennofen.mobile.maf_security_module.utils.MAFSecurityPreferences

import java.util.Arrays
import java.util.Locale

class RemittanceWebPluginExecutor(activity: Activity, webView: WebView) : BaseExecutor(activity, webView) {
    override fun getPluginName() = "SplashScreen"

    override fun execute(webRequest: WebRequest) {
        when(webRequest.action) {
            "launch" -> {
                // The success reply goes out before any vault lookup or activity start, so the
                // page sees success even if a later step throws.
                JsExecutor().executeSuccess(activity, webView, webRequest.callbackId, Arrays.toString(arrayOf("")))
                val bundle = Bundle()
                // The first argument must be a map, and the cast is unchecked; a missing msisdn
                // key stores null in the bundle.
                var args: Map<String, String> = webRequest.args[0] as Map<String, String>
                bundle.putString("msisdn", args["msisdn"] as String?)
                var apiKey_uat_const = "REMITTANCE_API_KEY_UAT"
                var apiKey_prod_const = "REMITTANCE_API_KEY_PROD"
                var clientSecret_uat_const = "REMITTANCE_CLIENT_SECRET_UAT"
                var clientSecret_prod_const = "REMITTANCE_CLIENT_SECRET_PROD"
                var hmac_uat_const = "REMITTANCE_HMAC_KEY_UAT"
                var hmac_prod_const = "REMITTANCE_HMAC_KEY_PROD"
                var paynowUEN_uat_const = "REMITTANCE_PAYNOW_UEN_UAT"
                var paynowUEN_prod_const = "REMITTANCE_PAYNOW_UEN_PROD"
                var gaTrackerId_uat_const = "REMITTANCE_GA_TRACKER_ID_UAT"
                var gaTrackerId_prod_const = "REMITTANCE_GA_TRACKER_ID_PROD"

                // Each of these variables first holds a vault key name and is overwritten below
                // with the value loaded for that name.
                var apiKey: String
                var clientSecret: String
                var hmacKey: String
                var paynowUEN: String
                var gatrackerID: String

                // Pick the vault key names for the current environment
                when ("prod".lowercase(Locale.ROOT)) {
                    "prod" -> {
                        apiKey = apiKey_prod_const
                        clientSecret = clientSecret_prod_const
                        hmacKey = hmac_prod_const
                        paynowUEN = paynowUEN_prod_const
                        gatrackerID = gaTrackerId_prod_const
                    }
                    else -> {
                        apiKey = apiKey_uat_const
                        clientSecret = clientSecret_uat_const
                        hmacKey = hmac_uat_const
                        paynowUEN = paynowUEN_uat_const
                        gatrackerID = gaTrackerId_uat_const
                    }
                }

                // Each lookup uses a new MAFVaultWrapper instance, and the loaded values replace
                // the key names held so far.
                apiKey = MAFVaultWrapper().loadKeyFor(apiKey)
                clientSecret = MAFVaultWrapper().loadKeyFor(clientSecret)
                hmacKey = MAFVaultWrapper().loadKeyFor(hmacKey)
                paynowUEN = MAFVaultWrapper().loadKeyFor(paynowUEN)
                gatrackerID = MAFVaultWrapper().loadKeyFor(gatrackerID)

                bundle.putString("apiKey", apiKey)
                bundle.putString("clientSecret", clientSecret)
                bundle.putString("paynowUEN", paynowUEN)
                bundle.putString("gaTrackerID", gatrackerID)
                bundle.putString("hmacKey", hmacKey)
                bundle.putString("env", "prod")
                // All values travel inside the nested hiAppBundle extra rather than as top-level
                // intent extras.
                var intent =  Intent(activity, RemittanceContainerActivity::class.java).apply {
                    putExtra("hiAppBundle", bundle)
                }
                activity.startActivity(intent)

            }
            "logout" -> {
                // Logout clears the stored security preferences and blanks the REMIT_NEW_LOGIN
                // flag; no callback is sent to the page.
                MAFSecurityPreferences.clear(activity)
                SharedPreferencesUtil(activity).setItem("REMIT_NEW_LOGIN", "")
            }
            else ->  throw Exception("No matching action for ${webRequest.action}")
        }
    }
}
