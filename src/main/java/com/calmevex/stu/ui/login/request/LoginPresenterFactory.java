/*
 * Supplies GetProfileViewModel objects through dagger's Factory interface: a single shared factory
 * instance builds a new view model on each call to get.
 */
package com.calmevex.stu.ui.login.request;

public final class LoginPresenterFactory implements dagger.internal.Factory<GetProfileViewModel> {
  private static final LoginPresenterFactory INSTANCE = new LoginPresenterFactory();

  public static LoginPresenterFactory getInstance() {
    return INSTANCE;
  }

  public static GetProfileViewModel newInstance() {
    return new GetProfileViewModel();
  }

  @Override
  public GetProfileViewModel get() {
    return newInstance();
  }
}
