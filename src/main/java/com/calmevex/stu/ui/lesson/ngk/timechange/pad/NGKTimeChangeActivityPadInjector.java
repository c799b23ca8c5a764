package com.calmevex.stu.ui.lesson.ngk.timechange.pad;

import app.inject.viewmodel.ViewModelFactory;
import dagger.MembersInjector;

/**
 * Empty on purpose: the view model factory is only set when injectPresenter is called.
 */
public final class NGKTimeChangeActivityPadInjector implements MembersInjector<NGKTimeChangeActivityPad> {
  @Override
  public void injectMembers(NGKTimeChangeActivityPad instance) {
    // Injection goes through the static injectPresenter.
  }

  /**
   * Sets the activity's viewModelFactory field to the given factory, replacing any earlier value.
   */
  public static void injectPresenter(NGKTimeChangeActivityPad instance, ViewModelFactory factory) {
    instance.viewModelFactory = factory;
  }
}
