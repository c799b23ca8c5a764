/*
 * Static helper that writes the given view-model factory straight into the transition page
 * activity's viewModelFactory field.
 */
package com.calmevex.stu.ui.live;

import app.inject.viewmodel.ViewModelFactory;

public final class LiveRoomTransitionPageActivityMembersInjector {

  public static void injectViewModelFactory(LiveRoomTransitionPageActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
