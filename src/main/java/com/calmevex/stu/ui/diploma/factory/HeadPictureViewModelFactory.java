/*
 * Builds HeadPictureViewModel objects, pulling a SavePersonInfoUseCase from the stored provider on
 * every get() and passing it to the view model constructor.
 */
package com.calmevex.stu.ui.diploma.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.calmevex.stu.ui.login.request.SavePersonInfoUseCase;


public final class HeadPictureViewModelFactory implements Factory<HeadPictureViewModel> {
  /**
   * Kept as a provider rather than a use case, so lookup waits until a view model is actually
   * requested.
   */
  private final Provider<SavePersonInfoUseCase> provider;

  public HeadPictureViewModelFactory(Provider<SavePersonInfoUseCase> provider) {
    this.provider = provider;
  }

  public static HeadPictureViewModelFactory create(Provider<SavePersonInfoUseCase> provider) {
    return new HeadPictureViewModelFactory(provider);
  }

  public static HeadPictureViewModel newInstance(Provider<SavePersonInfoUseCase> provider) {
    return new HeadPictureViewModel(provider.get());
  }

  @Override
  public HeadPictureViewModel get() {
    return newInstance(provider);
  }
}
