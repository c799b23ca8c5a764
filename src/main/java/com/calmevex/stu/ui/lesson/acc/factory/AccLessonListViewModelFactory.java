/*
 * Builds AccLessonListViewModel objects around a StudentApi from the stored provider, resolving
 * the provider and constructing a new view model on every get().
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class AccLessonListViewModelFactory implements Factory<AccLessonListViewModel> {
  private final Provider<StudentApi> provider;

  public AccLessonListViewModelFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static AccLessonListViewModelFactory create(Provider<StudentApi> provider) {
    return new AccLessonListViewModelFactory(provider);
  }

  /**
   * The provider is read here, at build time, not when the factory is made.
   */
  public static AccLessonListViewModel newInstance(Provider<StudentApi> provider) {
    return new AccLessonListViewModel(provider.get());
  }

  @Override
  public AccLessonListViewModel get() {
    return newInstance(provider);
  }
}
