package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class AccLessonPresenterFactory implements b<AccLessonPresenter> {
  private final a<StudentApi> provider;

  public AccLessonPresenterFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static AccLessonPresenterFactory create(a<StudentApi> provider) {
    return new AccLessonPresenterFactory(provider);
  }

  /**
   * Each call yields a new presenter with the StudentApi read from the provider right then.
   */
  public static AccLessonPresenter newInstance(a<StudentApi> provider) {
    return new AccLessonPresenter(provider.get());
  }

  @Override
  public AccLessonPresenter get() {
    return newInstance(provider);
  }
}
