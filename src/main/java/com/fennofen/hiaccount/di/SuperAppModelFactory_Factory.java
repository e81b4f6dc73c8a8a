/*
 * Produces a SuperAppModelFactory from a map of ViewModel classes to their providers. get resolves
 * the map from creatorsProvider and constructs a new factory on every call; DaggerAppComponent
 * wraps it in DoubleCheck so it is built once there. newSuperAppModelFactory builds from a map the
 * caller already has, with no provider involved.
 */
package com.fennofen.hiaccount.di;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SuperAppModelFactory_Factory implements Factory<SuperAppModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public SuperAppModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public SuperAppModelFactory get() {
    return provideInstance(creatorsProvider);
  }

  public static SuperAppModelFactory provideInstance(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    // The map is taken when the factory is built; its values are providers, so no view model is
    // created at this point.
    return new SuperAppModelFactory(creatorsProvider.get());
  }

  public static SuperAppModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new SuperAppModelFactory_Factory(creatorsProvider);
  }

  public static SuperAppModelFactory newSuperAppModelFactory(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    // Does not look up the map through a provider; the caller supplies it directly.
    return new SuperAppModelFactory(creators);
  }
}
