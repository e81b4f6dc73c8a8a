/*
 * Puts each bound ViewModel into the class-keyed provider map that SuperAppModelFactory reads. It
 * also exposes that factory wherever a ViewModelProvider.Factory is injected. Adding a ViewModel
 * means adding one more @Binds @IntoMap entry with its ViewModelKey.
 */
package com.fennofen.hiaccount.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fennofen.hiaccount.ui.login.viewmodel.LoginViewModel
import com.fennofen.hiaccount.ui.login.viewmodel.OtpViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**ViewModel DI module for all viewmodel
 */
@Module
abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(LoginViewModel::class)
    abstract fun bindLoginViewModel(viewModel: LoginViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(OtpViewModel::class)
    abstract fun bindOtpViewModel(viewModel: OtpViewModel): ViewModel

    @Binds
    abstract fun bindViewModelFactory(factory: SuperAppModelFactory): ViewModelProvider.Factory
}
