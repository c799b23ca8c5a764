/*
 * Assigns the given ViewModelFactory to the viewModelFactory field of an
 * ACCLevelTestLandingPageActivityPhone, replacing whatever it held before.
 */
package com.calmevex.stu.ui.lesson.acc.phone;

import app.inject.viewmodel.ViewModelFactory;

public final class PhoneLandingPageInjector {
    public static void injectMembers(ACCLevelTestLandingPageActivityPhone landingPageActivity, ViewModelFactory viewModelFactory) {
        landingPageActivity.viewModelFactory = viewModelFactory;
    }
}
