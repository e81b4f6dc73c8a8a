/*
 * Supplies a PreferenceHelper by calling AppModule.provideSharedPrefs with a Context taken from
 * ctxProvider. Nothing is cached: each get asks the provider for a context and calls the module
 * method again. The static helpers let callers get the same result without an instance.
 */
package com.fennofen.hiaccount.di;

import android.content.Context;

import com.fennofen.hiaccount.commons.preference.PreferenceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideSharedPrefsFactory implements Factory<PreferenceHelper> {
  private final AppModule module;

  private final Provider<Context> ctxProvider;

  public AppModule_ProvideSharedPrefsFactory(AppModule module, Provider<Context> ctxProvider) {
    this.module = module;
    this.ctxProvider = ctxProvider;
  }

  @Override
  public PreferenceHelper get() {
    return provideInstance(module, ctxProvider);
  }

  public static PreferenceHelper provideInstance(AppModule module, Provider<Context> ctxProvider) {
    // The context is resolved here, at each provision, not when the factory is created.
    return proxyProvideSharedPrefs(module, ctxProvider.get());
  }

  public static AppModule_ProvideSharedPrefsFactory create(AppModule module,
      Provider<Context> ctxProvider) {
    return new AppModule_ProvideSharedPrefsFactory(module, ctxProvider);
  }

  public static PreferenceHelper proxyProvideSharedPrefs(AppModule instance, Context ctx) {
    // A null result from provideSharedPrefs fails at once with this message instead of reaching
    // the caller.
    return Preconditions.checkNotNull(instance.provideSharedPrefs(ctx), "Cannot return null from a non-@Nullable @Provides method");
  }
}
