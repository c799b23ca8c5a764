/*
 * Builds PersonInfoViewModel objects for dagger from three held providers: SavePersonInfoUseCase,
 * RandomNameViewModel and IssueTouchViewModel. Each get forwards the providers to newInstance,
 * which calls get once on each of them and passes the results, in that order, to the
 * PersonInfoViewModel constructor.
 */
package com.calmevex.stu.ui.login.viewmodel;

import com.calmevex.stu.ui.login.request.IssueTouchViewModel;
import com.calmevex.stu.ui.login.request.RandomNameViewModel;
import com.calmevex.stu.ui.login.request.SavePersonInfoUseCase;

public final class LoginPresenterProviderFactory implements dagger.internal.Factory<PersonInfoViewModel> {
  /**
   * These provider names do not describe what they supply; the generic type is the reliable guide,
   * for example viewProvider yields SavePersonInfoUseCase.
   */
  private final javax.inject.Provider<SavePersonInfoUseCase> viewProvider;

  private final javax.inject.Provider<RandomNameViewModel> navigatorProvider;

  private final javax.inject.Provider<IssueTouchViewModel> repositoryProvider;

  public LoginPresenterProviderFactory(javax.inject.Provider<SavePersonInfoUseCase> viewProvider,
      javax.inject.Provider<RandomNameViewModel> navigatorProvider, javax.inject.Provider<IssueTouchViewModel> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.navigatorProvider = navigatorProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static LoginPresenterProviderFactory create(javax.inject.Provider<SavePersonInfoUseCase> viewProvider,
      javax.inject.Provider<RandomNameViewModel> navigatorProvider, javax.inject.Provider<IssueTouchViewModel> repositoryProvider) {
    return new LoginPresenterProviderFactory(viewProvider, navigatorProvider, repositoryProvider);
  }

  public static PersonInfoViewModel newInstance(javax.inject.Provider<SavePersonInfoUseCase> viewProvider,
      javax.inject.Provider<RandomNameViewModel> navigatorProvider, javax.inject.Provider<IssueTouchViewModel> repositoryProvider) {
    // The order is use case, random-name view model, then issue-touch view model; swapping two
    // providers of different types would not compile.
    return new PersonInfoViewModel(viewProvider.get(), navigatorProvider.get(), repositoryProvider.get());
  }

  @Override
  public PersonInfoViewModel get() {
    return newInstance(viewProvider, navigatorProvider, repositoryProvider);
  }
}
