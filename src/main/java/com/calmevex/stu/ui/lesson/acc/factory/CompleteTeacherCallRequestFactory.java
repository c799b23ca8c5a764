package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class CompleteTeacherCallRequestFactory implements b<CompleteTeacherCallRequest> {
  private final a<StudentApi> provider;

  public CompleteTeacherCallRequestFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static CompleteTeacherCallRequestFactory create(a<StudentApi> provider) {
    return new CompleteTeacherCallRequestFactory(provider);
  }

  /**
   * The StudentApi is fetched when this runs, not when the factory is built.
   */
  public static CompleteTeacherCallRequest newInstance(a<StudentApi> provider) {
    return new CompleteTeacherCallRequest(provider.get());
  }

  @Override
  public CompleteTeacherCallRequest get() {
    return newInstance(provider);
  }
}
