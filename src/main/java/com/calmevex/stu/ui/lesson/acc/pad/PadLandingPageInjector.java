/*
 * Assigns the given ViewModelFactory to the viewModelFactory field of an
 * ACCLevelTestLandingPageActivityPad, overwriting any earlier value.
 */
package com.calmevex.stu.ui.lesson.acc.pad;

import app.inject.viewmodel.ViewModelFactory;

public final class PadLandingPageInjector {
    public static void injectMembers(ACCLevelTestLandingPageActivityPad landingPageActivity, ViewModelFactory viewModelFactory) {
        landingPageActivity.viewModelFactory = viewModelFactory;
    }
}
