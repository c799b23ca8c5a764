/*
 * Supplies SendMSCodeUseCase objects through dagger's Factory interface: one shared factory
 * instance returns a newly constructed use case on every get call.
 */
package com.calmevex.stu.ui.login.request;

public final class LoginNavigatorFactory implements dagger.internal.Factory<SendMSCodeUseCase> {
  private static final LoginNavigatorFactory INSTANCE = new LoginNavigatorFactory();

  public static LoginNavigatorFactory getInstance() {
    return INSTANCE;
  }

  public static SendMSCodeUseCase newInstance() {
    return new SendMSCodeUseCase();
  }

  @Override
  public SendMSCodeUseCase get() {
    return newInstance();
  }
}
