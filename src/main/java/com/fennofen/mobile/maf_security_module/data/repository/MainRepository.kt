/*
 * Thin suspend wrapper that passes each call unchanged to the injected ApiService and returns its
 * Retrofit Response. Callers read the status and body themselves, because this layer adds no
 * parsing or error handling.
 */
package com.fennofen.mobile.maf_security_module.data.repository

import com.fennofen.mobile.maf_security_module.data.api.ApiService
import okhttp3.RequestBody
import retrofit2.Response

class MainRepository(private val apiService: ApiService) {

    suspend fun getRequest(path: String, paramsMap: Map<String, Any>): Response<Any> =
            apiService.getRequest(path, paramsMap)

    suspend fun postRequest(path: String, body: RequestBody): Response<Any> =
            apiService.postRequest(path, body)

    suspend fun putRequest(path: String, body: RequestBody): Response<Any> =
            apiService.putRequest(path, body)

    suspend fun getNonce(body: RequestBody): Response<Void> =
            apiService.getNonce(body)

}
