/*
 * Dagger factory that builds a new TimeChangeViewModel on every get from an Application and a
 * TimeChangeRepository. Both providers are stored as given and only queried when get or
 * newInstance runs, so each view model receives whatever instances those providers return at that
 * moment. The application is fetched before the repository, and create is a static shortcut for
 * the constructor.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel;

import android.app.Application;

import com.calmevex.stu.ui.lesson.ngk.timechange.repository.TimeChangeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExerciseRepositoryFactory implements Factory<TimeChangeViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<TimeChangeRepository> dataSourceProvider;

  public ExerciseRepositoryFactory(Provider<Application> applicationProvider,
      Provider<TimeChangeRepository> dataSourceProvider) {
    this.applicationProvider = applicationProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public TimeChangeViewModel get() {
    return newInstance(applicationProvider, dataSourceProvider);
  }

  public static ExerciseRepositoryFactory create(Provider<Application> applicationProvider,
      Provider<TimeChangeRepository> dataSourceProvider) {
    return new ExerciseRepositoryFactory(applicationProvider, dataSourceProvider);
  }

  public static TimeChangeViewModel newInstance(Provider<Application> applicationProvider,
      Provider<TimeChangeRepository> dataSourceProvider) {
    return new TimeChangeViewModel(applicationProvider.get(), dataSourceProvider.get());
  }
}
