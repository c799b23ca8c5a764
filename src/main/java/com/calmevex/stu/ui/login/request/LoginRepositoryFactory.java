package com.calmevex.stu.ui.login.request;

import app.net.StudentApi;

/**
 * Holds only the provider, and reads the StudentApi from it each time an instance is built.
 */
public final class LoginRepositoryFactory implements g.c.b<IssueTouchViewModel> {
  private final i.a.a<StudentApi> apiProvider;

  public LoginRepositoryFactory(i.a.a<StudentApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static LoginRepositoryFactory create(i.a.a<StudentApi> apiProvider) {
    return new LoginRepositoryFactory(apiProvider);
  }

  /**
   * apiProvider.get() runs on every call, so each IssueTouchViewModel gets whatever the provider
   * returns at that moment.
   */
  public static IssueTouchViewModel newInstance(i.a.a<StudentApi> apiProvider) {
    return new IssueTouchViewModel(apiProvider.get());
  }

  @Override
  public IssueTouchViewModel get() {
    return newInstance(apiProvider);
  }
}
