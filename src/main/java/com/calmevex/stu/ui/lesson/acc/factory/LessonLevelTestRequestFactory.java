/*
 * Builds LessonLevelTestRequest objects around a StudentApi from the stored provider, resolving it
 * and constructing a new request on every get().
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class LessonLevelTestRequestFactory implements Factory<LessonLevelTestRequest> {
  private final Provider<StudentApi> provider;

  public LessonLevelTestRequestFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static LessonLevelTestRequestFactory create(Provider<StudentApi> provider) {
    return new LessonLevelTestRequestFactory(provider);
  }

  /**
   * Static so a request can be built from the provider alone.
   */
  public static LessonLevelTestRequest newInstance(Provider<StudentApi> provider) {
    return new LessonLevelTestRequest(provider.get());
  }

  @Override
  public LessonLevelTestRequest get() {
    return newInstance(provider);
  }
}
