package com.fennofen.hiaccount.ui.login.viewmodel;

import com.fennofen.hiaccount.retrofit.AppUtility;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OtpViewModel_Factory implements Factory<OtpViewModel> {
  private final Provider<AppUtility> retroProvider;

  public OtpViewModel_Factory(Provider<AppUtility> retroProvider) {
    this.retroProvider = retroProvider;
  }

  @Override
  public OtpViewModel get() {
    return provideInstance(retroProvider);
  }

  // Constructs first and injects retro afterwards; retro is unset until then.
  public static OtpViewModel provideInstance(Provider<AppUtility> retroProvider) {
    OtpViewModel instance = new OtpViewModel();
    OtpViewModel_MembersInjector.injectRetro(instance, retroProvider.get());
    return instance;
  }

  public static OtpViewModel_Factory create(Provider<AppUtility> retroProvider) {
    return new OtpViewModel_Factory(retroProvider);
  }

  // Leaves retro unset; inject it before the model makes any request.
  public static OtpViewModel newOtpViewModel() {
    return new OtpViewModel();
  }
}
