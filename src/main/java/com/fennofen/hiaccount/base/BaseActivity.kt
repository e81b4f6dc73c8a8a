package com.fennofen.hiaccount.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fennofen.hiaccount.di.Injectable
import dagger.android.AndroidInjection

/**
 * Activities marked Injectable (those in the Dagger activity map) are field-injected before
 * onCreate; the three hooks run once the subclass has set its content view.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injecting before super.onCreate lets fragments restored there already see injected
        // fields.
        if (this is Injectable) {
            AndroidInjection.inject(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The order is fixed: toolbar first, then views, then view-model observers that may touch
        // both.
        initToolbar()
        initView()
        initAndObserveViewModel()
    }

    abstract fun initView()

    abstract fun initToolbar()

    abstract fun initAndObserveViewModel()
}
