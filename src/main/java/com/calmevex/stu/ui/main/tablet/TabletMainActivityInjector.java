/*
 * Stores the given view-model factory directly into the activity's viewModelFactory field, which
 * therefore must be visible within this package.
 */
package com.calmevex.stu.ui.main.tablet;

import app.inject.viewmodel.ViewModelFactory;

public final class TabletMainActivityInjector {
  public static void injectViewModelFactory(TabletMainActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
