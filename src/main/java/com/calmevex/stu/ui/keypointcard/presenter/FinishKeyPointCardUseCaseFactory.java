package com.calmevex.stu.ui.keypointcard.presenter;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class FinishKeyPointCardUseCaseFactory implements b<FinishKeyPointCardUseCase> {
  private final a<StudentApi> provider;

  public FinishKeyPointCardUseCaseFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static FinishKeyPointCardUseCaseFactory create(a<StudentApi> provider) {
    return new FinishKeyPointCardUseCaseFactory(provider);
  }

  /**
   * Builds a new use case on every call. The constructor only stores the provider, so nothing is
   * resolved early.
   */
  public static FinishKeyPointCardUseCase newInstance(a<StudentApi> provider) {
    return new FinishKeyPointCardUseCase(provider.get());
  }

  @Override
  public FinishKeyPointCardUseCase get() {
    return newInstance(provider);
  }
}
