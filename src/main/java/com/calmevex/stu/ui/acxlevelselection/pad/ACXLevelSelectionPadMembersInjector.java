package com.calmevex.stu.ui.acxlevelselection.pad;

import app.inject.viewmodel.ViewModelFactory;
import g.b;

public final class ACXLevelSelectionPadMembersInjector implements b<ACXLevelSelectionActivityPad> {
  /**
   * Assigns the field directly. It must run before the activity reads viewModelFactory.
   */
  public static void injectDependency(ACXLevelSelectionActivityPad instance,
                                      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
