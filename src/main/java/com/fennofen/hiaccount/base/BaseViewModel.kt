package com.fennofen.hiaccount.base

import androidx.lifecycle.ViewModel

/**
 * Shared parent for the app's view models; it adds nothing to ViewModel.
 */
abstract class BaseViewModel : ViewModel()
