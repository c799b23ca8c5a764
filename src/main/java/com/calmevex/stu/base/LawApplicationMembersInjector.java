/*
 * Static helper that stores the Activity dispatching injector in LawApplication's package-visible
 * activityInjector field.
 */
package com.calmevex.stu.base;

import android.app.Activity;

import dagger.android.DispatchingAndroidInjector;

public final class LawApplicationMembersInjector {

  public static void injectActivityInjector(
      LawApplication instance, DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }
}
