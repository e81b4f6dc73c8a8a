package com.fennofen.hiaccount.retrofit

import com.fennofen.hiaccount.ui.login.model.SendOTPResponse
import com.fennofen.hiaccount.ui.login.model.SubmitOTPResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppService {
    /**
     * Sends the number as a form field; Gson maps the JSON answer to SendOTPResponse.
     */
    @FormUrlEncoded
    @POST("otp/request")
    fun requestOTP(@Field("msisdn") msisdn: String): Observable<SendOTPResponse>

    /**
     * Wrapped in Response so the caller also sees the HTTP status, and the body can be null.
     */
    @FormUrlEncoded
    @POST("otp/submit")
    fun submitOTP(@Field("msisdn") msisdn: String, @Field("otp") otp: String): Observable<Response<SubmitOTPResponse>>
}
