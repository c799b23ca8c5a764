package com.calmevex.stu.ui.keypoint.presenter;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class LoadKnowledgeNodeUseCaseFactory implements b<LoadKnowledgeNodeUseCase> {
  private final a<StudentApi> provider;

  public LoadKnowledgeNodeUseCaseFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static LoadKnowledgeNodeUseCaseFactory create(a<StudentApi> provider) {
    return new LoadKnowledgeNodeUseCaseFactory(provider);
  }

  /**
   * provider.get() runs on every call, so each use case gets the StudentApi the provider returns
   * at that time.
   */
  public static LoadKnowledgeNodeUseCase newInstance(a<StudentApi> provider) {
    return new LoadKnowledgeNodeUseCase(provider.get());
  }

  @Override
  public LoadKnowledgeNodeUseCase get() {
    return newInstance(provider);
  }
}
