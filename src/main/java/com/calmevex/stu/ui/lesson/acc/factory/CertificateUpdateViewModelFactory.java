package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class CertificateUpdateViewModelFactory implements b<CertificateUpdateViewModel> {
  private final a<StudentApi> provider;

  public CertificateUpdateViewModelFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static CertificateUpdateViewModelFactory create(a<StudentApi> provider) {
    return new CertificateUpdateViewModelFactory(provider);
  }

  /**
   * Nothing is resolved in the constructor. The StudentApi is read here, once per new view model.
   */
  public static CertificateUpdateViewModel newInstance(a<StudentApi> provider) {
    return new CertificateUpdateViewModel(provider.get());
  }

  @Override
  public CertificateUpdateViewModel get() {
    return newInstance(provider);
  }
}
