/*
 * Writes the given factory into a ResultFragment's viewModelFactory field, replacing the previous
 * value.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback;

import app.inject.viewmodel.ViewModelFactory;

public final class AcxSingingControllerInjector {

    public static void injectMembers(ResultFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
