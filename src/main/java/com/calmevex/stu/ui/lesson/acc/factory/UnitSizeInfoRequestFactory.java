/*
 * Builds UnitSizeInfoRequest objects around a StudentApi from the stored provider, resolving it
 * and constructing a new request on every get().
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class UnitSizeInfoRequestFactory implements Factory<UnitSizeInfoRequest> {
  private final Provider<StudentApi> provider;

  public UnitSizeInfoRequestFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static UnitSizeInfoRequestFactory create(Provider<StudentApi> provider) {
    return new UnitSizeInfoRequestFactory(provider);
  }

  /**
   * The provider is resolved here, at build time, not when the factory is made.
   */
  public static UnitSizeInfoRequest newInstance(Provider<StudentApi> provider) {
    return new UnitSizeInfoRequest(provider.get());
  }

  @Override
  public UnitSizeInfoRequest get() {
    return newInstance(provider);
  }
}
