/*
 * Static helper that writes the given view-model factory straight into the relay page activity's
 * viewModelFactory field.
 */
package com.calmevex.stu.ui.live;

import app.inject.viewmodel.ViewModelFactory;

public final class LiveRoomRelayPageActivityMembersInjector {

  public static void injectViewModelFactory(LiveRoomRelayPageActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
