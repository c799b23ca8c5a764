/*
 * Builds LoadKnowledgeNodeUseCase objects around a StudentApi taken from the stored provider; each
 * get() asks the provider again and constructs a new use case.
 */
package com.calmevex.stu.ui.keypoint.presenter;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class LoadKnowledgeNodeUseCaseFactory implements Factory<LoadKnowledgeNodeUseCase> {
  private final Provider<StudentApi> provider;

  public LoadKnowledgeNodeUseCaseFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static LoadKnowledgeNodeUseCaseFactory create(Provider<StudentApi> provider) {
    return new LoadKnowledgeNodeUseCaseFactory(provider);
  }

  /**
   * Usable without a factory instance; the provider is read once per call.
   */
  public static LoadKnowledgeNodeUseCase newInstance(Provider<StudentApi> provider) {
    return new LoadKnowledgeNodeUseCase(provider.get());
  }

  @Override
  public LoadKnowledgeNodeUseCase get() {
    return newInstance(provider);
  }
}
