/*
 * Dagger AndroidInjector for ACXLevelSelectionActivityPad; its abstract Builder is seeded with the
 * activity instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.acxlevelselection.pad.ACXLevelSelectionActivityPad;

import dagger.android.AndroidInjector;

public interface AcxLevelSelectionPadSubcomponent extends AndroidInjector<ACXLevelSelectionActivityPad> {
    abstract class Builder extends AndroidInjector.Builder<ACXLevelSelectionActivityPad> { }
}
