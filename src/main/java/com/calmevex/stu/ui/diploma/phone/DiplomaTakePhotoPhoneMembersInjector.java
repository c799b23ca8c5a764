/*
 * Assigns a ViewModelFactory into a DiplomaTakePhotoActivityPhone by writing its field directly,
 * with no checks and no state of its own.
 */
package com.calmevex.stu.ui.diploma.phone;

import app.inject.viewmodel.ViewModelFactory;

public final class DiplomaTakePhotoPhoneMembersInjector {
  public DiplomaTakePhotoPhoneMembersInjector() {
  }

  public static void injectViewModelFactory(DiplomaTakePhotoActivityPhone instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
