package com.fennofen.hiaccount.base

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import com.fennofen.hiaccount.di.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.HasServiceInjector
import javax.inject.Inject

class SuperAppApplication : Application(), HasActivityInjector, HasServiceInjector {

    @Inject
    lateinit var dispatchingActivityInjector: DispatchingAndroidInjector<Activity>

    @Inject
    lateinit var dispatchingServiceInjector: DispatchingAndroidInjector<Service>

    override fun onCreate() {
        super.onCreate()
        // Set before injection, so getContext() already works for anything built during inject.
        instance = this
        DaggerAppComponent.builder().application(this).context(this).build().inject(this)
    }

    /**
     * AndroidInjection.inject on an activity or service looks up its injector through these.
     */
    override fun activityInjector(): AndroidInjector<Activity> = dispatchingActivityInjector

    override fun serviceInjector(): AndroidInjector<Service> = dispatchingServiceInjector

    companion object {
        private lateinit var instance: SuperAppApplication

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
