package com.fennofen.hiaccount.retrofit

import com.fennofen.hiaccount.BuildConfig
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the server API once. The server's address is BuildConfig.BASE_URL unless the system
 * property hiapp.baseUrl gives another.
 */
class AppServiceModuleImpl : AppUtility {

    private val appService: AppService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("hiapp.baseUrl") ?: BuildConfig.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(AppService::class.java)
    }

    override fun getInstance(): AppService = appService
}
