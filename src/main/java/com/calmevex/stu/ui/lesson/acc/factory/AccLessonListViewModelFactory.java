package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class AccLessonListViewModelFactory implements b<AccLessonListViewModel> {
  private final a<StudentApi> provider;

  public AccLessonListViewModelFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static AccLessonListViewModelFactory create(a<StudentApi> provider) {
    return new AccLessonListViewModelFactory(provider);
  }

  /**
   * Reads the provider per call, so every view model gets its own construction.
   */
  public static AccLessonListViewModel newInstance(a<StudentApi> provider) {
    return new AccLessonListViewModel(provider.get());
  }

  @Override
  public AccLessonListViewModel get() {
    return newInstance(provider);
  }
}
