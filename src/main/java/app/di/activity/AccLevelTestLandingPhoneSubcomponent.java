/*
 * Dagger AndroidInjector for ACCLevelTestLandingPageActivityPhone; its abstract Builder is seeded
 * with the single activity instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.acc.phone.ACCLevelTestLandingPageActivityPhone;

import dagger.android.AndroidInjector;

public interface AccLevelTestLandingPhoneSubcomponent extends AndroidInjector<ACCLevelTestLandingPageActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<ACCLevelTestLandingPageActivityPhone> { }
}
