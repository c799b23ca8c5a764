package com.calmevex.stu.ui.diploma.factory;

import com.calmevex.stu.ui.login.request.SavePersonInfoUseCase;

import g.c.b;
import i.a.a;

public final class HeadPictureViewModelFactory implements b<HeadPictureViewModel> {
  private final a<SavePersonInfoUseCase> provider;

  public HeadPictureViewModelFactory(a<SavePersonInfoUseCase> provider) {
    this.provider = provider;
  }

  public static HeadPictureViewModelFactory create(a<SavePersonInfoUseCase> provider) {
    return new HeadPictureViewModelFactory(provider);
  }

  /**
   * Reads the provider on each call, so each view model gets whatever provider.get() returns at
   * that moment, not a value captured at construction.
   */
  public static HeadPictureViewModel newInstance(a<SavePersonInfoUseCase> provider) {
    return new HeadPictureViewModel(provider.get());
  }

  @Override
  public HeadPictureViewModel get() {
    return newInstance(provider);
  }
}
