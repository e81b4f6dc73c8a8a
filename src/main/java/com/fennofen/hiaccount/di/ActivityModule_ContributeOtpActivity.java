/*
 * Declares a subcomponent for OtpActivity and binds its abstract Builder as an AndroidInjector
 * factory for activities through @IntoMap. DaggerAppComponent puts that builder's provider into a
 * map keyed by OtpActivity.class.
 */
package com.fennofen.hiaccount.di;

import android.app.Activity;

import com.fennofen.hiaccount.ui.login.view.OtpActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_ContributeOtpActivity.OtpActivitySubcomponent.class)
public abstract class ActivityModule_ContributeOtpActivity {
  /**
   * The private constructor stops instantiation; the class is used only through its annotations
   * and the abstract binding.
   */
  private ActivityModule_ContributeOtpActivity() {}

  @Subcomponent
  public interface OtpActivitySubcomponent extends AndroidInjector<OtpActivity> {

    abstract class Builder extends AndroidInjector.Builder<OtpActivity> { }
  }

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Activity>
  bindAndroidInjectorFactory(OtpActivitySubcomponent.Builder builder);
}
