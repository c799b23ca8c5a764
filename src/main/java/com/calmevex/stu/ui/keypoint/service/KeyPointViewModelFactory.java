/*
 * Builds KeyPointViewModel objects from two providers, the Application and a
 * LoadKnowledgeNodeUseCase, resolving both each time get() is called and passing them to the view
 * model constructor in that order.
 */
package com.calmevex.stu.ui.keypoint.service;

import android.app.Application;

import com.calmevex.stu.ui.keypoint.presenter.LoadKnowledgeNodeUseCase;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class KeyPointViewModelFactory implements Factory<KeyPointViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<LoadKnowledgeNodeUseCase> useCaseProvider;

  /**
   * Stores both providers unresolved, so building the factory triggers no lookups.
   */
  public KeyPointViewModelFactory(Provider<Application> applicationProvider,
      Provider<LoadKnowledgeNodeUseCase> useCaseProvider) {
    this.applicationProvider = applicationProvider;
    this.useCaseProvider = useCaseProvider;
  }

  public static KeyPointViewModelFactory create(Provider<Application> applicationProvider,
      Provider<LoadKnowledgeNodeUseCase> useCaseProvider) {
    return new KeyPointViewModelFactory(applicationProvider, useCaseProvider);
  }

  public static KeyPointViewModel newInstance(Provider<Application> applicationProvider,
      Provider<LoadKnowledgeNodeUseCase> useCaseProvider) {
    // Java evaluates arguments left to right, so the Application is fetched before the use case.
    return new KeyPointViewModel(applicationProvider.get(), useCaseProvider.get());
  }

  @Override
  public KeyPointViewModel get() {
    return newInstance(applicationProvider, useCaseProvider);
  }
}
