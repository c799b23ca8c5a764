/*
 * Hands out RandomNameViewModel objects through dagger's Factory interface: the shared singleton
 * factory constructs a fresh view model every time get runs.
 */
package com.calmevex.stu.ui.login.request;

public final class LoginModelFactory implements dagger.internal.Factory<RandomNameViewModel> {
  private static final LoginModelFactory INSTANCE = new LoginModelFactory();

  public static LoginModelFactory getInstance() {
    return INSTANCE;
  }

  public static RandomNameViewModel newInstance() {
    return new RandomNameViewModel();
  }

  @Override
  public RandomNameViewModel get() {
    return newInstance();
  }
}
