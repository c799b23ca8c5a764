/*
 * Injects a ViewModelFactory into an ACXLevelSelectionActivityPhone by writing its
 * viewModelFactory field directly; it must run before the activity reads that field.
 */
package com.calmevex.stu.ui.acxlevelselection.phone;

import app.inject.viewmodel.ViewModelFactory;

public final class ACXLevelSelectionPhoneMembersInjector {
  public static void injectViewModelFactory(ACXLevelSelectionActivityPhone instance,
                                      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
