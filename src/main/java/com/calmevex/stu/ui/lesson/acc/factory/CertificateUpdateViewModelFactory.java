/*
 * Builds CertificateUpdateViewModel objects around a StudentApi from the stored provider,
 * resolving the provider and constructing a new view model on every get().
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class CertificateUpdateViewModelFactory implements Factory<CertificateUpdateViewModel> {
  private final Provider<StudentApi> provider;

  public CertificateUpdateViewModelFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static CertificateUpdateViewModelFactory create(Provider<StudentApi> provider) {
    return new CertificateUpdateViewModelFactory(provider);
  }

  /**
   * Reads the provider once per call and passes its result to the constructor.
   */
  public static CertificateUpdateViewModel newInstance(Provider<StudentApi> provider) {
    return new CertificateUpdateViewModel(provider.get());
  }

  @Override
  public CertificateUpdateViewModel get() {
    return newInstance(provider);
  }
}
