/*
 * Hands out RefreshTokenUseCase objects through dagger's Factory interface: one shared factory
 * instance constructs a new use case each time get is called.
 */
package com.calmevex.stu.ui.login.request;

public final class PhoneLoginPresenterFactory implements dagger.internal.Factory<RefreshTokenUseCase> {
  private static final PhoneLoginPresenterFactory INSTANCE = new PhoneLoginPresenterFactory();

  public static PhoneLoginPresenterFactory getInstance() {
    return INSTANCE;
  }

  public static RefreshTokenUseCase newInstance() {
    return new RefreshTokenUseCase();
  }

  @Override
  public RefreshTokenUseCase get() {
    return newInstance();
  }
}
