/*
 * Sets the ViewModelFactory on a KeyPointCardActivity by direct field assignment; the class keeps
 * no state.
 */
package com.calmevex.stu.ui.keypointcard;

import app.inject.viewmodel.ViewModelFactory;

public final class KeyPointCardMembersInjector {
  public KeyPointCardMembersInjector() {
  }

  public static void injectViewModelFactory(KeyPointCardActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
