/*
 * Dagger AndroidInjector for AccLevelSelectionActivityPhone; its abstract Builder is seeded with
 * the activity instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionActivityPhone;

import dagger.android.AndroidInjector;

public interface AccLevelSelectionPhoneSubcomponent extends AndroidInjector<AccLevelSelectionActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<AccLevelSelectionActivityPhone> { }
}
