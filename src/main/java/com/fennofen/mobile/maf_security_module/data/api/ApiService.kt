/*
 * Declares the Retrofit calls: generic GET, POST and PUT whose full path is passed through @Url
 * and whose bodies stay untyped, plus a fixed POST that requests a nonce and yields only status
 * and headers.
 */
package com.fennofen.mobile.maf_security_module.data.api

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {

    @GET
    suspend fun getRequest(@Url path: String, @QueryMap paramsMap: Map<String, @JvmSuppressWildcards Any>): Response<Any>

    @POST
    suspend fun postRequest(@Url path: String, @Body body: RequestBody): Response<Any>

    @PUT
    suspend fun putRequest(@Url path: String, @Body body: RequestBody): Response<Any>

    @POST("api/sg/v1/asu/issuenonce")
    suspend fun getNonce(@Body body: RequestBody): Response<Void>
}
