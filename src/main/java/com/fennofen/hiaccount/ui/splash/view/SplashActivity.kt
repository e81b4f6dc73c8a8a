/*
 * Shows the splash layout for one second, then opens HiAppActivity with the extras this activity
 * was started with and finishes itself; the BaseActivity setup hooks here only log.
 */
package com.fennofen.hiaccount.ui.splash.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.fennofen.hiaccount.R
import com.fennofen.hiaccount.base.BaseActivity
import com.fennofen.hiaccount.commons.util.SharedPreferencesUtil
import com.fennofen.hiaccount.ui.HiAppActivity

class SplashActivity : BaseActivity() {

    private var handler : Handler? = null
    private lateinit var preferences: SharedPreferencesUtil
    override fun initView(){
        Log.d("initView", "initView inside SplashActivyt not implemented")
    }
    override fun initToolbar() {
        Log.d("initToolbar", "initToolbar inside Splash Activity not implemented")
    }
    override fun initAndObserveViewModel() {
        Log.d("initAndObserveViewModel", "initAndObserveViewModel Not implemented")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        // Created in onCreate, so it is bound to the main thread's looper and the delayed start
        // runs on the UI thread.
        handler = Handler()
        handler?.postDelayed({
            // What the splash was started with (a tapped push's deeplink) goes on to the page.
            startActivity(Intent(this, HiAppActivity::class.java).putExtras(intent))
            // Finishing removes the splash from the back stack, so Back from HiAppActivity does
            // not return to it.
            finish()
        }, 1000L)
    }
}
