/*
 * Supplies two app-wide singletons: a PreferenceHelper built from the bound Context, and
 * AppServiceModuleImpl as AppUtility. It also includes ViewModelModule, so the ViewModel map and
 * factory join the graph.
 */
package com.fennofen.hiaccount.di

import android.content.Context
import com.fennofen.hiaccount.commons.preference.PreferenceHelper
import com.fennofen.hiaccount.retrofit.AppServiceModuleImpl
import com.fennofen.hiaccount.retrofit.AppUtility
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * AppModule with references to our ViewModelFactory and ViewModelModules
 */
@Module(includes = [ViewModelModule::class])
class AppModule {

    @Provides
    @Singleton
    fun provideSharedPrefs(ctx: Context): PreferenceHelper {
        return PreferenceHelper(ctx)
    }

    @Provides
    @Singleton
    internal fun provideSuperAppServiceApi(): AppUtility {
        return AppServiceModuleImpl()
    }
}
