/*
 * Dagger factory that builds a new TimeChangeRepository on each get, taking a StudentApi from the
 * held provider at that moment; create wraps a provider, and newInstance does the same build
 * without a factory object.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.repository;

import app.net.StudentApi;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExerciseDataSourceFactory implements Factory<TimeChangeRepository> {
  private final Provider<StudentApi> provider;

  public ExerciseDataSourceFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  @Override
  public TimeChangeRepository get() {
    return newInstance(provider);
  }

  public static ExerciseDataSourceFactory create(Provider<StudentApi> provider) {
    return new ExerciseDataSourceFactory(provider);
  }

  public static TimeChangeRepository newInstance(Provider<StudentApi> provider) {
    return new TimeChangeRepository(provider.get());
  }
}
