/*
 * Builds ProfileViewModel objects for dagger from three held providers: RefreshTokenUseCase,
 * GetProfileViewModel and IssueTouchViewModel. Each get passes the providers to newInstance, which
 * asks each of them for a value once and hands the three results to the ProfileViewModel
 * constructor.
 */
package com.calmevex.stu.ui.login.viewmodel;

import com.calmevex.stu.ui.login.request.GetProfileViewModel;
import com.calmevex.stu.ui.login.request.IssueTouchViewModel;
import com.calmevex.stu.ui.login.request.RefreshTokenUseCase;

public final class LoginModelProviderFactory implements dagger.internal.Factory<ProfileViewModel> {
  /**
   * The field names do not match the types they supply, so match each provider by its type
   * parameter and not by its name when wiring or editing.
   */
  private final javax.inject.Provider<RefreshTokenUseCase> repositoryProvider;

  private final javax.inject.Provider<GetProfileViewModel> viewProvider;

  private final javax.inject.Provider<IssueTouchViewModel> navigatorProvider;

  public LoginModelProviderFactory(javax.inject.Provider<RefreshTokenUseCase> repositoryProvider,
      javax.inject.Provider<GetProfileViewModel> viewProvider, javax.inject.Provider<IssueTouchViewModel> navigatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.viewProvider = viewProvider;
    this.navigatorProvider = navigatorProvider;
  }

  public static LoginModelProviderFactory create(javax.inject.Provider<RefreshTokenUseCase> repositoryProvider,
      javax.inject.Provider<GetProfileViewModel> viewProvider, javax.inject.Provider<IssueTouchViewModel> navigatorProvider) {
    return new LoginModelProviderFactory(repositoryProvider, viewProvider, navigatorProvider);
  }

  public static ProfileViewModel newInstance(javax.inject.Provider<RefreshTokenUseCase> repositoryProvider,
      javax.inject.Provider<GetProfileViewModel> viewProvider, javax.inject.Provider<IssueTouchViewModel> navigatorProvider) {
    // The arguments must stay in this order, matching the ProfileViewModel constructor. Each call
    // pulls one new value from every provider.
    return new ProfileViewModel(repositoryProvider.get(), viewProvider.get(), navigatorProvider.get());
  }

  @Override
  public ProfileViewModel get() {
    return newInstance(repositoryProvider, viewProvider, navigatorProvider);
  }
}
