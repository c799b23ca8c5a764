package com.calmevex.stu.ui.lesson.ngk.timechange.phone;

import app.inject.viewmodel.ViewModelFactory;
import dagger.MembersInjector;

/**
 * Empty on purpose: the view model factory is only set when injectPresenter is called.
 */
public final class NGKTimeChangeActivityPhoneInjector implements MembersInjector<NGKTimeChangeActivityPhone> {
  @Override
  public void injectMembers(NGKTimeChangeActivityPhone instance) {
    // Injection goes through the static injectPresenter.
  }

  /**
   * Sets the activity's viewModelFactory field to the given factory, replacing any earlier value.
   */
  public static void injectPresenter(NGKTimeChangeActivityPhone instance, ViewModelFactory factory) {
    instance.viewModelFactory = factory;
  }
}
