package com.fennofen.hiaccount.ui.login.view;

import com.fennofen.hiaccount.di.SuperAppModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger member injector for OtpActivity. viewModelFactory is written directly, so it must stay
 * reachable from this package.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OtpActivity_MembersInjector implements MembersInjector<OtpActivity> {
  private final Provider<SuperAppModelFactory> viewModelFactoryProvider;

  public OtpActivity_MembersInjector(Provider<SuperAppModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<OtpActivity> create(
      Provider<SuperAppModelFactory> viewModelFactoryProvider) {
    return new OtpActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(OtpActivity instance) {
    // Asks the provider on every injection; sharing depends on the binding.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(OtpActivity instance,
      SuperAppModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
