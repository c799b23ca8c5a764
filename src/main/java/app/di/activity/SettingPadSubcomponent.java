/*
 * Dagger AndroidInjector for SettingPadFragment; its abstract Builder is seeded with the fragment
 * instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.set.pad.fragment.SettingPadFragment;

import dagger.android.AndroidInjector;

public interface SettingPadSubcomponent extends AndroidInjector<SettingPadFragment> {
    abstract class Builder extends AndroidInjector.Builder<SettingPadFragment> { }
}
