/*
 * Supplies an AppUtility by calling AppModule's provideSuperAppServiceApi$app_release, which takes
 * no arguments. Each get calls the module again. DaggerAppComponent wraps this factory in
 * DoubleCheck, so one instance is shared within that component.
 */
package com.fennofen.hiaccount.di;

import com.fennofen.hiaccount.retrofit.AppUtility;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideSuperAppServiceApi$app_releaseFactory implements Factory<AppUtility> {
  private final AppModule module;

  public AppModule_ProvideSuperAppServiceApi$app_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppUtility get() {
    return provideInstance(module);
  }

  public static AppUtility provideInstance(AppModule module) {
    return proxyProvideSuperAppServiceApi$app_release(module);
  }

  public static AppModule_ProvideSuperAppServiceApi$app_releaseFactory create(AppModule module) {
    return new AppModule_ProvideSuperAppServiceApi$app_releaseFactory(module);
  }

  public static AppUtility proxyProvideSuperAppServiceApi$app_release(AppModule instance) {
    // A null return from the module method fails here with this message, so callers never receive
    // null.
    return Preconditions.checkNotNull(instance.provideSuperAppServiceApi$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
