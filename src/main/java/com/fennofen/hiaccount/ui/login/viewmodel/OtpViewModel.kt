/*
 * Submits a phone number and OTP to the backend and publishes the parsed SubmitOTPResponse on
 * LiveData, running the call on the IO scheduler and delivering the result on the main thread.
 */
package com.fennofen.hiaccount.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fennofen.hiaccount.base.BaseViewModel
import com.fennofen.hiaccount.retrofit.AppUtility
import com.fennofen.hiaccount.ui.login.model.SubmitOTPResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class OtpViewModel @Inject constructor(): BaseViewModel() {
    @Inject
    lateinit var retro: AppUtility
    val submitOtpResponse = MutableLiveData<SubmitOTPResponse>()

    fun submitOTP(msisdn: String, otp:String) {
        retro.getInstance().submitOTP(msisdn, otp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                submitOtpResponse.value = response.body()
            }, { error->
                submitOtpResponse.value = null
            }
            )
    }

    fun getSubmitOtpResponseValue(): MutableLiveData<SubmitOTPResponse> {
        return submitOtpResponse
    }
}
