/*
 * Sends network requests for a React Native bridge and settles each caller's Promise from a
 * coroutine in GlobalScope. getAuthToken must run first: it stores the bearer token in
 * MAFSecurityPreferences.apiGeeAuthToken, which getNonce later uses, and it puts a nonce into
 * NoncePool. authLogin and the generic GET, POST and PUT paths each take a nonce from getNonce
 * before building their Retrofit service. Any exception, including a failed `!!`, rejects the
 * promise, but a non-success HTTP status still resolves it.
 */
package com.fennofen.mobile.maf_security_module.data.api

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fennofen.mobile.maf_security_module.data.model.UserLoginBody
import com.fennofen.mobile.maf_security_module.data.repository.MainRepository
import com.fennofen.mobile.maf_security_module.utils.MAFConfig
import com.fennofen.mobile.maf_security_module.utils.MAFSecurityPreferences
import com.fennofen.mobile.maf_security_module.utils.NoncePool
import com.fennofen.mobile.maf_security_module.utils.ReactNativeJson
import com.fennofen.mobile.maf_security_module.utils.ResponseHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ParallelApiDispatcher {

    fun getAuthToken(body: String, promise: Promise) {
        GlobalScope.launch {
            try {
                val gson = GsonBuilder().serializeNulls().create()
                // If authToken is null, the `!!` throws here and the catch rejects the promise
                // before any request is sent.
                val formData = AuthRetrofitBuilder().getRequestTokenApiInstance(MAFSecurityPreferences.authToken!!).create(ApiService::class.java)
                val authRepository = MainRepository(formData)
                val responseBody: RequestBody = body.toRequestBody()
                val response = authRepository.postRequest("api/sg/v1/oauth/token", responseBody)
                val responseCode = response.code()
                // The token is stored only on 200. On any other status the previous
                // apiGeeAuthToken stays in place, and the nonce request below still runs with it.
                if (responseCode == 200) {
                    // The body is turned back into JSON through Gson so that JSONObject can read
                    // it. getString throws if access_token is absent.
                    val token = JSONObject(gson.toJson(response.body())).getString("access_token")
                    MAFSecurityPreferences.apiGeeAuthToken = "Bearer $token"
                }
                // This uses apiGeeAuthToken, so it must run after the token step above. The nonce
                // goes to the pool; the response does not affect the "success" result.
                val nonceApiService = AuthRetrofitBuilder().getRequestTokenApiInstance(MAFSecurityPreferences.apiGeeAuthToken).create(ApiService::class.java)
                val mainRepositoryNonce = MainRepository(nonceApiService)
                val nonceFormData = body.toRequestBody()
                // The same caller-supplied body is sent again. If the response has no nonce
                // header, nothing goes into the pool and the promise still resolves.
                mainRepositoryNonce.getNonce(nonceFormData).headers()["nonce"]?.let { NoncePool.setNonce(it) }
                promise.resolve("success")
            } catch (error: Exception) {
                promise.reject(error)
            }
        }
    }

    fun authLogin(module: String, msisdn: String, pin: String, promise: Promise) {
        GlobalScope.launch {
            try {
                val gson = GsonBuilder().serializeNulls().create()
                // The nonce is fetched before the request body exists, so each login attempt uses
                // up one nonce whether or not it succeeds.
                val nonce = getNonce()
                val userLoginBody = UserLoginBody(pin, msisdn, MAFSecurityPreferences.clientId, MAFSecurityPreferences.clientSecret)
                // With serializeNulls, a null clientId or clientSecret is written as an explicit
                // JSON null rather than left out. The same JSON string is passed to the builder
                // and sent as the body.
                val userLoginBodyJson = gson.toJson(userLoginBody)
                val loginApiService = GenericRetrofitBuilder(MAFConfig.gatewayUrl("https://api.provider.example/"), userLoginBodyJson, nonce, false).getGenericApiService()
                val mainRepositoryLogin = MainRepository(loginApiService)
                val loginRequestBody: RequestBody = userLoginBodyJson.toRequestBody()
                val loginResponse = mainRepositoryLogin.postRequest("api/sg/v1/remit/auth/login", loginRequestBody)
                val loginResponseResponseCode = loginResponse.code()
                when (loginResponseResponseCode) {
                    200 -> {
                        val accessToken = JSONObject(gson.toJson(loginResponse.body())).getString("access_token")
                        // The expiry is absolute epoch seconds. For example, a clock of
                        // 1,700,000,000,000 ms and expires_in 3600 give 1,700,003,600.
                        val expiresIn = JSONObject(gson.toJson(loginResponse.body())).getLong("expires_in")
                        MAFSecurityPreferences.dashAccessToken = "Bearer $accessToken"
                        MAFSecurityPreferences.dashTokenExpiryTime = System.currentTimeMillis() / 1000 + expiresIn
                    }
                }
                // Every status, not only 200, reaches ResponseHandler and resolves the promise.
                // Only exceptions reject it.
                val responseHandler = ResponseHandler()
                val responseBody = responseHandler.getResponse(loginResponse)
                promise.resolve(responseBody)
            } catch (error: Exception) {
                promise.reject(error)
            }
        }
    }

    private fun postRequest(config: ReadableMap, promise: Promise, put: Boolean = false) {
        GlobalScope.launch {
            try {
                val nonce = getNonce()
                val params = ReactNativeJson.recursivelyDeconstructReadableMap(config.getMap("params"))
                // The params are serialized once, and that one string is used both by
                // GenericRetrofitBuilder and as the request body, so the two cannot differ.
                val paramsJson = Gson().toJson(params)
                val baseUrl = config.getString("baseURL")!!
                val secureMode = config.getBoolean("secureMode")
                val mainRepositoryService = GenericRetrofitBuilder(baseUrl, paramsJson, nonce, secureMode).getGenericApiService()
                var mainRepository = MainRepository(mainRepositoryService)
                val path = config.getString("path")!!
                // The substring check runs on the untrimmed path. When it matches, the repository
                // is rebuilt from CommonRetrofitBuilder, which receives none of baseUrl,
                // secureMode, the params or the nonce already taken.
                if (path.contains("mcssapi")) {
                    mainRepository = MainRepository(CommonRetrofitBuilder().getApiService())
                }
                val formattedPath = path.trim()
                val responseBody: RequestBody = paramsJson.toRequestBody()
                // PUT and POST share all the setup above and differ only in which repository call
                // is made.
                val response = if (put) mainRepository.putRequest(formattedPath, responseBody) else mainRepository.postRequest(formattedPath, responseBody)
                val responseHandler = ResponseHandler()
                val responseData = responseHandler.getResponse(response)
                promise.resolve(responseData)
            } catch (error: java.lang.Exception) {
                promise.reject(error)
            }
        }
    }

    private fun getRequest(config: ReadableMap, promise: Promise) {
        GlobalScope.launch {
            try {
                val nonce = getNonce()
                val baseUrl = config.getString("baseURL")!!
                val secureMode = config.getBoolean("secureMode")
                // There is no request body for GET, so an empty payload is passed to the builder.
                // The params below go out as query parameters.
                val mainRepositoryService = GenericRetrofitBuilder(baseUrl, "", nonce, secureMode).getGenericApiService()
                var mainRepository = MainRepository(mainRepositoryService)
                val path = config.getString("path")!!
                if (path.contains("mcssapi")) {
                    mainRepository = MainRepository(CommonRetrofitBuilder().getApiService())
                }
                val formattedPath = path.trim()
                val queryParams = ReactNativeJson.recursivelyDeconstructReadableMap(config.getMap("params"))
                val response = mainRepository.getRequest(formattedPath, queryParams)
                val responseHandler = ResponseHandler()
                val responseData = responseHandler.getResponse(response)
                promise.resolve(responseData)
            } catch (error: java.lang.Exception) {
                promise.reject(error)
            }
        }
    }

    /**
     * Supports GET, POST and PUT, compared case-sensitively after trimming. Any other or missing
     * method rejects the promise.
     */
    fun executeNetworkCall(config: ReadableMap, promise: Promise) {
        // Runs on the caller's thread. Only the chosen request method launches a coroutine, so
        // this returns before any network work is done.
        val method = config.getString("method")?.trim()

        if (method == HttpMethod.GET.name) {
            getRequest(config, promise)
        } else if (method == HttpMethod.POST.name) {
            postRequest(config, promise)
        } else if (method == HttpMethod.PUT.name) {
            postRequest(config, promise, put = true)
        } else {
            promise.reject(IllegalArgumentException("Unsupported method: $method"))
        }
    }

    /**
     * Takes a pooled nonce if the pool has one. Otherwise it fetches a new one with a
     * client-credentials form, using the stored apiGeeAuthToken, and returns it directly without
     * adding it to the pool.
     */
    private suspend fun getNonce(): String {
        var nonce = ""
        when (NoncePool.isFreeNonceAvailable()) {
            true -> {
                nonce = NoncePool.getNonce()
            }
            false -> {
                val nonceApiService = AuthRetrofitBuilder().getRequestTokenApiInstance(MAFSecurityPreferences.apiGeeAuthToken).create(
                    ApiService::class.java
                )
                val mainRepositoryNonce = MainRepository(nonceApiService)
                // Request body (form data)
                val nonceFormData = "grant_type=client_credentials".toRequestBody()
                val nonceResponse = mainRepositoryNonce.getNonce(nonceFormData)
                // On any status other than 200, the nonce keeps its initial value and is returned
                // as is. A 200 without a nonce header throws at the `!!`, and the caller's catch
                // rejects its promise.
                if (nonceResponse.code() == 200) {
                    nonce = nonceResponse.headers()["nonce"]!!
                }
            }
        }
        return nonce
    }
}
