package com.fennofen.hiaccount.ui.login.view

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.base.BaseActivity
import com.fennofen.hiaccount.di.Injectable
import com.fennofen.hiaccount.di.SuperAppModelFactory
import com.fennofen.hiaccount.ui.login.viewmodel.OtpViewModel
import javax.inject.Inject

class OtpActivity : BaseActivity(), Injectable {

    @Inject
    lateinit var viewModelFactory: SuperAppModelFactory
    private lateinit var otpViewModel: OtpViewModel
    private lateinit var otpET: EditText
    private lateinit var messageTV: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
    }

    override fun initView() {
        otpET = findViewById(R.id.otpET)
        messageTV = findViewById(R.id.messageTV)
        findViewById<Button>(R.id.submitOtpBtn).setOnClickListener {
            // Clears the last message so only the answer to this submission is shown.
            messageTV.text = ""
            // The number comes from the extra put by LoginActivity; if it is missing, an empty
            // string is sent instead of null.
            otpViewModel.submitOTP(intent.getStringExtra(MSISDN).orEmpty(), otpET.text.toString())
        }
    }

    override fun initToolbar() {
        Log.d("initToolbar", "OtpActivity has no toolbar")
    }

    override fun initAndObserveViewModel() {
        otpViewModel = ViewModelProvider(this, viewModelFactory).get(OtpViewModel::class.java)
        // A null answer means the request failed or the server sent no body.
        otpViewModel.getSubmitOtpResponseValue().observe(this) { response ->
            messageTV.text = response?.message ?: getString(R.string.error_general)
        }
    }

    companion object {
        /**
         * Extra key shared with LoginActivity, which puts the number under it.
         */
        const val MSISDN = "msisdn"
    }
}
