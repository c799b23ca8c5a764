/*
 * Gives a phone level-selection activity its view-model factory by writing the instance's field
 * directly.
 */
package com.calmevex.stu.ui.acclevelselection.phone;

import app.inject.viewmodel.ViewModelFactory;

public final class AccLevelSelectionPhoneMembersInjector {
  public static void injectViewModelFactory(AccLevelSelectionActivityPhone instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
