/*
 * Builds UpdateLevelTestPopupStatusUseCase objects around a StudentApi taken from the stored
 * provider, resolving it and constructing a new use case on every get().
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


/**
 * Holds only the unresolved provider, so creating this factory performs no lookup.
 */
public final class UpdateLevelTestPopupStatusUseCaseFactory implements Factory<UpdateLevelTestPopupStatusUseCase> {
  private final Provider<StudentApi> provider;

  public UpdateLevelTestPopupStatusUseCaseFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static UpdateLevelTestPopupStatusUseCaseFactory create(Provider<StudentApi> provider) {
    return new UpdateLevelTestPopupStatusUseCaseFactory(provider);
  }

  /**
   * Reads the provider once per call and passes its StudentApi to the use case constructor.
   */
  public static UpdateLevelTestPopupStatusUseCase newInstance(Provider<StudentApi> provider) {
    return new UpdateLevelTestPopupStatusUseCase(provider.get());
  }

  @Override
  public UpdateLevelTestPopupStatusUseCase get() {
    return newInstance(provider);
  }
}
