package com.calmevex.stu.ui.login.viewmodel;

import com.calmevex.stu.ui.login.request.SendMSCodeUseCase;
import com.calmevex.stu.ui.login.request.SmsLoginViewModel;

/**
 * Builds a new LoginViewModel per get(), pulling both dependencies from their providers at that
 * moment.
 */
public final class LoginProviderFactory implements g.c.b<LoginViewModel> {
  private final i.a.a<SendMSCodeUseCase> navigatorProvider;

  private final i.a.a<SmsLoginViewModel> viewProvider;

  public LoginProviderFactory(i.a.a<SendMSCodeUseCase> navigatorProvider,
      i.a.a<SmsLoginViewModel> viewProvider) {
    this.navigatorProvider = navigatorProvider;
    this.viewProvider = viewProvider;
  }

  public static LoginProviderFactory create(i.a.a<SendMSCodeUseCase> navigatorProvider,
      i.a.a<SmsLoginViewModel> viewProvider) {
    return new LoginProviderFactory(navigatorProvider, viewProvider);
  }

  /**
   * Constructor order is SendMSCodeUseCase, then SmsLoginViewModel. The parameter names do not
   * describe these types, so match by type.
   */
  public static LoginViewModel newInstance(i.a.a<SendMSCodeUseCase> navigatorProvider,
      i.a.a<SmsLoginViewModel> viewProvider) {
    return new LoginViewModel(navigatorProvider.get(), viewProvider.get());
  }

  @Override
  public LoginViewModel get() {
    return newInstance(navigatorProvider, viewProvider);
  }
}
