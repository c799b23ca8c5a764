/*
 * Dagger factory that builds a FloatAdLoader around a StudentApi taken from the injected provider;
 * every get call resolves the provider again and returns a new loader.
 */
package com.calmevex.stu.ui.main.tablet.floatad;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class PresenterFactory implements Factory<FloatAdLoader> {
  private final Provider<StudentApi> provider;

  public PresenterFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static PresenterFactory create(Provider<StudentApi> provider) {
    return new PresenterFactory(provider);
  }

  public static FloatAdLoader provideInstance(Provider<StudentApi> provider) {
    // The API is fetched only now, so the loader receives whatever instance the provider's scope
    // yields at this call.
    return new FloatAdLoader(provider.get());
  }

  @Override
  public FloatAdLoader get() {
    return provideInstance(provider);
  }
}
