/*
 * Builds KeyPointCardViewModel objects from four providers: Application, LoadKnowledgeNodeUseCase,
 * FinishKeyPointCardUseCase and CourseDetailViewModel. Every get() resolves all four and hands
 * them to a new view model, so each view model receives whatever those providers yield at that
 * moment. The factory itself holds only the providers and does no work until get() or newInstance
 * is called.
 */
package com.calmevex.stu.ui.keypointcard.model;

import android.app.Application;

import app.data.repository.CourseDetailViewModel;

import com.calmevex.stu.ui.keypoint.presenter.LoadKnowledgeNodeUseCase;
import com.calmevex.stu.ui.keypointcard.presenter.FinishKeyPointCardUseCase;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class KeyPointCardViewModelFactory implements Factory<KeyPointCardViewModel> {
  private final Provider<Application> application;

  private final Provider<LoadKnowledgeNodeUseCase> loadUseCaseProvider;

  private final Provider<FinishKeyPointCardUseCase> finishUseCaseProvider;

  private final Provider<CourseDetailViewModel> courseDetailProvider;

  /**
   * The four parameters follow the view model constructor's order; since their types differ, a
   * swapped argument fails to compile rather than wiring the wrong object.
   */
  public KeyPointCardViewModelFactory(Provider<Application> application,
      Provider<LoadKnowledgeNodeUseCase> loadUseCaseProvider,
      Provider<FinishKeyPointCardUseCase> finishUseCaseProvider,
      Provider<CourseDetailViewModel> courseDetailProvider) {
    this.application = application;
    this.loadUseCaseProvider = loadUseCaseProvider;
    this.finishUseCaseProvider = finishUseCaseProvider;
    this.courseDetailProvider = courseDetailProvider;
  }

  public static KeyPointCardViewModelFactory create(Provider<Application> application,
      Provider<LoadKnowledgeNodeUseCase> loadUseCaseProvider,
      Provider<FinishKeyPointCardUseCase> finishUseCaseProvider,
      Provider<CourseDetailViewModel> courseDetailProvider) {
    return new KeyPointCardViewModelFactory(application, loadUseCaseProvider, finishUseCaseProvider, courseDetailProvider);
  }

  /**
   * Static so a view model can be built from providers alone; each of the four providers is read
   * exactly once per call.
   */
  public static KeyPointCardViewModel newInstance(Provider<Application> application,
      Provider<LoadKnowledgeNodeUseCase> loadUseCaseProvider,
      Provider<FinishKeyPointCardUseCase> finishUseCaseProvider,
      Provider<CourseDetailViewModel> courseDetailProvider) {
    // Arguments are resolved left to right: application, load use case, finish use case, then
    // course detail.
    return new KeyPointCardViewModel(application.get(), loadUseCaseProvider.get(), finishUseCaseProvider.get(), courseDetailProvider.get());
  }

  @Override
  public KeyPointCardViewModel get() {
    return newInstance(application, loadUseCaseProvider, finishUseCaseProvider, courseDetailProvider);
  }
}
