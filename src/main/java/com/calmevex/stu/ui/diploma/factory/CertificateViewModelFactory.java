/*
 * Builds CertificateViewModel objects from a Provider of CompleteCertificateRequest, asking that
 * provider for a request each time a view model is made rather than once when the factory is
 * built.
 */
package com.calmevex.stu.ui.diploma.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateRequest;


public final class CertificateViewModelFactory implements Factory<CertificateViewModel> {
  private final Provider<CompleteCertificateRequest> provider;

  public CertificateViewModelFactory(Provider<CompleteCertificateRequest> provider) {
    this.provider = provider;
  }

  public static CertificateViewModelFactory create(Provider<CompleteCertificateRequest> provider) {
    return new CertificateViewModelFactory(provider);
  }

  /**
   * Reads the provider exactly once per call and passes the result straight to the view model
   * constructor.
   */
  public static CertificateViewModel newInstance(Provider<CompleteCertificateRequest> provider) {
    return new CertificateViewModel(provider.get());
  }

  @Override
  public CertificateViewModel get() {
    return newInstance(provider);
  }
}
