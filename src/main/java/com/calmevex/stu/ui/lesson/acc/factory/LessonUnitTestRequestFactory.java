/*
 * Builds LessonUnitTestRequest objects around a StudentApi taken from the stored provider; each
 * get() resolves the provider and returns a new request.
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class LessonUnitTestRequestFactory implements Factory<LessonUnitTestRequest> {
  private final Provider<StudentApi> provider;

  public LessonUnitTestRequestFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static LessonUnitTestRequestFactory create(Provider<StudentApi> provider) {
    return new LessonUnitTestRequestFactory(provider);
  }

  /**
   * Reads the provider once per call and passes its result on.
   */
  public static LessonUnitTestRequest newInstance(Provider<StudentApi> provider) {
    return new LessonUnitTestRequest(provider.get());
  }

  @Override
  public LessonUnitTestRequest get() {
    return newInstance(provider);
  }
}
