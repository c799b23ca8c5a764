/*
 * Dagger AndroidInjector for AccLevelSelectionActivityPad; its abstract Builder is seeded with the
 * activity instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.acclevelselection.pad.AccLevelSelectionActivityPad;

import dagger.android.AndroidInjector;

public interface AccLevelSelectionPadSubcomponent extends AndroidInjector<AccLevelSelectionActivityPad> {
    abstract class Builder extends AndroidInjector.Builder<AccLevelSelectionActivityPad> { }
}
