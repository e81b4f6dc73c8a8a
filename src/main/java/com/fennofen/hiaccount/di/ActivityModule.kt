/*
 * Dagger module that generates an injector for LoginActivity and for OtpActivity, so each can
 * receive field injection.
 */
package com.fennofen.hiaccount.di

import com.fennofen.hiaccount.ui.login.view.LoginActivity
import com.fennofen.hiaccount.ui.login.view.OtpActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Suppress("unused")

@Module
abstract class ActivityModule {

    @ContributesAndroidInjector
    abstract fun contributeLoginActivity(): LoginActivity

    @ContributesAndroidInjector
    abstract fun contributeOtpActivity(): OtpActivity
}
