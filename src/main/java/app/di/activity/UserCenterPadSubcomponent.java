/*
 * Dagger AndroidInjector for UserCenterPadActivity; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.set.pad.UserCenterPadActivity;

import dagger.android.AndroidInjector;

public interface UserCenterPadSubcomponent extends AndroidInjector<UserCenterPadActivity> {
    abstract class Builder extends AndroidInjector.Builder<UserCenterPadActivity> { }
}
