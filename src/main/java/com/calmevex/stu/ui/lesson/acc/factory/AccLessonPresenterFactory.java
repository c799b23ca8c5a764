/*
 * Builds AccLessonPresenter objects around a StudentApi taken from the stored provider; each get()
 * resolves the provider again and returns a new presenter.
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class AccLessonPresenterFactory implements Factory<AccLessonPresenter> {
  private final Provider<StudentApi> provider;

  public AccLessonPresenterFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static AccLessonPresenterFactory create(Provider<StudentApi> provider) {
    return new AccLessonPresenterFactory(provider);
  }

  /**
   * Static so a presenter can be built from the provider alone.
   */
  public static AccLessonPresenter newInstance(Provider<StudentApi> provider) {
    return new AccLessonPresenter(provider.get());
  }

  @Override
  public AccLessonPresenter get() {
    return newInstance(provider);
  }
}
