/*
 * Dagger AndroidInjector for ACXLevelSelectionActivityPhone; its abstract Builder is seeded with
 * the activity instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.acxlevelselection.phone.ACXLevelSelectionActivityPhone;

import dagger.android.AndroidInjector;

public interface AcxLevelSelectionPhoneSubcomponent extends AndroidInjector<ACXLevelSelectionActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<ACXLevelSelectionActivityPhone> { }
}
