/*
 * Dagger AndroidInjector for EditUserInfoPadFragment; its abstract Builder is seeded with the
 * fragment instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.set.pad.fragment.EditUserInfoPadFragment;

import dagger.android.AndroidInjector;

public interface EditUserInfoPadSubcomponent extends AndroidInjector<EditUserInfoPadFragment> {
    abstract class Builder extends AndroidInjector.Builder<EditUserInfoPadFragment> { }
}
