package com.fennofen.hiaccount.ui.login.viewmodel;

import com.fennofen.hiaccount.retrofit.AppUtility;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OtpViewModel_MembersInjector implements MembersInjector<OtpViewModel> {
  private final Provider<AppUtility> retroProvider;

  public OtpViewModel_MembersInjector(Provider<AppUtility> retroProvider) {
    this.retroProvider = retroProvider;
  }

  public static MembersInjector<OtpViewModel> create(Provider<AppUtility> retroProvider) {
    return new OtpViewModel_MembersInjector(retroProvider);
  }

  @Override
  public void injectMembers(OtpViewModel instance) {
    // Takes a value from the provider on each call.
    injectRetro(instance, retroProvider.get());
  }

  // Writes the field directly, so retro must stay reachable from this package.
  public static void injectRetro(OtpViewModel instance, AppUtility retro) {
    instance.retro = retro;
  }
}
