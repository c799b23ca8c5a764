package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class UnitSizeInfoRequestFactory implements b<UnitSizeInfoRequest> {
  private final a<StudentApi> provider;

  public UnitSizeInfoRequestFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static UnitSizeInfoRequestFactory create(a<StudentApi> provider) {
    return new UnitSizeInfoRequestFactory(provider);
  }

  /**
   * Every call reads the provider once and builds a separate request.
   */
  public static UnitSizeInfoRequest newInstance(a<StudentApi> provider) {
    return new UnitSizeInfoRequest(provider.get());
  }

  @Override
  public UnitSizeInfoRequest get() {
    return newInstance(provider);
  }
}
