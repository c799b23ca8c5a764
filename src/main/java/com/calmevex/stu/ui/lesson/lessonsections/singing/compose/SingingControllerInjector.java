/*
 * Writes the given factory into a SingingResultFragment's viewModelFactory field, overwriting the
 * previous value.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose;

import app.inject.viewmodel.ViewModelFactory;

public final class SingingControllerInjector {

    public static void injectMembers(SingingResultFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
