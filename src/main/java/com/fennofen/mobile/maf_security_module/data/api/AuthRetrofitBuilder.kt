/*
 * Builds a Retrofit client for token requests: each call creates a fresh OkHttpClient whose
 * interceptor stamps every request with a form-urlencoded content type and the given Authorization
 * value, with 60-second timeouts, Gson conversion and the base URL from MAFConfig.gatewayUrl.
 */
package com.fennofen.mobile.maf_security_module.data.api

import com.grapesnberries.curllogger.CurlLoggerInterceptor
import com.fennofen.hiaccount.BuildConfig
import com.fennofen.mobile.maf_security_module.utils.MAFConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AuthRetrofitBuilder {

    fun getRequestTokenApiInstance(token: String): Retrofit {

        val httpClient = OkHttpClient.Builder()

        httpClient.addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // header() replaces any value of the same name, so these two override whatever the
            // endpoint itself set.
            request.header("content-type", "application/x-www-form-urlencoded")
            request.header("Authorization", token)

            chain.proceed(request.build())
        }

        // Added only outside release builds, after the header interceptor, so logged requests
        // already carry the injected headers.
        if (BuildConfig.BUILD_TYPE != "release") {
            httpClient.addInterceptor(CurlLoggerInterceptor("AUTH"))
        }
        httpClient.connectTimeout(60L, TimeUnit.SECONDS)
        httpClient.writeTimeout(60L, TimeUnit.SECONDS)
        httpClient.readTimeout(60L, TimeUnit.SECONDS)

        // A new client is built on every call, so a changed token needs a new instance.
        val retrofit = Retrofit.Builder()
            .baseUrl(MAFConfig.gatewayUrl("https://api.carrier.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()

        return retrofit
    }
}
