package com.calmevex.stu.ui.login.viewmodel;

import com.calmevex.stu.ui.login.request.IssueTouchViewModel;
import com.calmevex.stu.ui.login.request.RandomNameViewModel;
import com.calmevex.stu.ui.login.request.SavePersonInfoUseCase;

/**
 * Builds a new PersonInfoViewModel per get(), pulling each dependency from its provider at that
 * moment.
 */
public final class LoginPresenterProviderFactory implements g.c.b<PersonInfoViewModel> {
  private final i.a.a<SavePersonInfoUseCase> viewProvider;

  private final i.a.a<RandomNameViewModel> navigatorProvider;

  private final i.a.a<IssueTouchViewModel> repositoryProvider;

  public LoginPresenterProviderFactory(i.a.a<SavePersonInfoUseCase> viewProvider,
      i.a.a<RandomNameViewModel> navigatorProvider, i.a.a<IssueTouchViewModel> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.navigatorProvider = navigatorProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static LoginPresenterProviderFactory create(i.a.a<SavePersonInfoUseCase> viewProvider,
      i.a.a<RandomNameViewModel> navigatorProvider, i.a.a<IssueTouchViewModel> repositoryProvider) {
    return new LoginPresenterProviderFactory(viewProvider, navigatorProvider, repositoryProvider);
  }

  /**
   * Constructor order is SavePersonInfoUseCase, RandomNameViewModel, IssueTouchViewModel. The
   * provider names do not follow it, so go by type when reordering.
   */
  public static PersonInfoViewModel newInstance(i.a.a<SavePersonInfoUseCase> viewProvider,
      i.a.a<RandomNameViewModel> navigatorProvider, i.a.a<IssueTouchViewModel> repositoryProvider) {
    return new PersonInfoViewModel(viewProvider.get(), navigatorProvider.get(), repositoryProvider.get());
  }

  @Override
  public PersonInfoViewModel get() {
    return newInstance(viewProvider, navigatorProvider, repositoryProvider);
  }
}
