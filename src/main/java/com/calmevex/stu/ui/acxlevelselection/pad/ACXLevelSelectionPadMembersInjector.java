/*
 * Injects a ViewModelFactory into an ACXLevelSelectionActivityPad by writing its viewModelFactory
 * field directly; it must run before the activity reads that field.
 */
package com.calmevex.stu.ui.acxlevelselection.pad;

import app.inject.viewmodel.ViewModelFactory;

public final class ACXLevelSelectionPadMembersInjector {
  public static void injectViewModelFactory(ACXLevelSelectionActivityPad instance,
                                      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
