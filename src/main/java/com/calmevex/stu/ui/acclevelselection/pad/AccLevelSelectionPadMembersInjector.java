/*
 * Gives a tablet level-selection activity its view-model factory by writing the instance's field
 * directly.
 */
package com.calmevex.stu.ui.acclevelselection.pad;

import app.inject.viewmodel.ViewModelFactory;

public final class AccLevelSelectionPadMembersInjector {
  public static void injectViewModelFactory(AccLevelSelectionActivityPad instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
