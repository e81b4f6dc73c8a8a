/*
 * Declares a subcomponent for LoginActivity and binds its abstract Builder as an AndroidInjector
 * factory for activities through @IntoMap. DaggerAppComponent puts that builder's provider into a
 * map keyed by LoginActivity.class.
 */
package com.fennofen.hiaccount.di;

import android.app.Activity;

import com.fennofen.hiaccount.ui.login.view.LoginActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.class)
public abstract class ActivityModule_ContributeLoginActivity {
  /**
   * The private constructor stops instantiation; the class is used only through its annotations
   * and the abstract binding.
   */
  private ActivityModule_ContributeLoginActivity() {}

  @Subcomponent
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {

    abstract class Builder extends AndroidInjector.Builder<LoginActivity> { }
  }

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Activity>
  bindAndroidInjectorFactory(LoginActivitySubcomponent.Builder builder);
}
