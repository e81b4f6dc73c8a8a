package com.fennofen.hiaccount.di

import android.app.Application
import android.content.Context
import com.fennofen.hiaccount.base.SuperAppApplication
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton

/**
 * This is a Dagger component. It builds the application's dependency graph
 * from AndroidInjectionModule, AppModule and ActivityModule.
 * <p>
 * Even though Dagger allows annotating a @Component as a singleton, the code
 * itself must ensure only one instance of the class is created.
 */
@Singleton
@Component(
    modules = [AndroidInjectionModule::class, AppModule::class, ActivityModule::class]
)
/**
 * The Builder binds both Application and Context, so modules can ask for either without providing
 * it.
 */
interface AppComponent {

    @Component.Builder
    interface Builder {


        /**
         * build requires both application and context to be set first. Dagger fails at runtime if
         * a bound instance is missing.
         */
        fun build(): AppComponent

        @BindsInstance
        fun application(application: Application): Builder

        @BindsInstance
        fun context(context: Context): Builder

    }

    fun inject(appApplication: SuperAppApplication)


}
