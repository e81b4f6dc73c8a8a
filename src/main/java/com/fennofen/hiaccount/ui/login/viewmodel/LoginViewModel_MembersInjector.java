package com.fennofen.hiaccount.ui.login.viewmodel;

import com.fennofen.hiaccount.retrofit.AppUtility;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  private final Provider<AppUtility> retroProvider;

  public LoginViewModel_MembersInjector(Provider<AppUtility> retroProvider) {
    this.retroProvider = retroProvider;
  }

  public static MembersInjector<LoginViewModel> create(Provider<AppUtility> retroProvider) {
    return new LoginViewModel_MembersInjector(retroProvider);
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    // Takes a value from the provider on each call.
    injectRetro(instance, retroProvider.get());
  }

  // Writes the field directly, so retro must stay reachable from this package.
  public static void injectRetro(LoginViewModel instance, AppUtility retro) {
    instance.retro = retro;
  }
}
