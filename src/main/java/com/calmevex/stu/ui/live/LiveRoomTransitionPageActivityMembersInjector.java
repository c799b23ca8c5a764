package com.calmevex.stu.ui.live;

import app.inject.viewmodel.ViewModelFactory;

import g.b;

public final class LiveRoomTransitionPageActivityMembersInjector implements b<LiveRoomTransitionPageActivity> {

  /**
   * Assigns the field directly, so viewModelFactory must stay accessible from this package.
   */
  public static void injectViewModelFactory(LiveRoomTransitionPageActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
