/*
 * Builds an ApiService whose requests carry gateway signing headers. At construction it fixes a
 * timestamp, signs the partner id, timestamp and body (prefixed by the access token when secured)
 * with the stored HMAC key, and hashes the nonce with vault-held client credentials. An
 * interceptor adds these to each request, so one instance serves one body and nonce.
 */
package com.fennofen.mobile.maf_security_module.data.api

import com.grapesnberries.curllogger.CurlLoggerInterceptor
import com.fennofen.dt.mafvault.MAFVaultWrapper
import com.fennofen.mobile.maf_security_module.utils.MAFSecurityPreferences
import com.fennofen.mobile.maf_security_module.utils.Utils
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GenericRetrofitBuilder(baseUrl: String, body: String, nonce: String, isSecured: Boolean) {

    private val genericApiService: ApiService = getGenericApiService(baseUrl, body, nonce, isSecured).create<ApiService>(
        ApiService::class.java)

    private fun getGenericApiService(baseUrl: String, body: String, nonce: String, isSecured: Boolean): Retrofit {

        // Whole seconds since the epoch, e.g. 1700000000999 ms becomes "1700000000"; the same
        // value is signed and sent as the timestamp header.
        val unixTime = (System.currentTimeMillis() / 1000L).toString()
        // For body {} at 1700000000 the message is :YOUR_PARTNER_ID:1700000000:{}.
        val signatureMessage = ":YOUR_PARTNER_ID:" + unixTime + ":" + body
        // The token is read here once, while the interceptor rereads it per request, so a token
        // change after construction makes the signature and ML-Authorization differ.
        val plainText = if (isSecured) {
            MAFSecurityPreferences.dashAccessToken + signatureMessage
        } else {
            signatureMessage
        }
        val signature = Utils.createHmacSha256Signature(plainText, MAFSecurityPreferences.hmac)
        // buildVariant is the constant "release", so the _PROD vault keys are loaded and the curl
        // logger below is not added.
        val buildVariant = "release".lowercase()
        var clientIDKey = "GATEWAY_CLIENT_ID"
        var clientSecretKey = "GATEWAY_CLIENT_SECRET"
        if (buildVariant == "release") {
            clientIDKey = "GATEWAY_CLIENT_ID_PROD"
            clientSecretKey = "GATEWAY_CLIENT_SECRET_PROD"
        }
        val clientId = MAFVaultWrapper().loadKeyFor(clientIDKey)
        val clientSecret = MAFVaultWrapper().loadKeyFor(clientSecretKey)
        // Nonce, client id and secret are joined with no separator before hashing.
        val cipherNonce = Utils.sha256("${nonce}${clientId}${clientSecret}")

        val httpClient = OkHttpClient.Builder()

        httpClient.addInterceptor { chain ->

            val request = chain.request().newBuilder()
            request.header("partner-id", "YOUR_PARTNER_ID")
            request.header("x-api-key", MAFSecurityPreferences.apiKey)
            request.header("Content-Type", "application/json")
            if (isSecured) {
                request.header("ML-Authorization", MAFSecurityPreferences.dashAccessToken)
            }
            request.header("Authorization",
                MAFSecurityPreferences.apiGeeAuthToken
            )
            request.header("nonce", nonce)
            request.header("timestamp", unixTime)
            // A new UUID for each request, while timestamp, nonce and signature stay fixed for the
            // instance.
            request.header("correlation-id", UUID.randomUUID().toString())
            request.header("cipher-nonce", cipherNonce)
            request.header("cipher-text", signature)

            chain.proceed(request.build())
        }
        // Added only outside release builds. Runs after header injection, so logs include the
        // signing headers.
        if (buildVariant != "release") {
            httpClient.addInterceptor(CurlLoggerInterceptor("AUTH"))
        }
        httpClient.connectTimeout(60L, TimeUnit.SECONDS)
        httpClient.writeTimeout(60L, TimeUnit.SECONDS)
        httpClient.readTimeout(60L, TimeUnit.SECONDS)

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()
        return retrofit
    }

    fun getGenericApiService(): ApiService {
        return genericApiService
    }
}
