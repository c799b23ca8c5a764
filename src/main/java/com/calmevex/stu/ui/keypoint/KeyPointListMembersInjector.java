/*
 * Sets the ViewModelFactory on a KeyPointListActivity by direct field assignment; the class keeps
 * no state.
 */
package com.calmevex.stu.ui.keypoint;

import app.inject.viewmodel.ViewModelFactory;

public final class KeyPointListMembersInjector {
  public KeyPointListMembersInjector() {
  }

  public static void injectViewModelFactory(KeyPointListActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
