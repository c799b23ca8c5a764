/*
 * Dagger AndroidInjector for NewMyInfoPhoneActivity; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.set.NewMyInfoPhoneActivity;

import dagger.android.AndroidInjector;

public interface MyInfoPhoneSubcomponent extends AndroidInjector<NewMyInfoPhoneActivity> {
    abstract class Builder extends AndroidInjector.Builder<NewMyInfoPhoneActivity> { }
}
