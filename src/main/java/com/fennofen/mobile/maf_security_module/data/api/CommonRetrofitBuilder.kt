/*
 * Holds one ApiService, built once at construction over a Retrofit client with Gson conversion,
 * 60-second timeouts and the base URL from MAFConfig.gatewayUrl; getApiService hands back that
 * same instance each time.
 */
package com.fennofen.mobile.maf_security_module.data.api

import com.grapesnberries.curllogger.CurlLoggerInterceptor
import com.fennofen.mobile.maf_security_module.utils.MAFConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CommonRetrofitBuilder {
    private val commonApiService: ApiService = getCommonApiService().create<ApiService>(
        ApiService::class.java)

    private fun getCommonApiService(): Retrofit {

        val httpClient = OkHttpClient.Builder()
        // Unlike the auth and generic builders, this curl logger is added in every build type.
        httpClient.addInterceptor(CurlLoggerInterceptor("AUTH"))
        httpClient.connectTimeout(60L, TimeUnit.SECONDS)
        httpClient.writeTimeout(60L, TimeUnit.SECONDS)
        httpClient.readTimeout(60L, TimeUnit.SECONDS)

        val retrofit = Retrofit.Builder()
            .baseUrl(MAFConfig.gatewayUrl("https://www.carrier.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()

        return retrofit
    }

    fun getApiService(): ApiService {
        return commonApiService
    }
}
