package com.fennofen.hiaccount.ui.login.viewmodel;

import com.fennofen.hiaccount.retrofit.AppUtility;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AppUtility> retroProvider;

  public LoginViewModel_Factory(Provider<AppUtility> retroProvider) {
    this.retroProvider = retroProvider;
  }

  @Override
  public LoginViewModel get() {
    return provideInstance(retroProvider);
  }

  // Builds with the no-argument constructor, then injects retro. Until injectRetro runs, retro is
  // unset.
  public static LoginViewModel provideInstance(Provider<AppUtility> retroProvider) {
    LoginViewModel instance = new LoginViewModel();
    LoginViewModel_MembersInjector.injectRetro(instance, retroProvider.get());
    return instance;
  }

  public static LoginViewModel_Factory create(Provider<AppUtility> retroProvider) {
    return new LoginViewModel_Factory(retroProvider);
  }

  // Leaves retro unset; inject it before the model makes any request.
  public static LoginViewModel newLoginViewModel() {
    return new LoginViewModel();
  }
}
