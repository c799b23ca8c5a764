package com.calmevex.stu.base;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

public abstract class BaseDaggerActivity extends BaseActivity
        implements HasSupportFragmentInjector {

  /**
   * This field is package-private so BaseDaggerActivityMembersInjector can assign it. It stays
   * null until injection runs.
   */
  DispatchingAndroidInjector<Fragment> fragmentInjector;

  @Override
  public AndroidInjector<Fragment> supportFragmentInjector() {
    return fragmentInjector;
  }
}
