package com.fennofen.hiaccount.ui.login.view;

import com.fennofen.hiaccount.di.SuperAppModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger member injector for LoginActivity. It writes viewModelFactory directly, so that field
 * must stay reachable from this package.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<SuperAppModelFactory> viewModelFactoryProvider;

  public LoginActivity_MembersInjector(Provider<SuperAppModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<SuperAppModelFactory> viewModelFactoryProvider) {
    return new LoginActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // Asks the provider on every injection; whether the factory is shared depends on its binding.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(LoginActivity instance,
      SuperAppModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
