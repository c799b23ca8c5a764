package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class LessonLevelTestRequestFactory implements b<LessonLevelTestRequest> {
  private final a<StudentApi> provider;

  public LessonLevelTestRequestFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static LessonLevelTestRequestFactory create(a<StudentApi> provider) {
    return new LessonLevelTestRequestFactory(provider);
  }

  /**
   * A new LessonLevelTestRequest per call, built from the current provider value.
   */
  public static LessonLevelTestRequest newInstance(a<StudentApi> provider) {
    return new LessonLevelTestRequest(provider.get());
  }

  @Override
  public LessonLevelTestRequest get() {
    return newInstance(provider);
  }
}
