package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class CompleteCertificateRequestFactory implements b<CompleteCertificateRequest> {
  private final a<StudentApi> provider;

  public CompleteCertificateRequestFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static CompleteCertificateRequestFactory create(a<StudentApi> provider) {
    return new CompleteCertificateRequestFactory(provider);
  }

  /**
   * Returns a new request on every call. The factory holds the provider, not the StudentApi it
   * yields.
   */
  public static CompleteCertificateRequest newInstance(a<StudentApi> provider) {
    return new CompleteCertificateRequest(provider.get());
  }

  @Override
  public CompleteCertificateRequest get() {
    return newInstance(provider);
  }
}
