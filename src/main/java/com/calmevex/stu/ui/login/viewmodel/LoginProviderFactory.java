/*
 * Builds LoginViewModel objects for dagger from a SendMSCodeUseCase provider and an
 * SmsLoginViewModel provider. On each get, newInstance asks both providers for a value once and
 * passes them to the LoginViewModel constructor.
 */
package com.calmevex.stu.ui.login.viewmodel;

import com.calmevex.stu.ui.login.request.SendMSCodeUseCase;
import com.calmevex.stu.ui.login.request.SmsLoginViewModel;

public final class LoginProviderFactory implements dagger.internal.Factory<LoginViewModel> {
  private final javax.inject.Provider<SendMSCodeUseCase> navigatorProvider;

  private final javax.inject.Provider<SmsLoginViewModel> viewProvider;

  public LoginProviderFactory(javax.inject.Provider<SendMSCodeUseCase> navigatorProvider,
      javax.inject.Provider<SmsLoginViewModel> viewProvider) {
    this.navigatorProvider = navigatorProvider;
    this.viewProvider = viewProvider;
  }

  public static LoginProviderFactory create(javax.inject.Provider<SendMSCodeUseCase> navigatorProvider,
      javax.inject.Provider<SmsLoginViewModel> viewProvider) {
    return new LoginProviderFactory(navigatorProvider, viewProvider);
  }

  public static LoginViewModel newInstance(javax.inject.Provider<SendMSCodeUseCase> navigatorProvider,
      javax.inject.Provider<SmsLoginViewModel> viewProvider) {
    // The code-sending use case comes first and the SMS login view model second, matching the
    // LoginViewModel constructor.
    return new LoginViewModel(navigatorProvider.get(), viewProvider.get());
  }

  @Override
  public LoginViewModel get() {
    return newInstance(navigatorProvider, viewProvider);
  }
}
