/*
 * Dagger AndroidInjector for ACCLevelTestLandingPageActivityPad; its abstract Builder is seeded
 * with the activity instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.acc.pad.ACCLevelTestLandingPageActivityPad;

import dagger.android.AndroidInjector;

public interface AccLevelTestLandingPadSubcomponent extends AndroidInjector<ACCLevelTestLandingPageActivityPad> {
    abstract class Builder extends AndroidInjector.Builder<ACCLevelTestLandingPageActivityPad> { }
}
