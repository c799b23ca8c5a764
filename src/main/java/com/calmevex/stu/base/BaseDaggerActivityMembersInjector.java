/*
 * Static helper that stores a Fragment dispatching injector in a BaseDaggerActivity's
 * package-visible field, which androidInjector() then returns.
 */
package com.calmevex.stu.base;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

public final class BaseDaggerActivityMembersInjector {
  public static void injectFragmentInjector(
      BaseDaggerActivity instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
    instance.fragmentInjector = fragmentInjector;
  }
}
