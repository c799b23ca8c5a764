/*
 * Builds IssueTouchViewModel objects for dagger from a StudentApi provider held by this factory;
 * each get builds a new view model.
 */
package com.calmevex.stu.ui.login.request;

import app.net.StudentApi;

public final class LoginRepositoryFactory implements dagger.internal.Factory<IssueTouchViewModel> {
  private final javax.inject.Provider<StudentApi> apiProvider;

  public LoginRepositoryFactory(javax.inject.Provider<StudentApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static LoginRepositoryFactory create(javax.inject.Provider<StudentApi> apiProvider) {
    return new LoginRepositoryFactory(apiProvider);
  }

  /**
   * The provider is asked for its StudentApi on every call, so each view model receives whatever
   * the provider returns at that moment.
   */
  public static IssueTouchViewModel newInstance(javax.inject.Provider<StudentApi> apiProvider) {
    return new IssueTouchViewModel(apiProvider.get());
  }

  @Override
  public IssueTouchViewModel get() {
    return newInstance(apiProvider);
  }
}
