/*
 * Sets an AcxSingPlayFragment's viewModelFactory field to the factory passed in, replacing any
 * earlier value.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback;

import app.inject.viewmodel.ViewModelFactory;

public final class AcxSingingPlayerInjector {

    public static void injectMembers(AcxSingPlayFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
