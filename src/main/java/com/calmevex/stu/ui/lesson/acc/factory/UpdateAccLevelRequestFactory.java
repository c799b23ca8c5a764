package com.calmevex.stu.ui.lesson.acc.factory;

import app.net.StudentApi;

import g.c.b;
import i.a.a;

public final class UpdateAccLevelRequestFactory implements b<UpdateAccLevelRequest> {
  private final a<StudentApi> provider;

  public UpdateAccLevelRequestFactory(a<StudentApi> provider) {
    this.provider = provider;
  }

  public static UpdateAccLevelRequestFactory create(a<StudentApi> provider) {
    return new UpdateAccLevelRequestFactory(provider);
  }

  /**
   * Resolves the provider at call time and wraps the result in a fresh UpdateAccLevelRequest.
   */
  public static UpdateAccLevelRequest newInstance(a<StudentApi> provider) {
    return new UpdateAccLevelRequest(provider.get());
  }

  @Override
  public UpdateAccLevelRequest get() {
    return newInstance(provider);
  }
}
