/*
 * Writes the two dispatching injectors, one for activities and one for services, into a
 * SuperAppApplication. injectMembers asks each provider for a value at call time, not at
 * construction, and passes it to the static helpers. DaggerAppComponent calls those helpers
 * directly with injectors it builds itself, so the helpers can be used without an instance of this
 * class.
 */
package com.fennofen.hiaccount.base;

import android.app.Activity;
import android.app.Service;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SuperAppApplication_MembersInjector implements MembersInjector<SuperAppApplication> {
  // Queried on each injectMembers call, so a provider that builds a new object yields a fresh
  // injector every time.
  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingActivityInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Service>> dispatchingServiceInjectorProvider;

  public SuperAppApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingActivityInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> dispatchingServiceInjectorProvider) {
    this.dispatchingActivityInjectorProvider = dispatchingActivityInjectorProvider;
    this.dispatchingServiceInjectorProvider = dispatchingServiceInjectorProvider;
  }

  // Same as calling the constructor; both providers are stored as given.
  public static MembersInjector<SuperAppApplication> create(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingActivityInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> dispatchingServiceInjectorProvider) {
    return new SuperAppApplication_MembersInjector(dispatchingActivityInjectorProvider, dispatchingServiceInjectorProvider);
  }

  @Override
  public void injectMembers(SuperAppApplication instance) {
    // The activity injector is written first and the service injector second; neither write
    // depends on the other.
    injectDispatchingActivityInjector(instance, dispatchingActivityInjectorProvider.get());
    injectDispatchingServiceInjector(instance, dispatchingServiceInjectorProvider.get());
  }

  public static void injectDispatchingActivityInjector(SuperAppApplication instance,
      DispatchingAndroidInjector<Activity> dispatchingActivityInjector) {
    // Assigns the field directly, so dispatchingActivityInjector must be reachable from this
    // package and cannot be private.
    instance.dispatchingActivityInjector = dispatchingActivityInjector;
  }

  public static void injectDispatchingServiceInjector(SuperAppApplication instance,
      DispatchingAndroidInjector<Service> dispatchingServiceInjector) {
    instance.dispatchingServiceInjector = dispatchingServiceInjector;
  }
}
