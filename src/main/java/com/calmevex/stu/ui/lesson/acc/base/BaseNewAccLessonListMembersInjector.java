/*
 * injectHelper writes the given ViewModelFactory straight into a BaseNewAccLessonListActivity's
 * viewModelFactory field, with no checks or state of its own.
 */
package com.calmevex.stu.ui.lesson.acc.base;

import app.inject.viewmodel.ViewModelFactory;


public final class BaseNewAccLessonListMembersInjector {
  public BaseNewAccLessonListMembersInjector() {
  }

  public static void injectHelper(BaseNewAccLessonListActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
