package com.calmevex.stu.ui.login.viewmodel;

import com.calmevex.stu.ui.login.request.GetProfileViewModel;
import com.calmevex.stu.ui.login.request.IssueTouchViewModel;
import com.calmevex.stu.ui.login.request.RefreshTokenUseCase;

/**
 * Builds a new ProfileViewModel per get(), pulling each dependency from its provider at that
 * moment.
 */
public final class LoginModelProviderFactory implements g.c.b<ProfileViewModel> {
  private final i.a.a<RefreshTokenUseCase> repositoryProvider;

  private final i.a.a<GetProfileViewModel> viewProvider;

  private final i.a.a<IssueTouchViewModel> navigatorProvider;

  public LoginModelProviderFactory(i.a.a<RefreshTokenUseCase> repositoryProvider,
      i.a.a<GetProfileViewModel> viewProvider, i.a.a<IssueTouchViewModel> navigatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.viewProvider = viewProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static LoginModelProviderFactory create(i.a.a<RefreshTokenUseCase> repositoryProvider,
      i.a.a<GetProfileViewModel> viewProvider, i.a.a<IssueTouchViewModel> navigatorProvider) {
    return new LoginModelProviderFactory(repositoryProvider, viewProvider, navigatorProvider);
  }

  /**
   * Constructor order is RefreshTokenUseCase, GetProfileViewModel, IssueTouchViewModel. Go by
   * type, not by provider name, when editing.
   */
  public static ProfileViewModel newInstance(i.a.a<RefreshTokenUseCase> repositoryProvider,
      i.a.a<GetProfileViewModel> viewProvider, i.a.a<IssueTouchViewModel> navigatorProvider) {
    return new ProfileViewModel(repositoryProvider.get(), viewProvider.get(), navigatorProvider.get());
  }

  @Override
  public ProfileViewModel get() {
    return newInstance(repositoryProvider, viewProvider, navigatorProvider);
  }
}
