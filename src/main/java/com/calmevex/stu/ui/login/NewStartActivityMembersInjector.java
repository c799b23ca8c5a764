/*
 * Sets the viewModelFactory field of a NewStartActivity instance that was already built.
 */
package com.calmevex.stu.ui.login;

import app.inject.viewmodel.ViewModelFactory;

public final class NewStartActivityMembersInjector {
  public static void injectTimeProvider(NewStartActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
