/*
 * Drains a shared queue of MAF requests one at a time on a coroutine, turning each request's
 * config into a GET, POST or PUT call and settling its promise with the handled response or with
 * the thrown exception. executeNetworkCall sets the shared isRunning flag, loops while the queue
 * has items and clears the flag once it finds the queue empty. Each supported call first gets a
 * nonce from getNonce, which takes one from NoncePool or asks the auth endpoint for one. It then
 * builds a new MainRepository for that request's baseURL and secureMode.
 */
package com.fennofen.mobile.maf_security_module.data.api

import com.google.gson.Gson
import com.fennofen.mobile.maf_security_module.data.model.MAFRequest
import com.fennofen.mobile.maf_security_module.data.repository.MainRepository
import com.fennofen.mobile.maf_security_module.utils.MAFSecurityPreferences
import com.fennofen.mobile.maf_security_module.utils.NoncePool
import com.fennofen.mobile.maf_security_module.utils.ReactNativeJson
import com.fennofen.mobile.maf_security_module.utils.ResponseHandler
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class SequentialApiDispatcher {

    /**
     * Both fields live in the companion object, so every dispatcher instance shares one queue and
     * one running flag.
     */
    companion object {
        //Whether the dispatcher is currently draining the queue
        var isRunning = false
        //Pending MAF API call requests, in a blocking queue with a capacity of 1024.
        var apiQueue: BlockingQueue<MAFRequest> = LinkedBlockingQueue(1024)
    }

    /*Queue workflow:
        1. Take the MAF request that arrived first.
        2. Delegate the request to the respective method call based on its config, then take the next one.*/

    //Keep running until the queue is empty
    fun executeNetworkCall() {
        // The flag is set before the coroutine is launched, so a caller that checks it right after
        // this call already sees true.
        isRunning = true
        GlobalScope.launch {
            // The loop ends as soon as the size check finds the queue empty, and this coroutine
            // does not pick up requests that arrive after that check.
            while (apiQueue.size > 0) {
                val request = apiQueue.take()
                // The check is case-sensitive, so "get" is rejected as unsupported while " GET "
                // passes after trimming.
                val method = request.config.getString("method").toString().trim()

                try {
                    if (method == HttpMethod.GET.name) {
                        val nonce = getNonce()
                        val repository =
                            MainRepository(GenericRetrofitBuilder(request.config.getString("baseURL")!!, "", nonce, request.config.getBoolean("secureMode")).getGenericApiService())
                        val path = request.config.getString("path").toString().trim()
                        // The React Native map is turned into plain collections before it is
                        // handed to getRequest.
                        val params = ReactNativeJson.recursivelyDeconstructReadableMap(
                            request.config.getMap("params")
                        )
                        val response = repository.getRequest(path, params)
                        val responseHandler = ResponseHandler()
                        val res = responseHandler.getResponse(response)
                        request.promise.resolve(res)
                    } else if (method == HttpMethod.POST.name) {
                        val nonce = getNonce()
                        // The params are serialized once, and that JSON string is used both as the
                        // builder argument and as the request body.
                        val jsonObj = Gson().toJson(
                            ReactNativeJson.recursivelyDeconstructReadableMap(
                                request.config.getMap("params")
                            )
                        )
                        val requestBody = jsonObj
                            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                        val repository =
                            MainRepository(GenericRetrofitBuilder(request.config.getString("baseURL")!!, jsonObj, nonce,  request.config.getBoolean("secureMode")).getGenericApiService())
                        val path = request.config.getString("path").toString().trim()
                        val response = repository.postRequest(path, requestBody)
                        val responseHandler = ResponseHandler()
                        val res = responseHandler.getResponse(response)
                        request.promise.resolve(res)
                    } else if (method == HttpMethod.PUT.name) {
                        val nonce = getNonce()
                        val jsonObj = Gson().toJson(
                            ReactNativeJson.recursivelyDeconstructReadableMap(
                                request.config.getMap("params")
                            )
                        )
                        val repository =
                            MainRepository(GenericRetrofitBuilder(request.config.getString("baseURL")!!, jsonObj, nonce, request.config.getBoolean("secureMode")).getGenericApiService())
                        val path = request.config.getString("path").toString().trim()
                        // Unlike the POST branch, this body is created with no media type.
                        val requestBody = jsonObj.toRequestBody()
                        val response = repository.putRequest(path, requestBody)
                        val responseHandler = ResponseHandler()
                        val res = responseHandler.getResponse(response)
                        request.promise.resolve(res)
                    } else {
                        // Unsupported methods are rejected without fetching a nonce.
                        request.promise.reject(IllegalArgumentException("Unsupported method: $method"))
                    }

                } catch (e: Exception) {
                    // Any failure, including from getNonce, rejects only this request's promise,
                    // and the loop then moves on to the next one.
                    request.promise.reject(e)
                }
            }
            // The flag is cleared only after the queue was found empty.
            isRunning = false
        }
    }

    /*Get Nonce Token
    * Nonce flow:
    *    1. Use a free nonce from the nonce pool if one is available
    *    2. Otherwise request a new nonce from the server
    */
    private suspend fun getNonce(): String {
        // A pooled nonce is used first, so the auth endpoint is only called when the pool has none
        // free.
        return if (NoncePool.isFreeNonceAvailable()) {
            NoncePool.getNonce()
        } else {
            // This value stays empty if the response status is anything but 200.
            var nonce = ""
            val clientAccess: ApiService =
                AuthRetrofitBuilder().getRequestTokenApiInstance(MAFSecurityPreferences.apiGeeAuthToken).create(
                    ApiService::class.java
                )
            val repository = MainRepository(clientAccess)
            val req = "grant_type=client_credentials".toRequestBody()
            val nonceResponse = repository.getNonce(req)
            if (nonceResponse.code() == 200) {
                val headers = nonceResponse.headers()
                // A 200 response with no nonce header throws here, and the exception reaches the
                // caller's catch.
                nonce = headers["nonce"]!!
            }

            nonce
        }
    }
}
