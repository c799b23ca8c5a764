package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class UpdateLevelTestPopupStatusUseCaseFactory implements b<UpdateLevelTestPopupStatusUseCase> {
  private final a<StudentApi> provider;

  public UpdateLevelTestPopupStatusUseCaseFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static UpdateLevelTestPopupStatusUseCaseFactory create(a<StudentApi> provider) {
    return new UpdateLevelTestPopupStatusUseCaseFactory(provider);
  }

  /**
   * Each call resolves StudentApi again and returns a new use case. Nothing is cached in this
   * factory.
   */
  public static UpdateLevelTestPopupStatusUseCase newInstance(a<StudentApi> provider) {
    return new UpdateLevelTestPopupStatusUseCase(provider.get());
  }

  @Override
  public UpdateLevelTestPopupStatusUseCase get() {
    return newInstance(provider);
  }
}
