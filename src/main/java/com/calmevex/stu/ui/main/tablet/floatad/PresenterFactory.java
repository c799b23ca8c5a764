package com.calmevex.stu.ui.main.tablet.floatad;

import app.net.StudentApi;

/**
 * Creates a fresh FloatAdLoader on every get(), reading StudentApi from the held source each time.
 */
public final class PresenterFactory implements g.c.b<FloatAdLoader> {
  private final i.a.a<StudentApi> provider;

  public PresenterFactory(i.a.a<StudentApi> provider) {
    this.provider = provider;
  }

  public static PresenterFactory create(i.a.a<StudentApi> provider) {
    return new PresenterFactory(provider);
  }

  public static FloatAdLoader provideInstance(i.a.a<StudentApi> provider) {
    return new FloatAdLoader(provider.get());
  }

  @Override
  public FloatAdLoader get() {
    return provideInstance(provider);
  }
}
