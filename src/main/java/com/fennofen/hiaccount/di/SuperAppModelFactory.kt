/*
 * Builds ViewModels from the Dagger-supplied map of providers, keyed by ViewModel class.
 */
package com.fennofen.hiaccount.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**Factory class for getting the viewModel from injector
 */
@Singleton
class SuperAppModelFactory @Inject
constructor(private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Exact-key lookup comes first. Otherwise the first entry whose key is a subclass of the
        // requested class wins, in map iteration order; asking for ViewModel itself matches
        // whichever entry comes first.
        var creator: Provider<out ViewModel>? = creators[modelClass]
        if (creator == null) {
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        return try {
            // The cast is unchecked. Any exception from the provider is rethrown wrapped in a
            // RuntimeException.
            creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }
}
