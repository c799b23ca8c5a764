package com.calmevex.stu.ui.keypoint.service;

import android.app.Application;

import com.calmevex.stu.ui.keypoint.presenter.LoadKnowledgeNodeUseCase;

import g.c.b;
import i.a.a;

public final class KeyPointViewModelFactory implements b<KeyPointViewModel> {
  private final a<Application> applicationProvider;

  private final a<LoadKnowledgeNodeUseCase> useCaseProvider;

  public KeyPointViewModelFactory(a<Application> applicationProvider,
      a<LoadKnowledgeNodeUseCase> useCaseProvider) {
    this.applicationProvider = applicationProvider;
    this.useCaseProvider = useCaseProvider;
  }

  public static KeyPointViewModelFactory create(a<Application> applicationProvider,
      a<LoadKnowledgeNodeUseCase> useCaseProvider) {
    return new KeyPointViewModelFactory(applicationProvider, useCaseProvider);
  }

  /**
   * Arguments are evaluated left to right, so the Application is fetched before the use case. Each
   * call makes a new view model.
   */
  public static KeyPointViewModel newInstance(a<Application> applicationProvider,
      a<LoadKnowledgeNodeUseCase> useCaseProvider) {
    return new KeyPointViewModel(applicationProvider.get(), useCaseProvider.get());
  }

  @Override
  public KeyPointViewModel get() {
    return newInstance(applicationProvider, useCaseProvider);
  }
}
