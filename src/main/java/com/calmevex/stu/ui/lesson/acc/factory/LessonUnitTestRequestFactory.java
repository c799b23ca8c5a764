package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class LessonUnitTestRequestFactory implements b<LessonUnitTestRequest> {
  private final a<StudentApi> provider;

  public LessonUnitTestRequestFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static LessonUnitTestRequestFactory create(a<StudentApi> provider) {
    return new LessonUnitTestRequestFactory(provider);
  }

  /**
   * Builds a fresh request each time, so callers never share one instance.
   */
  public static LessonUnitTestRequest newInstance(a<StudentApi> provider) {
    return new LessonUnitTestRequest(provider.get());
  }

  @Override
  public LessonUnitTestRequest get() {
    return newInstance(provider);
  }
}
