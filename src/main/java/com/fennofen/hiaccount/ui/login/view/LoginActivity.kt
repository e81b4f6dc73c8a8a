package com.fennofen.hiaccount.ui.login.view

import android.content.Intent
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
import com.fennofen.hiaccount.ui.login.viewmodel.LoginViewModel
import javax.inject.Inject

class LoginActivity : BaseActivity(), Injectable {

    @Inject
    lateinit var viewModelFactory: SuperAppModelFactory
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var msisdnET: EditText
    private lateinit var messageTV: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    override fun initView() {
        msisdnET = findViewById(R.id.msisdnET)
        messageTV = findViewById(R.id.messageTV)
        // Clearing the old message first keeps a previous error from standing beside the new
        // answer.
        findViewById<Button>(R.id.sendOtpBtn).setOnClickListener {
            messageTV.text = ""
            loginViewModel.sendOTP(msisdnET.text.toString())
        }
    }

    override fun initToolbar() {
        Log.d("initToolbar", "LoginActivity has no toolbar")
    }

    override fun initAndObserveViewModel() {
        // Tied to this activity, so the same model and its pending answer outlive a rotation.
        loginViewModel = ViewModelProvider(this, viewModelFactory).get(LoginViewModel::class.java)
        // With this activity as owner, answers stop coming once it is destroyed.
        loginViewModel.getSendOtpResponseValue().observe(this) { response ->
            if (response.status) {
                // The number is read from the field again when the answer arrives, so an edit made
                // while waiting is what OtpActivity receives.
                startActivity(Intent(this, OtpActivity::class.java).putExtra(OtpActivity.MSISDN, msisdnET.text.toString()))
            } else {
                messageTV.text = response.message
            }
        }
    }
}
