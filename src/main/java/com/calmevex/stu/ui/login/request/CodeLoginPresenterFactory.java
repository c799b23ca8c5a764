/*
 * Hands out SmsLoginViewModel objects through dagger's Factory interface: a single shared factory
 * instance builds a new view model on each get call.
 */
package com.calmevex.stu.ui.login.request;

public final class CodeLoginPresenterFactory implements dagger.internal.Factory<SmsLoginViewModel> {
  private static final CodeLoginPresenterFactory INSTANCE = new CodeLoginPresenterFactory();

  public static CodeLoginPresenterFactory getInstance() {
    return INSTANCE;
  }

  public static SmsLoginViewModel newInstance() {
    return new SmsLoginViewModel();
  }

  @Override
  public SmsLoginViewModel get() {
    return newInstance();
  }
}
