/*
 * Sets the ViewModelFactory field of a NewLoginActivity that has already been created.
 */
package com.calmevex.stu.ui.login;

import app.inject.viewmodel.ViewModelFactory;

public final class NewLoginActivityMembersInjector {
  public static void injectTimeProvider(NewLoginActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
