/*
 * Builds UpdateAccLevelRequest objects around a StudentApi from the stored provider; every get()
 * resolves the provider again and returns a new request.
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class UpdateAccLevelRequestFactory implements Factory<UpdateAccLevelRequest> {
  private final Provider<StudentApi> provider;

  public UpdateAccLevelRequestFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static UpdateAccLevelRequestFactory create(Provider<StudentApi> provider) {
    return new UpdateAccLevelRequestFactory(provider);
  }

  /**
   * Static so a request can be built from the provider alone, without a factory object.
   */
  public static UpdateAccLevelRequest newInstance(Provider<StudentApi> provider) {
    return new UpdateAccLevelRequest(provider.get());
  }

  @Override
  public UpdateAccLevelRequest get() {
    return newInstance(provider);
  }
}
