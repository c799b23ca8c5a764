/*
 * Supplies SavePersonInfoUseCase objects through dagger's Factory interface: the shared singleton
 * factory returns a fresh use case on every get.
 */
package com.calmevex.stu.ui.login.request;

public final class LoginViewFactory implements dagger.internal.Factory<SavePersonInfoUseCase> {
  private static final LoginViewFactory INSTANCE = new LoginViewFactory();

  public static LoginViewFactory getInstance() {
    return INSTANCE;
  }

  public static SavePersonInfoUseCase newInstance() {
    return new SavePersonInfoUseCase();
  }

  @Override
  public SavePersonInfoUseCase get() {
    return newInstance();
  }
}
