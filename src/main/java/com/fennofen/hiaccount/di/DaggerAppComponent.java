/*
 * Builds the app's object graph. Builder checks its inputs and falls back to a default AppModule.
 * initialize then creates the providers in dependency order, and inject gives SuperAppApplication
 * its activity and service dispatching injectors. Activity injection goes through per-activity
 * subcomponents, looked up in a map keyed by LoginActivity and OtpActivity; each subcomponent sets
 * the activity's view model factory. The AppUtility and SuperAppModelFactory providers are wrapped
 * in DoubleCheck, so each is created once per component and shared by every consumer.
 */
package com.fennofen.hiaccount.di;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.fennofen.hiaccount.base.SuperAppApplication;
import com.fennofen.hiaccount.base.SuperAppApplication_MembersInjector;
import com.fennofen.hiaccount.di.ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent;
import com.fennofen.hiaccount.di.ActivityModule_ContributeOtpActivity.OtpActivitySubcomponent;
import com.fennofen.hiaccount.retrofit.AppUtility;
import com.fennofen.hiaccount.ui.login.view.LoginActivity;
import com.fennofen.hiaccount.ui.login.view.LoginActivity_MembersInjector;
import com.fennofen.hiaccount.ui.login.view.OtpActivity;
import com.fennofen.hiaccount.ui.login.view.OtpActivity_MembersInjector;
import com.fennofen.hiaccount.ui.login.viewmodel.LoginViewModel;
import com.fennofen.hiaccount.ui.login.viewmodel.LoginViewModel_Factory;
import com.fennofen.hiaccount.ui.login.viewmodel.OtpViewModel;
import com.fennofen.hiaccount.ui.login.viewmodel.OtpViewModel_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent implements AppComponent {
  // The anonymous provider built in initialize returns a new builder on each get, so each activity
  // injection gets its own subcomponent.
  private Provider<LoginActivitySubcomponent.Builder> loginActivitySubcomponentBuilderProvider;

  private Provider<OtpActivitySubcomponent.Builder> otpActivitySubcomponentBuilderProvider;

  // Not wrapped in DoubleCheck, so every request through the view model map makes a new
  // LoginViewModel from the shared AppUtility.
  private LoginViewModel_Factory loginViewModelProvider;

  private Provider<AppUtility> provideSuperAppServiceApi$app_releaseProvider;

  private OtpViewModel_Factory otpViewModelProvider;

  // Maps each ViewModel class to its provider and is the sole input of SuperAppModelFactory.
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  private Provider<SuperAppModelFactory> superAppModelFactoryProvider;

  private DaggerAppComponent(DaggerAppComponent.Builder builder) {
    initialize(builder);
  }

  // The caller must set application and context before build; build supplies appModule if it is
  // unset.
  public static AppComponent.Builder builder() {
    return new DaggerAppComponent.Builder();
  }

  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> getMapOfClassOfAndProviderOfFactoryOf(
      ) {
    // The raw Provider casts let the specific builder providers fit the generic factory value
    // type. A new immutable map is made on each call.
    return ImmutableMap.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>of(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider, OtpActivity.class, (Provider) otpActivitySubcomponentBuilderProvider);
  }

  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    // Builds a fresh dispatching injector each time; it is called once per inject of the
    // application.
    return DispatchingAndroidInjector_Factory.<Activity>newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf());
  }

  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    // An empty map means no Service type has a factory here, so a service injection request finds
    // no entry.
    return DispatchingAndroidInjector_Factory.<Service>newDispatchingAndroidInjector(ImmutableMap.<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>of());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final DaggerAppComponent.Builder builder) {
    this.loginActivitySubcomponentBuilderProvider = new Provider<LoginActivitySubcomponent.Builder>() {
      @Override
      public LoginActivitySubcomponent.Builder get() {
        return new LoginActivitySubcomponentBuilder();
      }
    };
    this.otpActivitySubcomponentBuilderProvider = new Provider<OtpActivitySubcomponent.Builder>() {
      @Override
      public OtpActivitySubcomponent.Builder get() {
        return new OtpActivitySubcomponentBuilder();
      }
    };
    // Must come before the two view model factories, which take this provider. DoubleCheck creates
    // the AppUtility lazily on first get and reuses it afterwards.
    this.provideSuperAppServiceApi$app_releaseProvider = DoubleCheck.provider(AppModule_ProvideSuperAppServiceApi$app_releaseFactory.create(builder.appModule));
    this.loginViewModelProvider = LoginViewModel_Factory.create(provideSuperAppServiceApi$app_releaseProvider);
    this.otpViewModelProvider = OtpViewModel_Factory.create(provideSuperAppServiceApi$app_releaseProvider);
    // Sized for the two entries; a new view model needs its own put with its class as key.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(LoginViewModel.class, (Provider) loginViewModelProvider).put(OtpViewModel.class, (Provider) otpViewModelProvider).build();
    // Created last because it needs the finished map.
    this.superAppModelFactoryProvider = DoubleCheck.provider(SuperAppModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  @Override
  public void inject(SuperAppApplication superAppApplication) {
    injectSuperAppApplication(superAppApplication);
  }

  private SuperAppApplication injectSuperAppApplication(SuperAppApplication instance) {
    SuperAppApplication_MembersInjector.injectDispatchingActivityInjector(instance, getDispatchingAndroidInjectorOfActivity());
    SuperAppApplication_MembersInjector.injectDispatchingServiceInjector(instance, getDispatchingAndroidInjectorOfService());
    return instance;
  }

  private static final class Builder implements AppComponent.Builder {
    private AppModule appModule;

    private Application application;

    private Context context;

    @Override
    public AppComponent build() {
      // AppModule is the only input with a default; the other two are required.
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (application == null) {
        // Checks run in order, so the first missing input is the one reported. For example,
        // builder().application(app).build() fails with "android.content.Context must be set".
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      if (context == null) {
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public DaggerAppComponent.Builder application(Application application) {
      // checkNotNull rejects null here, so a null argument fails at the setter and not later at
      // build.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public DaggerAppComponent.Builder context(Context context) {
      this.context = Preconditions.checkNotNull(context);
      return this;
    }
  }

  private final class LoginActivitySubcomponentBuilder extends LoginActivitySubcomponent.Builder {
    private LoginActivity seedInstance;

    @Override
    public LoginActivitySubcomponent build() {
      // AndroidInjector.Builder's create calls seedInstance and then build, so this only fails
      // when build is called without a seed.
      if (seedInstance == null) {
        throw new IllegalStateException(LoginActivity.class.getCanonicalName() + " must be set");
      }
      return new LoginActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(LoginActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class OtpActivitySubcomponentBuilder extends OtpActivitySubcomponent.Builder {
    private OtpActivity seedInstance;

    @Override
    public OtpActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(OtpActivity.class.getCanonicalName() + " must be set");
      }
      return new OtpActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OtpActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class LoginActivitySubcomponentImpl implements LoginActivitySubcomponent {
    /**
     * The builder and its seed instance are not kept; injection uses only the component-wide
     * providers.
     */
    private LoginActivitySubcomponentImpl(LoginActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(LoginActivity loginActivity) {
      injectLoginActivity(loginActivity);
    }

    private LoginActivity injectLoginActivity(LoginActivity instance) {
      // superAppModelFactoryProvider is double-checked, so every LoginActivity gets the same
      // factory instance.
      LoginActivity_MembersInjector.injectViewModelFactory(instance, superAppModelFactoryProvider.get());
      return instance;
    }
  }

  private final class OtpActivitySubcomponentImpl implements OtpActivitySubcomponent {
    /**
     * Like the login subcomponent, it keeps nothing from its builder.
     */
    private OtpActivitySubcomponentImpl(OtpActivitySubcomponentBuilder builder) {

    }

    @Override
    public void inject(OtpActivity otpActivity) {
      injectOtpActivity(otpActivity);
    }

    private OtpActivity injectOtpActivity(OtpActivity instance) {
      // Shares the same SuperAppModelFactory instance given to LoginActivity.
      OtpActivity_MembersInjector.injectViewModelFactory(instance, superAppModelFactoryProvider.get());
      return instance;
    }
  }
}
