/*
 * Builds FinishKeyPointCardUseCase objects around a StudentApi from the stored provider; every
 * get() resolves the provider again and constructs a new use case.
 */
package com.calmevex.stu.ui.keypointcard.presenter;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FinishKeyPointCardUseCaseFactory implements Factory<FinishKeyPointCardUseCase> {
  private final Provider<StudentApi> provider;

  public FinishKeyPointCardUseCaseFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static FinishKeyPointCardUseCaseFactory create(Provider<StudentApi> provider) {
    return new FinishKeyPointCardUseCaseFactory(provider);
  }

  /**
   * Reads the provider once per call and passes its StudentApi straight to the use case
   * constructor.
   */
  public static FinishKeyPointCardUseCase newInstance(Provider<StudentApi> provider) {
    return new FinishKeyPointCardUseCase(provider.get());
  }

  @Override
  public FinishKeyPointCardUseCase get() {
    return newInstance(provider);
  }
}
