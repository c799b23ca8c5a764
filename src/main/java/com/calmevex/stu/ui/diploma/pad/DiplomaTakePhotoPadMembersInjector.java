/*
 * Assigns a ViewModelFactory into a DiplomaTakePhotoActivityPad by writing its field directly,
 * with no checks and no state of its own.
 */
package com.calmevex.stu.ui.diploma.pad;

import app.inject.viewmodel.ViewModelFactory;

public final class DiplomaTakePhotoPadMembersInjector {
  public DiplomaTakePhotoPadMembersInjector() {
  }

  public static void injectViewModelFactory(DiplomaTakePhotoActivityPad instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
