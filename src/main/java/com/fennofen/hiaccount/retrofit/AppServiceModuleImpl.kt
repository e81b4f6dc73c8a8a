package com.fennofen.hiaccount.retrofit

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the server API once, for the server that the system property hiapp.baseUrl names
 * (this machine's port 8080 when it is not set).
 */
class AppServiceModuleImpl : AppUtility {

    /**
     * Built on first use and reused, so hiapp.baseUrl is read once and must be set before that.
     * Retrofit needs the URL to end with a slash.
     */
    private val appService: AppService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("hiapp.baseUrl", "http://127.0.0.1:8080/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(AppService::class.java)
    }

    override fun getInstance(): AppService = appService
}
