package com.calmevex.stu.ui.acxlevelselection.phone;

import app.inject.viewmodel.ViewModelFactory;
import g.b;

public final class ACXLevelSelectionPhoneMembersInjector implements b<ACXLevelSelectionActivityPhone> {
  /**
   * Assigns viewModelFactory directly, so it must run before the phone activity uses the factory.
   */
  public static void injectDependency(ACXLevelSelectionActivityPhone instance,
                                      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
