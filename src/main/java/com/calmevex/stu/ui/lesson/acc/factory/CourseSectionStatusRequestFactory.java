/*
 * Builds CourseSectionStatusRequest objects around a StudentApi from the stored provider; every
 * get() resolves the provider again and returns a new request.
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class CourseSectionStatusRequestFactory implements Factory<CourseSectionStatusRequest> {
  private final Provider<StudentApi> provider;

  public CourseSectionStatusRequestFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static CourseSectionStatusRequestFactory create(Provider<StudentApi> provider) {
    return new CourseSectionStatusRequestFactory(provider);
  }

  /**
   * The provider is read once per call, at build time.
   */
  public static CourseSectionStatusRequest newInstance(Provider<StudentApi> provider) {
    return new CourseSectionStatusRequest(provider.get());
  }

  @Override
  public CourseSectionStatusRequest get() {
    return newInstance(provider);
  }
}
