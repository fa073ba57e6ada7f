/*
 * Adds the SpeakService class to Dagger's Android injector map, keyed to a subcomponent builder
 * that creates SpeakService's injector.
 */
package com.galleto.companionapp.di;

import com.quavador.companion.module.wechat.SpeakService;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityBuilder_SpeakServiceInjector.SpeakServiceSubcomponent.class)
public abstract class ActivityBuilder_SpeakServiceInjector {

  private ActivityBuilder_SpeakServiceInjector() {}

  /**
   * The builder is bound as the map's factory value for the SpeakService key, so a lookup by that
   * class yields this builder.
   */
  @Binds
  @IntoMap
  @ClassKey(SpeakService.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SpeakServiceSubcomponent.Builder builder);

  @Subcomponent
  public interface SpeakServiceSubcomponent extends AndroidInjector<SpeakService> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SpeakService> {}
  }
}
