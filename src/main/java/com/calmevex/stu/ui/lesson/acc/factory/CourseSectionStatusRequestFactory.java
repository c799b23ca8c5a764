package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class CourseSectionStatusRequestFactory implements b<CourseSectionStatusRequest> {
  private final a<StudentApi> provider;

  public CourseSectionStatusRequestFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static CourseSectionStatusRequestFactory create(a<StudentApi> provider) {
    return new CourseSectionStatusRequestFactory(provider);
  }

  /**
   * No caching here: two calls give two separate request objects.
   */
  public static CourseSectionStatusRequest newInstance(a<StudentApi> provider) {
    return new CourseSectionStatusRequest(provider.get());
  }

  @Override
  public CourseSectionStatusRequest get() {
    return newInstance(provider);
  }
}
