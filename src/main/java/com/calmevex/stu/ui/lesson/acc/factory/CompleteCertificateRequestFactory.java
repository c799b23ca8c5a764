/*
 * Builds CompleteCertificateRequest objects around a StudentApi from the stored provider;
 * CertificateViewModelFactory consumes these through its own provider.
 */
package com.calmevex.stu.ui.lesson.acc.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;


public final class CompleteCertificateRequestFactory implements Factory<CompleteCertificateRequest> {
  private final Provider<StudentApi> provider;

  public CompleteCertificateRequestFactory(Provider<StudentApi> provider) {
    this.provider = provider;
  }

  public static CompleteCertificateRequestFactory create(Provider<StudentApi> provider) {
    return new CompleteCertificateRequestFactory(provider);
  }

  /**
   * Each call resolves the StudentApi provider afresh and returns a new request.
   */
  public static CompleteCertificateRequest newInstance(Provider<StudentApi> provider) {
    return new CompleteCertificateRequest(provider.get());
  }

  @Override
  public CompleteCertificateRequest get() {
    return newInstance(provider);
  }
}
