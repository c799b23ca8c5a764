/*
 * Dagger AndroidInjector for UserCenterPadFragment; its abstract Builder is seeded with the
 * fragment instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.set.pad.fragment.UserCenterPadFragment;

import dagger.android.AndroidInjector;

public interface UserCenterPadFragmentSubcomponent extends AndroidInjector<UserCenterPadFragment> {
    abstract class Builder extends AndroidInjector.Builder<UserCenterPadFragment> { }
}
