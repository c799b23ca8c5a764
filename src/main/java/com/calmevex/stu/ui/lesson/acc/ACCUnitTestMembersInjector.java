/*
 * injectHelper writes the given ViewModelFactory straight into the ACCUnitTestActivity's
 * viewModelFactory field; nothing else is touched.
 */
package com.calmevex.stu.ui.lesson.acc;

import app.inject.viewmodel.ViewModelFactory;

public final class ACCUnitTestMembersInjector {
  public ACCUnitTestMembersInjector() {
  }

  public static void injectHelper(ACCUnitTestActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
