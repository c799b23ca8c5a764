package com.calmevex.stu.ui.diploma.factory;

import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateRequest;

import g.c.b;
import i.a.a;

public final class CertificateViewModelFactory implements b<CertificateViewModel> {
  private final a<CompleteCertificateRequest> provider;

  /**
   * Only stores the provider. Nothing is resolved until get() or newInstance runs, so the request
   * need not exist when the factory is built.
   */
  public CertificateViewModelFactory(a<CompleteCertificateRequest> provider) {
    this.provider = provider;
  }

  public static CertificateViewModelFactory create(a<CompleteCertificateRequest> provider) {
    return new CertificateViewModelFactory(provider);
  }

  /**
   * Each call builds a new CertificateViewModel.
   */
  public static CertificateViewModel newInstance(a<CompleteCertificateRequest> provider) {
    return new CertificateViewModel(provider.get());
  }

  @Override
  public CertificateViewModel get() {
    return newInstance(provider);
  }
}
