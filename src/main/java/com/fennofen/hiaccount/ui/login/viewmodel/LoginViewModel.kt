/*
 * Requests an OTP for a phone number and publishes the outcome as a SendOTPResponse on LiveData,
 * running the call on the IO scheduler and delivering the result on the main thread; an error
 * becomes a failed response holding its message.
 */
package com.fennofen.hiaccount.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fennofen.hiaccount.base.BaseViewModel
import com.fennofen.hiaccount.retrofit.AppUtility
import com.fennofen.hiaccount.ui.login.model.SendOTPResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class LoginViewModel @Inject constructor() : BaseViewModel() {
    @Inject
    lateinit var retro: AppUtility
    val sendOtpResponse = MutableLiveData<SendOTPResponse>()
    /**
     * retro is lateinit, so it must be injected before this is called or the call throws.
     */
    fun sendOTP(msisdn: String) {
        retro.getInstance().requestOTP(msisdn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { sendOtpResponse.value = SendOTPResponse(true, "OTP sent successfully") },
                { sendOtpResponse.value = SendOTPResponse(false, it.message.toString()) }
            )
    }

    fun getSendOtpResponseValue():MutableLiveData<SendOTPResponse> {
        return sendOtpResponse
    }
}
