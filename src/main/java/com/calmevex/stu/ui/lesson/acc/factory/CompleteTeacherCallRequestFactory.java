/*
 * Builds CompleteTeacherCallRequest objects around a StudentApi taken from the stored provider,
 * resolving it and constructing a new request on every get().
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class CompleteTeacherCallRequestFactory implements Factory<CompleteTeacherCallRequest> {
  private final Provider<StudentApi> provider;

  public CompleteTeacherCallRequestFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static CompleteTeacherCallRequestFactory create(Provider<StudentApi> provider) {
    return new CompleteTeacherCallRequestFactory(provider);
  }

  /**
   * Static so a request can be built from the provider alone, without a factory object.
   */
  public static CompleteTeacherCallRequest newInstance(Provider<StudentApi> provider) {
    return new CompleteTeacherCallRequest(provider.get());
  }

  @Override
  public CompleteTeacherCallRequest get() {
    return newInstance(provider);
  }
}
