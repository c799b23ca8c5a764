/*
 * Base activity that returns a Dagger dispatching injector as its AndroidInjector. The field is
 * filled from outside by BaseDaggerActivityMembersInjector.
 */
package com.calmevex.stu.base;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

public abstract class BaseDaggerActivity extends BaseActivity
        implements HasAndroidInjector {

  DispatchingAndroidInjector<Fragment> fragmentInjector;

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public AndroidInjector<Object> androidInjector() {
    // The raw cast widens the Fragment-typed injector to AndroidInjector<Object>. This returns
    // null until injection has set the field.
    return (AndroidInjector) fragmentInjector;
  }
}
